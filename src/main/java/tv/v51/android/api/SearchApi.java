/*
 * Declares endpoints on search.php, weixin.php, qq.php and weibo.php as a Retrofit interface and
 * calls them by name. request takes an action, a callback and positional arguments, and creates an
 * Api implementation through ApiClient. It picks the declared method whose name equals the action,
 * converts each BaseParams argument with ParamsConverter.toMap, invokes the method and enqueues
 * the Call with an ApiCallbackAdapter. Each constant's value names an Api method. Most are also
 * the action value in that method's URL, but the four cart constants for add, dec, inc and del
 * differ from their URL literals in letter case.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.v51.android.model.BindAccountBean;
import tv.v51.android.model.CashBindInfoBean;
import tv.v51.android.model.HotSearchBean;
import tv.v51.android.model.HotlistBean;
import tv.v51.android.model.LabelBean;
import tv.v51.android.model.LearnCompleteBean;
import tv.v51.android.model.MyOrderBean;
import tv.v51.android.model.PayBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.ReceiveAddressBean;
import tv.v51.android.model.SearchBean;
import tv.v51.android.model.SearchPostBean;
import tv.v51.android.model.ShopCartItemBean;
import tv.v51.android.model.ThirdPartLoginBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ParamsConverter;
import unnamed.ApiCallbackAdapter;
import unnamed.BaseParams;

public class SearchApi {
	
	/**
	 * Annotation values must be compile-time constants, so these strings are static final and are
	 * concatenated straight into the URLs below; callers pass the same constant to request as the
	 * method name.
	 */
	public static final String ACTION_CATEGORY = "category";
	
	/**
	 * LOGIN carries no ACTION_ prefix but works the same way: its value is both the weixin.php
	 * action and the method name login.
	 */
	public static final String LOGIN = "login";
	
	public static final String ACTION_WEIXINLOGIN = "weixinlogin";

	public static final String ACTION_JUDGE = "judge";
	
	public static final String ACTION_BANKCARD = "bankcard";
	
	public static final String ACTION_OBTAINBINDING = "obtainbinding";

	public static final String ACTION_UNQQ = "unqq";
	
	public static final String ACTION_UNWEIXIN = "unweixin";
	
	public static final String ACTION_UNWEIBO = "unweibo";
	
	public static final String ACTION_UNBUNDLING = "unbundling";
	
	public static final String ACTION_BINDINGPWD = "bindingpwd";
	
	public static final String ACTION_BINDING = "binding";
	
	public static final String ACTION_OBTAINQQ = "obtainqq";
	
	public static final String ACTION_OBTAINWEIBO = "obtainweibo";
	
	public static final String ACTION_OBTAINWEIXIN = "obtainweixin";
	
	public static final String ACTION_OBTAIN = "obtain";
	
	public static final String ACTION_WEIXIN = "weixin";
	
	public static final String ACTION_HOTSEARCH = "hotsearch";
	
	/**
	 * ACTION_SEARCH holds "share", so request(ACTION_SEARCH, ...) runs the share method, which
	 * sends search.php?action=share.
	 */
	public static final String ACTION_SEARCH = "share";
	
	public static final String ACTION_LABEL = "label";
	
	public static final String ACTION_TIESEARCH = "tiesearch";
	
	public static final String ACTION_MCODE = "mcode";

	public static final String ACTION_TRANSLATE = "translate";
	
	public static final String ACTION_SEARCHLIST = "searchlist";
	
	public static final String ACTION_SHOWLABEL = "showlabel";	
	
	public static final String ACTION_SHOUTIELIST = "shoutielist";
	
	public static final String ACTION_HOTLIST = "hotlist";
	
	/**
	 * ACTION_ADDCAR, ACTION_DECCAR, ACTION_INCCAR and ACTION_DELCAR are used only as names for
	 * request; the URLs of addcar, deccar, inccar and delcar carry the literals addCar, decCar,
	 * incCar and delCar instead.
	 */
	public static final String ACTION_ADDCAR = "addcar";
	
	public static final String ACTION_SHOPCAR = "shopcar";
	
	public static final String ACTION_DECCAR = "deccar";
	
	public static final String ACTION_INCCAR = "inccar";
	
	public static final String ACTION_DELCAR = "delcar";
	
	public static final String ACTION_QQLOGIN = "qqlogin";
	
	public static final String ACTION_WEIBOLOGIN = "weibologin";
	
	public static final String ACTION_ZHIFUBAO = "zhifubao";
	
	public static final String ACTION_USERORDERGUANLI = "userorderguanli";
	
	public static final String ACTION_ORDERGUANLI = "orderguanli";
	
	public static final String ACTION_PAYORDER = "payorder";
	
	public static final String ACTION_BINDING_WEIXIN = "bindingweixin";
	
	public static final String ACTION_PAYCAR = "paycar";
	
	public static final String ACTION_GETADDRESS = "getaddress";
	
	public static final String ACTION_JIAOLEARN = "jiaolearn";
	public interface Api {

		@GET("search.php?action="+ACTION_CATEGORY)
		Call<ApiResponse<List<PostBean>>> category(@QueryMap Map<String,Object> params);
		
		@GET("weixin.php?action="+LOGIN)
		Call<ApiResponse<ThirdPartLoginBean>> login(@Query("openid")String openid,@Query("clientid")String clientid,@Query("nickname")String nickname,@Query("sex")String sex,@Query("headimgurl")String headimgurl);
		
		/**
		 * connect_redirect=1 is fixed into the URL, so it goes out on every weixinlogin call next
		 * to clientid and code.
		 */
		@GET("weixin.php?action="+ACTION_WEIXINLOGIN+"&connect_redirect=1")
		Call<ApiResponse<ThirdPartLoginBean>> weixinlogin(@Query("clientid")String clientid,@Query("code")String code);
		
		@GET("search.php?action="+ACTION_JUDGE )
		Call<ApiResponse<List<CashBindInfoBean>>> judge(@Query("token")String token);
		
		@GET("search.php?action="+ACTION_BANKCARD)
		Call<ApiResponse<Void>> bankcard(@QueryMap Map<String,Object> params);
		
		@GET("search.php?action="+ACTION_OBTAINBINDING)
		Call<ApiResponse<List<BindAccountBean>>> obtainbinding(@Query("token")String token);

		@GET("search.php?action="+ACTION_UNQQ )
		Call<ApiResponse<Void>> unqq(@Query("token")String token);
		
		@GET("search.php?action="+ACTION_UNWEIXIN )
		Call<ApiResponse<Void>> unweixin(@Query("token")String token);
		
		@GET("search.php?action="+ACTION_UNWEIBO )
		Call<ApiResponse<Void>> unweibo(@Query("token")String token);
		
		@GET("search.php?action="+ACTION_UNBUNDLING )
		Call<ApiResponse<Void>> unbundling(@Query("token")String token,@Query("mobile")String mobile,@Query("mcode")String mcode);
		
		@FormUrlEncoded
		@POST("search.php?action="+ACTION_BINDINGPWD )
		Call<ApiResponse<Void>> bindingpwd(@Query("token")String token,@Field("password")String password,@Field("repassword")String repassword);
		
		/**
		 * binding splits its inputs: token, mobile and mcode in the query, password alone in the
		 * form body.
		 */
		@FormUrlEncoded
		@POST("search.php?action="+ACTION_BINDING )
		Call<ApiResponse<Void>> binding(@Query("token")String token,@Query("mobile")String mobile,@Query("mcode")String mcode,@Field("password")String password);
		
		@GET("search.php?action="+ACTION_OBTAINQQ )
		Call<ApiResponse<Void>> obtainqq(@Query("token")String token,@Query("access_token")String access_token,@Query("openid")String openid);
		
		@GET("search.php?action="+ACTION_OBTAINWEIBO )
		Call<ApiResponse<Void>> obtainweibo(@Query("token")String token,@Query("access_token")String access_token,@Query("uid")String uid);
		
		@GET("search.php?action="+ACTION_OBTAINWEIXIN )
		Call<ApiResponse<Void>> obtainweixin(@Query("token")String token,@Query("code")String code);
		
		@GET("search.php?action="+ACTION_BINDING_WEIXIN )
		Call<ApiResponse<Void>> bindingweixin(@Query("token")String token,@Query("openid")String openid,@Query("nickname")String nickname,@Query("headimgurl")String headimgurl);
		
		@GET("search.php?action="+ACTION_OBTAIN )
		Call<ApiResponse<Void>> obtain(@Query("token")String token,@Query("openid")String openid,@Query("nickname")String nickname);
		
		@GET("search.php?action="+ACTION_WEIXIN )
		Call<ApiResponse<Void>> weixin(@Query("token")String token,@Query("code")String code);
		
		@GET("search.php?action="+ACTION_HOTSEARCH )
		Call<ApiResponse<SearchBean>> hotsearch(@Query("token")String token,@Query("keyword")String keyword,@Query("needcut")String needcut);
		
		@GET("search.php?action="+ACTION_SEARCH )
		Call<ApiResponse<Void>> share(@Query("token")String token,@Query("zid")String zid,@Query("qid")String qid);
		
		@GET("search.php?action="+ACTION_LABEL )
		Call<ApiResponse<LabelBean>> label(@Query("keyword")String keyword);
		
		@GET("search.php?action="+ACTION_SHOWLABEL )
		Call<ApiResponse<List<PostBean>>> showlabel(@QueryMap Map<String,Object> params);
		
		@GET("search.php?action="+ACTION_TIESEARCH)
		Call<ApiResponse<SearchPostBean>> tiesearch(@Query("token")String token,@Query("keyword")String keyword);
		
		@GET("search.php?action="+ACTION_MCODE)
		Call<ApiResponse<Void>> mcode(@Query("token")String token,@Query("mobile")String mobile);
		
		@GET("search.php?action="+ACTION_TRANSLATE)
		Call<ApiResponse<Void>> translate(@Query("token")String token,@Query("ifjie")String ifjie,@Query("zimeitiid")String zimeitiid);
		
		/**
		 * searchlist has no parameters, so request(ACTION_SEARCHLIST, callback) passes an empty
		 * varargs array and invoke accepts it.
		 */
		@GET("search.php?action="+ACTION_SEARCHLIST)
		Call<ApiResponse<HotSearchBean>> searchlist();
		
		@GET("search.php?action="+ACTION_SHOUTIELIST)
		Call<ApiResponse<SearchPostBean>> shoutielist(@Query("token")String token);
		
		/**
		 * limit and needcut are Strings but page and pagesize are primitive ints, so via request
		 * they must be boxed Integers in this order, e.g. request(ACTION_HOTLIST, cb, token,
		 * limit, needcut, 1, 20); a null int argument makes invoke throw.
		 */
		@GET("search.php?action="+ACTION_HOTLIST)
		Call<ApiResponse<HotlistBean>> hotlist(@Query("token")String token,@Query("limit")String limit,@Query("needcut")String needcut,@Query("page")int page,@Query("pagesize")int pagesize);
		
		/**
		 * Unlike deccar, inccar and delcar, which return ApiResponse<Void>, this call declares its
		 * body as a List of Void.
		 */
		@GET("search.php?action=addCar")
		Call<ApiResponse<List<Void>>> addcar(@Query("token")String token,@Query("id")String id,@Query("num")int num,@Query("waiguan")String waiguan,@Query("spec")String spec);
		
		@GET("search.php?action="+ACTION_SHOPCAR)
		Call<ApiResponse<List<ShopCartItemBean>>> shopcar(@Query("token")String token);
		
		@GET("search.php?action=decCar")
		Call<ApiResponse<Void>> deccar(@Query("token")String token,@Query("id")String id,@Query("num")int num);
		
		@GET("search.php?action=incCar")
		Call<ApiResponse<Void>> inccar(@Query("token")String token,@Query("id")String id,@Query("num")int num);
		
		@GET("search.php?action=delCar")
		Call<ApiResponse<Void>> delcar(@Query("token")String token,@Query("id")String id);
		
		/**
		 * The first Java parameter is named token but is sent as access_token; no token query is
		 * sent to qq.php.
		 */
		@GET("qq.php?action="+ACTION_QQLOGIN )
		Call<ApiResponse<ThirdPartLoginBean>> qqlogin(@Query("access_token")String token,@Query("openid")String openid,@Query("clientid")String clientid);
		
		@GET("weibo.php?action="+ACTION_WEIBOLOGIN)
		Call<ApiResponse<ThirdPartLoginBean>> weibologin(@Query("access_token")String access_token,@Query("uid")String uid,@Query("clientid")String clientid);
		
		/**
		 * The third parameter is named xm in Java and sent as xingming.
		 */
		@GET("search.php?action="+ACTION_ZHIFUBAO )
		Call<ApiResponse<Void>> zhifubao(@Query("token")String token,@Query("zhifubao")String zhifubao,@Query("xingming")String xm);
		
		@GET("search.php?action="+ACTION_USERORDERGUANLI  )
		Call<ApiResponse<List<MyOrderBean>>> userorderguanli(@Query("token")String token,@Query("page")int page);
		
		@GET("search.php?action="+ACTION_ORDERGUANLI)
		Call<ApiResponse<List<MyOrderBean>>> orderguanli(@Query("token")String token,@Query("page")int page);
		
		/**
		 * All query values come from one map; passing a PayOrderParams to request gets it
		 * converted to that map first.
		 */
		@GET("search.php?action="+ACTION_PAYORDER)
		Call<ApiResponse<List<PayBean>>> payorder(@QueryMap Map<String,Object> params);
		/**
		 * paycar puts id and pay in the POST body but token and beizhu in the URL query.
		 */
		@FormUrlEncoded
		@POST("search.php?action="+ACTION_PAYCAR)
		Call<ApiResponse<PayBean>> paycar(@Query("token")String token,@Field("id")String id,@Field("pay")String pay,@Query("beizhu")String beizhu);
	
		@GET("search.php?action="+ACTION_GETADDRESS)
		Call<ApiResponse<List<ReceiveAddressBean>>> getaddress(@Query("token")String token);
		
		@GET("search.php?action="+ACTION_JIAOLEARN)
		Call<ApiResponse<LearnCompleteBean>> jiaolearn(@Query("token")String token,@Query("id")String id);
	}
	
	public static class CategoryListParams extends BaseParams{
		public String token;
		public String cate1;
		public String page;
		public String pagesize;
		public String needcut;
	}
	public static class ShowLableParams extends BaseParams{
		public String token;
		public String cateid;
		public String page;
		public String pagesize;
		public String needcut;
	}
	
	/**
	 * num is a primitive int, so it always has a value, 0 when never assigned, whereas the String
	 * fields default to null.
	 */
	public static class PayOrderParams extends BaseParams{
		public String token;
		public String id;
		public int num;
		public String pay;
		public String spec;
		public String waiguan;
		public String beizhu;
	}
	
	public static class BindBankParams extends BaseParams{
		public String token;
		public String bankname;// 开户银行
		public String bankaddressname;//支行名称
		public String userbankname;//持卡人姓名
		public String bankcard;//银行卡号
	}
	
	
	
	/**
	 * Finds the Api method by name alone; when no method matches, nothing is invoked and the
	 * callback is never notified, though showProgress may already have been called on a
	 * BaseApiCallback.
	 */
	public static <T> void request(String action,ApiCallback<T> callback,Object... params){
		if(callback instanceof  BaseApiCallback){
			((BaseApiCallback)callback).showProgress();
		}
		// A new Api implementation is created on each request and scanned through
		// getDeclaredMethods of its runtime class.
		Api api = ApiClient.getInstance().create(Api.class);
		Method[] methods = api.getClass().getDeclaredMethods();
		if(null != methods){
			for(Method m : methods){
				if(m.getName().equals(action)){
					Object[] objs = null;
					 try {
						 // params is null only if a caller passes an explicit null array; objs
						 // then stays null, which invoke treats as no arguments.
						 if(null != params){
							 objs = new Object[params.length];
							 for (int i = 0; i < params.length; i++) {
								 // Only BaseParams arguments are converted; strings and boxed
								 // numbers pass through unchanged, in the positions the method
								 // declares.
								 if(params[i] instanceof BaseParams){
									 Object object = ParamsConverter.toMap(params[i]);
									 objs[i] = object;
								 }else{
									 objs[i] = params[i];
								 }
							 }
						 }
						 @SuppressWarnings("unchecked")
						 Call<ApiResponse<T>> resultCall = (Call<ApiResponse<T>>)m.invoke(api, objs);
						 resultCall.enqueue(new ApiCallbackAdapter<T>(callback));
					} catch (Exception e) {
						e.printStackTrace();
						// The exception goes to the callback through the same adapter type used
						// for enqueued calls, with null as the Call because none was produced.
						new ApiCallbackAdapter<T>(callback).onFailure(null, e);
					}
					break;
				}
			}
		}
	}
}
