/*
 * Plain holder for four strings: token, uid, message and binding.
 */
package tv.v51.android.model;

/**
 * 第三方登录bean
 */
public class ThirdPartLoginBean {
    public String token;
    public String uid;
    public String message;
    public String binding;
}
