/*
 * Holds one banner entry; the field comment lists the values that type and ctype carry.
 */
package tv.v51.android.model;

public class BannerBean {

	public static final String TYPE_WEB = "web";
	public static final String TYPE_APP = "app";

	/**
	 * These are values for ctype, kept apart from the TYPE_ values used by type.
	 */
	public static final String CTYPE_GOODS = "goods";
	public static final String CTYPE_QUANZIS = "quanzis";
	public static final String CTYPE_ZIMEITIS = "zimeitis";

	//type:web/app  ctype:goods/zimeitis/quanzis
	public String id;
	public String title;
	public String pic;
	public String url;
	public String type;
	public String cate1;
	public String did;
	public String ctype;

}
