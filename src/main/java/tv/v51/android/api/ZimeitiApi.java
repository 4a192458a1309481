/*
 * Reaches the zimeiti.php post and comment endpoints with the same name-based reflective dispatch.
 * request matches act to a method of the nested Api, converts BaseParams arguments via
 * ParamsConverter.toMap, invokes the method and enqueues the Call with an ApiCallbackAdapter. add,
 * edit, pinglun and reping keep token, plus cccid for add and edit, in the URL and send the
 * converted map as a form body. list and activelist put the whole map in the query string.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.v51.android.model.CommentBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.PublishSuccessBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.BaseParams;
import unnamed.ParamsConverter;

public class ZimeitiApi {

	/**
	 * Values must equal Api method names: ACTION_LIST selects list and ACTION_ACTION_LIST selects
	 * activelist, two distinct endpoints.
	 */
	public static final String ACTION_ADD = "add";
	public static final String ACTION_LIST = "list";
	public static final String ACTION_ZIMEITDETAIL = "zimeitdetail";
	public static final String ACTION_DDELETE = "ddelete";
	public static final String ACTION_EDIT = "edit";
	public static final String ACTION_PINGLUNLIST = "pinglunlist";
	public static final String ACTION_PINGLUN = "pinglun";
	public static final String ACTION_REPING = "reping";
	public static final String ACTION_ACTION_LIST = "activelist";
	public static final String ACTION_NEWLIST = "newlist";

	/**
	 * Example: request(ACTION_ADD, cb, token, cccid, addParams) leaves the two Strings as they
	 * are, converts addParams to a map, and invokes add(token, cccid, map), a form POST to
	 * zimeiti.php?action=add. Argument order must follow the Api declaration.
	 */
	public static <T> void request(String act, ApiCallback<T> apiCallback,
	                                Object... args) {
		if (apiCallback instanceof BaseApiCallback) {
			BaseApiCallback baseApiCallback = (BaseApiCallback) apiCallback;
			baseApiCallback.showProgress();
		}

		Api api = ApiClient.getInstance().create(Api.class);

		// 按方法名查找对应的接口方法并调用
		Method[] mds = api.getClass().getDeclaredMethods();
		if (mds != null) {
			for (Method md : mds) {

				String methodName = md.getName();

				// Only the first method with this name is used; the return below ends the search.
				if (methodName.equals(act)) {
					try {
						Object[] arguments = null;

						if (args != null) {
							arguments = new Object[args.length];
							for (int i = 0; i < args.length; i++) {
								// Beans become maps so they can fill @FieldMap or @QueryMap
								// parameters.
								if (args[i] instanceof BaseParams) {
									arguments[i] = ParamsConverter.toMap(args[i]);
								} else {
									arguments[i] = args[i];
								}
							}
						}

						Object result = md.invoke(api, arguments);
						Call<ApiResponse<T>> call = (Call<ApiResponse<T>>) result;
						call.enqueue(new ApiCallbackAdapter<T>(apiCallback));
						return;
					} catch (Exception e) {
						e.printStackTrace();
						new ApiCallbackAdapter<T>(apiCallback).onFailure(null, e);
						return;
					}
				}
			}
		}
	}

	/**
	 * int paging in newlist is sent as plain query numbers, while the map-based calls take
	 * whatever text the params beans hold.
	 */
	public interface Api {
		@GET("zimeiti.php?action=newlist")
		Call<ApiResponse<List<PostBean>>> newlist(
				@Query("uid") String uid,
				@Query("token") String token,
				@Query("page") int page,
				@Query("pagesize") int pagesize);

		@GET("zimeiti.php?action=list")
		Call<ApiResponse<List<PostBean>>> list(@QueryMap Map<String, Object> params);

		@GET("zimeiti.php?action=zimeitdetail")
		Call<ApiResponse<List<PostBean>>> zimeitdetail(
				@Query("token") String token,
				@Query("id") String id);


		@FormUrlEncoded
		@POST("zimeiti.php?action=add")
		Call<ApiResponse<PublishSuccessBean>> add(@Query("token") String token,
		                                  @Query("cccid") String cccid,
		                                  @FieldMap Map<String, Object> params);


		@GET("zimeiti.php?action=ddelete")
		Call<ApiResponse<Void>> ddelete(@Query("token") String token,
		                              @Query("aid") String aid);

		@FormUrlEncoded
		@POST("zimeiti.php?action=edit")
		Call<ApiResponse<PublishSuccessBean>> edit(@Query("token") String token,
		                                   @Query("cccid") String cccid,
		                                   @FieldMap Map<String, Object> params);

		/**
		 * The Java parameter is named cccid but is sent as themid; only the annotation name
		 * reaches the server.
		 */
		@GET("zimeiti.php?action=pinglunlist")
		Call<ApiResponse<List<CommentBean>>> pinglunlist(@Query("token") String token,
		                                         @Query("themid") String cccid);

		@FormUrlEncoded
		@POST("zimeiti.php?action=pinglun")
		Call<ApiResponse<Void>> pinglun(@Query("token") String token,
		                              @FieldMap Map<String, Object> params);

		@FormUrlEncoded
		@POST("zimeiti.php?action=reping")
		Call<ApiResponse<Void>> reping(@Query("token") String token,
		                                @FieldMap Map<String, Object> params);

		@GET("zimeiti.php?action=activelist")
		Call<ApiResponse<List<PostBean>>> activelist(@QueryMap Map<String, Object> params);

	}


	/**
	 * Every field is a String, page and pagesize included, so numbers are formatted by the caller.
	 */
	public static class ListParams extends BaseParams {
		public String needcut;
		public String id;
		public String page;
		public String pagesize;
		/**
		 * 问答搜索
		 */
		public String keyword;
		/**
		 * 问答分类
		 */
		public String cate1;
		/**
		 *  没有传0 有传 id
		 */
		public String ifpai;
		public String uid;
		public String limit;
		public String token;
	}

	/**
	 * The three JSONArray fields reach the form body only in the shape ParamsConverter.toMap gives
	 * them.
	 */
	public static class AddParams extends BaseParams {
		/**
		 * 问答标题
		 */
		public String title;
		public JSONArray content;
		public JSONArray atusers;
		public JSONArray cate;
		public String location;
		/**
		 * 0问答  1活动（队友圈）
		 */
		public String ifhuo;
		public String aid;
	}

	/**
	 * A narrower set than ListParams: only paging, needcut and token.
	 */
	public static class ActionListParams extends BaseParams {
		public String needcut;
		public String page;
		public String pagesize;
		public String token;
	}

}
