/*
 * Holds the credits and money strings of an exchange result.
 */
package tv.v51.android.model;

public class CreditsExchangeResultBean {
    //积分兑换结果
    public String credits;
    public String money;
}
