/*
 * Holds the data returned when a payment is set up, mapped from JSON by Gson. It has no logic of
 * its own.
 */
package tv.v51.android.model;

import com.google.gson.annotations.SerializedName;

public class PayBean {


	public String status;

	public OrderDetailBean params;
	public String url;
	public String alistr;

	public String ordercode;
	public String price;

	public String orderid;
	public String appid;
	public String noncestr;
	public String partnerid;
	public String sign;
	public String prepayid;


	public String timestamp;
	/**
	 * Gson reads this field from the JSON key "0" instead of from the field name.
	 */
	@SerializedName("0")
	public OrderDetailBean order;
	/**
	 * "package" is a reserved word in Java, so the field is named package1 and SerializedName maps
	 * it back to the JSON key.
	 */
	@SerializedName("package")
	public String package1;


	/**
	 * This nested class is separate from the top-level OrderDetailBean. Inside PayBean, the name
	 * refers to this three-field class.
	 */
	public static class OrderDetailBean {

		public String ordercode;
		public String creat_time;
		public String price;


	}
}
