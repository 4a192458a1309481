package tv.v51.android.model;

public class ShopPrivilegeOrderBean {
    public String st_time;//创建时间成功
    public String status;//申请是否成功
    public String payment;//支付方式
    public String jine;//支付金额
    public String ordercode;//订单号
    public String uid;//申请人ID
    public String type;//类型
}
