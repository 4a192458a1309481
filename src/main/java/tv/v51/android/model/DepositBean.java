/*
 * Holds only the order code string for a deposit payment.
 */
package tv.v51.android.model;

/** 保证金支付信息
 */
public class DepositBean {
    public String ordercode;
}
