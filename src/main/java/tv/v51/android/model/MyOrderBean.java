/*
 * Plain data holder for one order, including its shop and a list of line items. There is no logic
 * here; each nested class only groups fields.
 */
package tv.v51.android.model;

import java.util.List;

public class MyOrderBean {

    public String id;
    public String uid;
    public String proname;
    public String proimg;
    public String address;
    public String price;
    public String ordercode;
    public String creat_time;
    public String num;
    public String postage;

    /**
     * Despite its name, shop_name is an object, and the shop's name string sits in
     * ShopBean.shop_name.
     */
    public ShopBean shop_name;
    public String success;
    public String pay;

    /**
     * Line items, each with its own product, price, quantity and postage strings.
     */
    public List<DedeBean> dede;

    public static class ShopBean {
        public String shop_name;
    }

    public static class DedeBean {
        public String id;
        public String proname;
        public String proimg;
        public String uid;
        public String price;
        public String ordercode;
        public String postage;
        public String num;
        public String creat_time;
    }
}
