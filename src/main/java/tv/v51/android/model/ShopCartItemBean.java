/*
 * A cart group holds a list of VorBean items; each item has an int num, several strings and a shop
 * field of the group's own type.
 */
package tv.v51.android.model;

import java.util.List;

/**
 * 购物车数据 item bean
 */

public class ShopCartItemBean {
    public String id;//购物车ID
    public String shop_name;//购物车名字
    public List<VorBean> dede;//购物车商品

    public static class VorBean {
        public ShopCartItemBean shop;
        public String id;
        public String gid;
        public String proname;
        public String price;
        public String proimg;
        public String postage;
        public int num;
    }
}
