/*
 * Reaches the user-centre endpoints, mostly on user.php, through a Retrofit interface and one
 * reflective dispatcher. A caller passes three things to request: an ACTION_ value equal to an Api
 * method name, an ApiCallback, and that method's arguments in declaration order. request finds the
 * method by name and turns any BaseParams argument into a map with ParamsConverter.toMap. It then
 * invokes the method on the proxy from ApiClient and enqueues the returned Call with an
 * ApiCallbackAdapter built around the caller's callback. The nested params classes carry fields
 * that are sent only after that conversion.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.v51.android.model.CateBean;
import tv.v51.android.model.CityBean;
import tv.v51.android.model.CreditsExchangeResultBean;
import tv.v51.android.model.DistributionDetailBean;
import tv.v51.android.model.DistributionShopListBean;
import tv.v51.android.model.IntegralBean;
import tv.v51.android.model.IntegralDetailBean;
import tv.v51.android.model.ListDistributionShopBean;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.MineCountBean;
import tv.v51.android.model.MoneyDetailBean;
import tv.v51.android.model.OrderDetailBean;
import tv.v51.android.model.PayBean;
import tv.v51.android.model.ShopBean;
import tv.v51.android.model.ShopPrivilegeOrderListBean;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.VisitBean;
import tv.v51.android.model.VisitedAudioListBean;
import tv.v51.android.model.WholesaleOrderListBean;
import tv.v51.android.model.WorkRecordListBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.BaseParams;
import unnamed.ParamsConverter;

/**
 * 个人中心相关
 */
public class UserApi {

	public static final String FACEING = "faceimg";
	public static final String ERWEIMA = "erweima";

	/**用户中心统计*/
	public static final String ACTION_COUNT = "count";
	/**已上架商品*/
	public static final String ACTION_MYSHOP = "myShop";
	/**已下架商品*/
	public static final String ACTION_MYSHOP2 = "myShop2";
	/**商铺信息*/
	public static final String ACTION_MYSHOPINFO = "myShopInfo";
	/**获取商品分类列表*/
	public static final String ACTION_CLASSIFY = "classify";
	/**删除用户商品*/
	public static final String ACTION_DELPRO = "delPro";
	/**编辑用户商品*/
	public static final String ACTION_EDITPRODUCT = "editProduct";
	/**编辑用户信息*/
	public static final String ACTION_EDIT = "edit";
	/**用户提现*/
	public static final String ACTION_DRAWING = "drawing";
	/**用户积分*/
	public static final String ACTION_SCORE = "score";
	/**积分兑换*/
	public static final String ACTION_CREDITSEXCHANGE = "creditsExchange";
	/**积分详情*/
	public static final String ACTION_SCOREDETAIL = "scoreDetail";
	/**提现记录*/
	public static final String ACTION_WITHDRAWHIS = "withdrawHis";
	/**意见反馈*/
	public static final String ACTION_FEEDBACK = "feedback";
	/**工厂拓展分销*/
	public static final String ACTION_FACTORYDISTRIBUTION = "factoryDistribution";
	/**查看店铺*/
	public static final String ACTION_SHOP = "shop";
	/**分销商品详情*/
	public static final String ACTION_GOODSDETAILS = "goodsdetails";
	/**添加分销商品*/
	public static final String ACTION_ADDDISTRIBUT = "addDistribut";
	/**获取地区列表*/
	public static final String ACTION_REGION = "region";
	/**保存/修改地址信息*/
	public static final String ACTION_SAVEADDRESS = "saveAddress";
	/**更新用户实体认证信息*/
	public static final String ACTION_SHITIRENZHENG = "shitirenzheng";
	/**顶*/
	public static final String ACTION_TOP = "top";
	public static final String ACTION_DELINFO = "delinfo";
	/**
	 * Its Api method targets homework.php, not user.php, yet it is dispatched through this class
	 * like the rest.
	 */
	public static final String ACTION_STUDY = "study";
	public static final String ACTION_IDCARD = "idCard";
	/**设置秒杀时间*/
	public static final String ACTION_SECKILL = "seckill";
	/**编辑店铺*/
	public static final String ACTION_EDITMYSHOP = "editMyShop";
	/**我的浏览*/
	public static final String ACTION_VISITORS = "visitors";
	/**添加浏览记录*/
	public static final String ACTION_ADDVISIT = "addVisit";
	public static final String ACTION_SUCCESSOK = "successok";
	/**我的积分充值订单列表*/
	public static final String ACTION_RECHARGE = "recharge";
	/**我的批发*/
	public static final String ACTION_WHOLESALE= "wholesale";
	/**我的订单详情*/
	public static final String ACTION_ORDERINFO = "orderinfo";
	/**我的供货管理*/
	public static final String ACTION_USERPIFAGUANLI = "userpifaguanli";
	/**批发订单详情*/
	public static final String ACTION_PIFAORDERINFO = "pifaorderinfo";
	public static final String ACTION_DELPIFAINFO = "delpifainfo";
	public static final String ACTION_PIFASUCCESSOK = "pifasuccessok";
	/**我的音频访问记录*/
	public static final String ACTION_MUSICVIEWSLIST= "musicViewsList";
	/**添加我的音频访问记录*/
	public static final String ACTION_ADDMUSICVIEWS= "addMusicViews";
	/**删除浏览过的音频*/
	public static final String ACTION_DELMUSICVIEWS= "delMusicViews";
	/**添加我的音频收藏*/
	public static final String ACTION_ADDMUSICCOLLECT= "addMusicCollect";
	/**删除我的音频收藏*/
	public static final String ACTION_CANCELMUSICCOLLECT= "cancelMusicCollect";
	/**我的音频收藏列表*/
	public static final String ACTION_MUSICCOLLECTLIST= "musicCollectList";



	/**
	 * Dispatches one call by name: act picks the Api method, args fill its parameters in order,
	 * and apiCallback gets the outcome through ApiCallbackAdapter. Example: request(ACTION_DELPRO,
	 * cb, token, "12") finds delPro, invokes delPro(token, "12") and enqueues a GET to
	 * user.php?action=delPro with token and id=12. T must match the type inside that method's
	 * ApiResponse; the cast below is unchecked, so nothing here enforces it.
	 */
	public static <T> void request(String act, ApiCallback<T> apiCallback, Object... args) {
		// Progress is shown before the lookup, so it appears even when act matches no method or
		// the invocation fails.
		if (apiCallback instanceof BaseApiCallback) {
			BaseApiCallback baseApiCallback = (BaseApiCallback) apiCallback;
			baseApiCallback.showProgress();
		}

		// The class of the proxy returned here is the one searched for act below.
		Api api = ApiClient.getInstance().create(Api.class);

		// 按方法名查找对应的接口方法并调用
		Method[] mds = api.getClass().getDeclaredMethods();
		// With no method name equal to act, the loop ends and request returns without sending
		// anything or calling apiCallback.
		if (mds != null) {
			for (Method md : mds) {

				String methodName = md.getName();

				// Only the name is compared, not the parameter types; a wrong argument count or
				// type makes invoke throw, which lands in the catch below.
				if (methodName.equals(act)) {
					try {
						Object[] arguments = null;

						// Varargs always give an array, empty when no extra arguments are passed;
						// arguments stays null only if the caller passes null explicitly, and
						// invoke accepts either for a parameterless method such as region.
						if (args != null) {
							arguments = new Object[args.length];
							for (int i = 0; i < args.length; i++) {
								// BaseParams beans become maps here so they fit the Map parameters
								// (@FieldMap, @PartMap, @QueryMap); passing the bean unconverted
								// would make invoke throw. Other values, including boxed ints for
								// page, pass through and invoke unboxes them.
								if (args[i] instanceof BaseParams) {
									arguments[i] = ParamsConverter.toMap(args[i]);
								} else {
									arguments[i] = args[i];
								}
							}
						}

						// invoke only builds the Retrofit Call; nothing goes over the network
						// until enqueue.
						Object result = md.invoke(api, arguments);
						Call<ApiResponse<T>> call = (Call<ApiResponse<T>>) result;
						// enqueue sends the request asynchronously, and the method returns after
						// the first match.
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

		@GET("user.php?action=count")
		Call<ApiResponse<MineCountBean>> count(@Query("token") String token);

		@GET("user.php?action=shop")
		Call<ApiResponse<DistributionShopListBean>> shop(
				@Query("token") String token,
				@Query("uid") String uid,
				@Query("page") int page);

		@GET("user.php?action=myShop")
		Call<ApiResponse<ListProductBean>> myShop(
				@Query("token") String token,
				@Query("page") int page
		);

		@GET("user.php?action=myShop2")
		Call<ApiResponse<ListProductBean>> myShop2(
				@Query("token") String token,
				@Query("page") int page
		);

		@GET("user.php?action=myShopInfo")
		Call<ApiResponse<ShopBean>> myShopInfo(@Query("token") String token);

		@GET("user.php?action=classify")
		Call<ApiResponse<List<CateBean>>> classify(@Query("token") String token);

		@GET("user.php?action=delPro")
		Call<ApiResponse<Void>> delPro(@Query("token") String token, @Query("id") String id);

		@FormUrlEncoded
		@POST("user.php?action=editProduct")
		Call<ApiResponse<Void>> editProduct(
				@Query("token") String token,
				@FieldMap Map<String, Object> maps
		);

		@Multipart
		@POST("user.php?action=edit")
		Call<ApiResponse<Void>> edit(
				@Query("token") String token,
				@PartMap Map<String, Object> maps,
				@Part MultipartBody.Part image,
				@Part MultipartBody.Part image1
		);

		@GET("user.php?action=drawing")
		Call<ApiResponse<StringResultBean>> drawing(
				@Query("token") String token,
				@Query("type") String type,
				@Query("money") String money
		);

		@GET("user.php?action=score")
		Call<ApiResponse<IntegralBean>> score(@Query("token") String token);

		/**
		 * num is sent as a single form field in the body, not in the query string.
		 */
		@FormUrlEncoded
		@POST("user.php?action=creditsExchange")
		Call<ApiResponse<CreditsExchangeResultBean>> creditsExchange(
				@Query("token") String token,
				@Field("num") int num
		);

		@GET("user.php?action=scoreDetail")
		Call<ApiResponse<List<IntegralDetailBean>>> scoreDetail(
				@Query("token") String token,
				@Query("page") int page);

		@GET("user.php?action=withdrawHis")
		Call<ApiResponse<MoneyDetailBean>> withdrawHis(
				@Query("token") String token,
				@Query("page") int page);

		@GET("user.php?action=feedback")
		Call<ApiResponse<StringResultBean>> feedback(
				@Query("token") String token,
				@Query("type") String type,
				@Query("content") String content,
				@Query("messageid") String messageid);

		@GET("user.php?action=factoryDistribution")
		Call<ApiResponse<ListDistributionShopBean>> factoryDistribution(
				@Query("token") String token,
				@Query("page") int page);

		@GET("user.php?action=goodsdetails")
		Call<ApiResponse<DistributionDetailBean>> goodsdetails(
				@Query("token") String token,
				@Query("id") String id);

		@GET("user.php?action=addDistribut")
		Call<ApiResponse<Void>> addDistribut(
				@Query("token") String token,
				@Query("id") String id);

		/**
		 * The only call here without token; request reaches it with no extra arguments.
		 */
		@GET("user.php?action=region")
		Call<ApiResponse<CityBean>> region();

		@FormUrlEncoded
		@POST("user.php?action=saveAddress")
		Call<ApiResponse<Void>> saveAddress(
				@Query("token") String token,
				@FieldMap Map<String, Object> params);


		@Multipart
		@POST("user.php?action=shitirenzheng")
		Call<ApiResponse<Void>> shitirenzheng(@Query("token") String token, @Part MultipartBody.Part image,
									  @Part MultipartBody.Part image1);

		/**
		 * Mixes both kinds: realname and identitycard go in the URL, and only the image is a body
		 * part.
		 */
		@Multipart
		@POST("user.php?action=idCard")
		Call<ApiResponse<Void>> idCard(@Query("token") String token,
							   @Query("realname") String realname,
							   @Query("identitycard") String identitycard,
							   @Part MultipartBody.Part image);

		@GET("user.php?action=top")
		Call<ApiResponse<Void>> top(@Query("token") String token, @Query("id") String id);

		@GET("user.php?action=delinfo")
		Call<ApiResponse<Void>> delinfo(@Query("token") String token, @Query("id") String id);


		/**
		 * The relative path alone decides the script, so this one is served by homework.php.
		 */
		@GET("homework.php?action=study")
		Call<ApiResponse<WorkRecordListBean>> study(@Query("token") String token, @Query("page") int page);

		@FormUrlEncoded
		@POST("user.php?action=seckill")
		Call<ApiResponse<Void>> seckill(@Query("token") String token,
								@Field("id") String id,
								@Field("start_time") String start_time,
								@Field("end_time") String end_time);

		@Multipart
		@POST("user.php?action=editMyShop")
		Call<ApiResponse<Void>> editMyShop(@Query("token") String token,
								   @PartMap Map<String, Object> params,
								   @Part MultipartBody.Part image,
								   @Part MultipartBody.Part image1);

		@GET("user.php?action=visitors")
		Call<ApiResponse<VisitBean>> visitors(@Query("token") String token,
									  @Query("page") int page,
									  @Query("iftotal") int iftotal);

		@GET("user.php?action=addVisit")
		Call<ApiResponse<Void>> addVisit(@Query("token") String token, @Query("userid") String userid);

		@GET("user.php?action=successok")
		Call<ApiResponse<Void>> successok(@Query("token") String token, @Query("id") String id);

		@GET("user.php?action=recharge")
		Call<ApiResponse<ShopPrivilegeOrderListBean>> recharge(@Query("token") String token,
													   @Query("page") int page);

		@GET("user.php?action=wholesale")
		Call<ApiResponse<PayBean>> wholesale(@Query("token") String token,
									 @QueryMap Map<String,Object> params);

		@GET("user.php?action=orderinfo")
		Call<ApiResponse<OrderDetailBean>> orderinfo(@Query("token") String token,
											 @Query("id") String id);

		@GET("user.php?action=userpifaguanli")
		Call<ApiResponse<WholesaleOrderListBean>> userpifaguanli(@Query("token") String token,
														 @Query("page") int page
		);


		@GET("user.php?action=pifaorderinfo")
		Call<ApiResponse<OrderDetailBean>> pifaorderinfo(@Query("token") String token,
												 @Query("id") String id);

		@GET("user.php?action=delpifainfo")
		Call<ApiResponse<Void>> delpifainfo(@Query("token") String token,
									@Query("id") String id);

		@GET("user.php?action=pifasuccessok")
		Call<ApiResponse<Void>> pifasuccessok(@Query("token") String token,
									  @Query("id") String id);

		/**
		 * musicViewsList and musicCollectList share VisitedAudioListBean and page/pagesize paging.
		 */
		@GET("user.php?action=musicViewsList")
		Call<ApiResponse<VisitedAudioListBean>> musicViewsList(
				@Query("token") String token,
				@Query("page") int page,
				@Query("pagesize") int pagesize);

		@GET("user.php?action=addMusicViews")
		Call<ApiResponse<Void>> addMusicViews(
				@Query("token") String token,
				@Query("cid") String cid);

		@GET("user.php?action=delMusicViews")
		Call<ApiResponse<Void>> delMusicViews(
				@Query("token") String token,
				@Query("cid") String cid);

		@GET("user.php?action=addMusicCollect")
		Call<ApiResponse<Void>> addMusicCollect(
				@Query("token") String token,
				@Query("cid") String cid);

		@GET("user.php?action=cancelMusicCollect")
		Call<ApiResponse<Void>> cancelMusicCollect(
				@Query("token") String token,
				@Query("cid") String cid);

		@GET("user.php?action=musicCollectList")
		Call<ApiResponse<VisitedAudioListBean>> musicCollectList(
				@Query("token") String token,
				@Query("page") int page,
				@Query("pagesize") int pagesize);


	}

	/**
	 * Public mutable fields read by ParamsConverter.toMap when an instance is passed to request. sex
	 * starts at 0 if never assigned, while the String fields start null.
	 */
	public static class UserParams extends BaseParams {
		public String username;
		public int sex;
		public String intro;
		public String weixinhao;
		public String address;
	}

	public static class EditShopParams extends BaseParams {
		public String shop_name;
		public String shop_notice;
	}

	public static class AddressParams extends BaseParams {
		public String id;
		public String receiver;
		public String tel;
		public String address;
	}

	/**
	 * Every field is a String, so counts and amounts are formatted by the caller before sending.
	 */
	public static class WholeSaleParams extends BaseParams {
		public String cpid;
		public String num;
		public String pay;
		public String receiver;
		public String tel;
		public String address;
		public String beizhu;
		public String jine;
		public String postage;
	}

	/**
	 * Mixes String and JSONArray fields; the three arrays reach the server only in the form
	 * ParamsConverter.toMap gives them.
	 */
	public static class EditCommodity extends BaseParams {
		public String ifda;
		public String id;
		public String proname;
		public String cate1;
		public String cate2;
		public String proimg;

		public String paixu;
		public String price;
		public String postage;
		public String top;
		public String start_time;
		public String end_time;
		public String stock;

		public JSONArray prodescription;
		public JSONArray wai1;
		public JSONArray gui1;

		public String fenxiaoid;
		public String fenxiaoshopid;
	}
}
