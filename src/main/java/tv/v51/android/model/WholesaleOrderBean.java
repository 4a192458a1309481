package tv.v51.android.model;

/**
 * Order fields are all strings, including num and the prices. pay has no entry in the list below.
 */
public class WholesaleOrderBean {
    /**
     * id : 编号
     * userid : 用户id
     * ordercode : 订单编号
     * creat_time : 创建时间
     * jingxiaoshangname : 分销商名字
     * proimg : 产品图片
     * shopname : 产品名字
     * num : 订单产品数量
     * totalprice : 总价
     * price : 单价
     * postage : 邮费
     * success : 完成操作
     */

    public String id;
    public String userid;
    public String ordercode;
    public String creat_time;
    public String jingxiaoshangname;
    public String proimg;
    public String shopname;
    public String num;
    public String pay;
    public String totalprice;
    public String price;
    public String postage;
    public String success;
}
