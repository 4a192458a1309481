/*
 * Holds an order's details, its total and shop info in three nested static classes. It has no
 * logic of its own.
 */
package tv.v51.android.model;

import java.util.List;

public class OrderDetailBean {

	public OrderinfoBean orderinfo;
	public String countmoney;

	public UseinfoBean useinfo;

	public static class OrderinfoBean {

		public String id;
		public String ordercode;
		public String receiver;
		public String tel;
		public String address;
		public String shopname;
		public String creat_time;
		public String userid;
		public String price;
		public String num;
		public String success;
		public String postage;
		public String proimg;

		public String proname;

		public String beizhu;
		public String kaidicompay;
		public String kuaidicode;
		public String waiguan;
		public String spec;

		/**
		 * Under Java scoping, ProductBean here means the nested OrderDetailBean.ProductBean below,
		 * not the package-level ProductBean, because the nested name shadows the other one inside
		 * this class.
		 */
		public List<ProductBean> childinfo;
	}

	public static class UseinfoBean {
		public String shop_name;
	}

	/**
	 * Only this class's fields are filled for child items. It shares nothing with the
	 * package-level ProductBean apart from the name.
	 */
	public static class ProductBean {
		public String id;
		public String proimg;

		public String proname;

		public String price;
		public String num;
		public String postage;
		public String waiguan;
		public String spec;
	}
}
