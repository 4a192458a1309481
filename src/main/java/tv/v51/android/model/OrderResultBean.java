/*
 * Plain data holder for an order result: the parameters and a url.
 */
package tv.v51.android.model;

public class OrderResultBean {

	public ParamsBean params;
	public String url;

	public static class ParamsBean {

		public long creat_time;
		public float price;
		public String ordercode;
	}
}
