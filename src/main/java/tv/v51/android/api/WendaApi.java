/*
 * Reaches the question-and-answer endpoints on wenda.php with the same name-based reflective
 * dispatch. An ACTION_ value names a method of the nested Api, and request fills its parameters in
 * order, converting BaseParams arguments with ParamsConverter.toMap. It then enqueues the resulting
 * Call wrapped in ApiCallbackAdapter. Several POST endpoints carry all their values in the query
 * string, and the params classes feed the map-taking methods.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.v51.android.model.ExpertBean;
import tv.v51.android.model.ExpertCommentBean;
import tv.v51.android.model.PayBean;
import tv.v51.android.model.PublishSuccessBean;
import tv.v51.android.model.QaMoneyBean;
import tv.v51.android.model.StringResultBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.BaseParams;
import unnamed.ParamsConverter;

public class WendaApi {

	/**
	 * 专家列表
	 */
	public static final String ACTION_ZHUANLIST = "zhuanlist";
	/**
	 * 专家详情
	 */
	public static final String ACTION_ZHUANDETAIL = "zhuandetail";
	/**
	 * 我的提问
	 */
	public static final String ACTION_ASK = "measked";
	/**
	 * 我回答的
	 */
	public static final String ACTION_ANSWER = "meanswered";
	/**
	 * 个人中心中的栏目
	 */
	public static final String ACTION_ASK_HEADER = "shangmeasked";
	public static final String ACTION_ANSWER_HEADER = "shangmeanswered";
	/**
	 * 设置、确认提问价格
	 */
	public static final String ACTION_TIWENPAY = "tiwenpay";
	/**
	 * 用户提问
	 */
	public static final String ACTION_TIWEN = "usertiwen";
	/**
	 * 专家回答
	 */
	public static final String ACTION_HUIDA = "userhuida";
	/**
	 * 用户挂卡
	 */
	public static final String ACTION_USERGUAKAI = "userguakai";
	/**
	 * 专家认证
	 */
	public static final String ACTION_AUTHENTIC = "authentic";
	public static final String ACTION_WENDING = "wending";
	/**
	 * 问题列表
	 */
	public static final String ACTION_PROBLEMLIST = "problemlist";
	/**
	 * 问题详情
	 */
	public static final String ACTION_PROBLEMDETAIL = "problemdetail";
	/**
	 * 问题回答详情
	 */
	public static final String ACTION_ANSWERDETAIL = "answerdetail";
	/**
	 * 设置回答单价
	 */
	public static final String ACTION_OFFER = "offer";
	public static final String ACTION_PMEASK = "pmeask";

	/**
	 * Matching is by method name only: the first match is invoked and the method returns, and no
	 * match means no request and no callback. Example: request(ACTION_TIWENPAY, cb, token, "88")
	 * calls tiwenpay(token, "88"), a POST to wenda.php?action=tiwenpay with token and touserid=88
	 * in the URL.
	 */
	public static <T> void request(String act, ApiCallback<T> apiCallback,
									Object... args) {
		// Shown before lookup, so progress starts even if nothing is sent.
		if (apiCallback instanceof BaseApiCallback) {
			BaseApiCallback baseApiCallback = (BaseApiCallback) apiCallback;
			baseApiCallback.showProgress();
		}

		WendaApi.Api api = ApiClient.getInstance().create(WendaApi.Api.class);

		// 按方法名查找对应的接口方法并调用
		Method[] mds = api.getClass().getDeclaredMethods();
		if (mds != null) {
			for (Method md : mds) {

				String methodName = md.getName();

				if (methodName.equals(act)) {
					try {
						Object[] arguments = null;

						// An ExpertListParams argument becomes a map here and lands in zhuanlist's
						// @QueryMap; the unconverted bean would make invoke throw, since that
						// parameter expects a Map.
						if (args != null) {
							arguments = new Object[args.length];
							for (int i = 0; i < args.length; i++) {
								if (args[i] instanceof BaseParams) {
									arguments[i] = ParamsConverter.toMap(args[i]);
								} else {
									arguments[i] = args[i];
								}
							}
						}


						Object result = md.invoke(api, arguments);
						// The unchecked cast trusts T to match the endpoint; for zhuanlist it must
						// be List<ExpertBean>.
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

	public interface Api {

		/**
		 * 专家列表
		 */
		@GET("wenda.php?action=zhuanlist")
		Call<ApiResponse<List<ExpertBean>>> zhuanlist(@QueryMap Map<String, Object> params);


		/**
		 * 专家详情
		 */
		@GET("wenda.php?action=zhuandetail")
		Call<ApiResponse<List<ExpertBean>>> zhuandetail(@Query("id") String id ,
												@Query("token") String token);


		/**
		 * 我的提问
		 */
		@GET("wenda.php?action=measked")
		Call<ApiResponse<List<ExpertCommentBean>>> measked(
				@Query("token") String token,
				@Query("userid") String userid,
				@Query("page") String page,
				@Query("pagesize") String pagesize);

		@GET("wenda.php?action=meanswered")
		Call<ApiResponse<List<ExpertCommentBean>>> meanswered(@Query("token") String token,
													 @Query("page") String page,
													 @Query("pagesize") String pagesize
													 );

		@GET("wenda.php?action=shangmeasked")
		Call<ApiResponse<List<QaMoneyBean>>> shangmeasked(@Query("token") String token);

		@GET("wenda.php?action=shangmeanswered")
		Call<ApiResponse<List<QaMoneyBean>>> shangmeanswered(@Query("token") String token);

		/**
		 * 设置、确认提问价格
		 */
		@POST("wenda.php?action=tiwenpay")
		Call<ApiResponse<PayBean>> tiwenpay(@Query("token") String token,
									@Query("touserid") String touserid);

		/**
		 * 用户提问
		 */
		@POST("wenda.php?action=usertiwen")
		Call<ApiResponse<PublishSuccessBean>> usertiwen(@QueryMap Map<String, Object> params);

		/**
		 * 用户挂卡
		 */
		@POST("wenda.php?action=userguakai")
		Call<ApiResponse<PayBean>> userguakai(@Query("token") String token, @Query("tid") String tid);

		@POST("wenda.php?action=userhuida")
		Call<ApiResponse<PublishSuccessBean>> userhuida(@QueryMap Map<String, Object> params);

		@POST("wenda.php?action=authentic")
		Call<ApiResponse<Void>> authentic(@Query("token") String token,
									@Query("touxian") String touxian,
									@Query("jianjie") String jianjie);


		/**
		 * Unlike most POSTs here, it answers with a StringResultBean rather than Void or a list.
		 */
		@POST("wenda.php?action=wending")
		Call<ApiResponse<StringResultBean>> wending(@Query("token") String token,
							  @Query("id") String id);


		/**
		 * 问题列表
		 */
		@GET("wenda.php?action=problemlist")
		Call<ApiResponse<List<ExpertCommentBean>>> problemlist(@QueryMap Map<String, Object> params);


		/**
		 * 問題詳情
		 */
		@POST("wenda.php?action=problemdetail")
		Call<ApiResponse<List<ExpertCommentBean>>> problemdetail(
				@Query("token") String token,
				@Query("id") String id
		);


		@POST("wenda.php?action=answerdetail")
		Call<ApiResponse<List<ExpertCommentBean>>> answerdetail(@QueryMap Map<String, Object> params);


		@GET("wenda.php?action=pmeask")
		Call<ApiResponse<List<ExpertCommentBean>>> pmeask(@Query("token") String token,
												  @Query("userid")String userid,
												  @Query("page") String page,
												  @Query("pagesize")String pagesize);


		/**
		 *	 设置回答单价
		 */
		@POST("wenda.php?action=offer")
		Call<ApiResponse<Void>> offer(@Query("token") String token,
							  @Query("danjia") String danjia);

	}


	public static class ExpertListParams extends BaseParams {
		public String keyword;
		/**
		 * 分页
		 */
		public String page;
		public String pagesize;
	}

	/**
	 * token is a field here, so on a map-only endpoint it travels inside the map rather than as a
	 * separate argument.
	 */
	public static class ExpertDetailListParams extends BaseParams {
		/**
		 * 专家id
		 */
		public String id;
		/**
		 * 用户id
		 */
		public String userid;
		public String token;
		public String needcut;
		/**
		 * 分页
		 */
		public String page;
		public String pagesize;
	}

	public static class ExpertAddQaParams extends BaseParams {
		/**
		 * 专家id
		 */
		public String touserid;
		public String token;
		public String cccid;
		public JSONArray content;
	}

	public static class AnswerQaParams extends BaseParams {
		public String token;
		/**
		 * 提问id
		 */
		public String tid;
		public String cccid;
		public JSONArray content;
	}


	/**
	 * ifguakai is a String, so the 0 or 1 is passed as "0" or "1".
	 */
	public static class QaAnswerParams extends BaseParams {
		public String token;
		public String tid;
		/**
		 * ifguakai 是否是挂卡操作？ 点回答传 0，点挂卡传 1
		 */
		public String ifguakai;
		public String needcut;
	}

}
