/*
 * Holds a SignItemBean list and several string values, plus one local flag.
 */
package tv.v51.android.model;

import java.util.List;

/**
 * 签到bean
 */
public class SignBean {
    public List<SignItemBean> signList;
    public String today;//今日星期
    public String day;
    public String jifen;
    public String userid;
    /**
     * Starts false on every new instance, and nothing in this class sets it, so it changes only if
     * other code writes it.
     */
    public boolean isSigned = false;//今日是否已签到
    public static class SignItemBean {
        public String id;
        public String uid;
        public String ordercode;
        public String type;
        public String ji_time;
        public String payment;
        public String jifen;
        public String status;
    }
}
