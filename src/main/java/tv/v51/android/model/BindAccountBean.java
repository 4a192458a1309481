/*
 * Plain holder for one bound account; the two token fields are typed Object, so they accept any
 * value type.
 */
package tv.v51.android.model;

public class BindAccountBean {
    public String uid;
    public Object oauth_token;
    public Object oauth_token_secret;
    public String type;
    public String type_uid;
    public String mobile;
    public String login_id;
}
