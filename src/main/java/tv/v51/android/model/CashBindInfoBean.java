/*
 * Plain holder for a user's bound cash-out details. Every field is a String, including the amount,
 * point and time fields, so callers must parse any numbers themselves.
 */
package tv.v51.android.model;

public class CashBindInfoBean {
    public String id;
    public String fenxiaoid;
    public String userid;
    public String type;
    public String xingming;
    public String userbankname;
    public String bankname;
    public String bankcard;
    public String bankaddressname;
    public String zhifubao;
    public String weixinhao;
    public String jifen;
    public String monery;
    public String weixin;
    public String status;
    public String creat_time;
    public String end_time;
    public String stopmonery;
}
