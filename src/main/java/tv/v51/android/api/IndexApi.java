/*
 * Maps action names to the index, search and tutorial endpoints of the backend and sends them
 * asynchronously. A caller passes an ACTION_ constant and positional arguments to request. request
 * finds the Api method with exactly that name by reflection, turns any BaseParams argument into a
 * map, invokes the method and enqueues the resulting Call with a callback adapter. The constants
 * name Api methods, not the server's action query, so each constant must stay spelled like its
 * method. The nested params classes carry the optional fields for the map-based endpoints.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.v51.android.model.BannerBean;
import tv.v51.android.model.CateBean;
import tv.v51.android.model.ChapterDetailBean;
import tv.v51.android.model.ChapterListBean;
import tv.v51.android.model.CommentBean;
import tv.v51.android.model.FavoriteProductBean;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.SecondaryClassificationTutorialBean;
import tv.v51.android.model.SignBean;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;
import tv.v51.android.model.TrainingDynamicBean;
import tv.v51.android.model.UserBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.ParamsConverter;
import unnamed.BaseParams;

public class IndexApi {
    /*** 获取轮播图 **/
    public static final String ACTION_GET_BANNERS = "getBanners";
    /*** 获取短视频列表 **/
    public static final String ACTION_LISTPRODUCT = "listproduct";
    /*** 教练授课课程分类 **/
    public static final String ACTION_JIAOCLIST = "jiaoclist";
    /*** 教练授课课程列表 **/
    public static final String ACTION_JIAOPRODUCT = "jiaoproduct";
    /*** 上传短视频 **/
    public static final String ACTION_ADDPRO = "addpro";
    /*** 关注短视频 **/
    public static final String ACTION_GUANZHUPRO = "guanzhupro";
    /*** 获取手册信息 **/
    public static final String ACTION_ZUICONFIG = "zuiconfig";
    public static final String ACTION_GUANPROLIST = "guanprolist";
    /*** 打赏 **/
    public static final String ACTION_DASHANG = "dashang";
    /*** 获取创富圈子数据 **/
    public static final String ACTION_SHENGLIST = "shenglist";
    /*** 推荐分类 ***/
    public static final String ACTION_PRODUCTSORT = "productsort";
    /*** 图训练动态列表 ***/
    public static final String ACTION_JIAOWORKLIST = "jiaoworklist";
    /*** 人才库推荐 ***/
    public static final String ACTION_SHOUINDEX = "shouindex";
    /*** 图文广告信息 ***/
    public static final String ACTION_WEIINDEX = "weiindex";
    /*** 投诉 ***/
    public static final String ACTION_REPORT = "report";
    /*** 签到 ***/
    public static final String ACTION_SIGN = "sign";
    /*** 累计收益 ***/
    public static final String ACTION_SHANGLIST = "shanglist";
    /*** 签到记录 ***/
    public static final String ACTION_SIGNLIST = "signlist";
    /*** 教练授课课程一级分类 **/
    public static final String ACTION_JIAO1 = "jiao1";
    /*** 教练授课课程二级分类 **/
    public static final String ACTION_JIAO2 = "jiao2";
    /*** 教练授课课程三级分类 **/
    public static final String ACTION_JIAO3 = "jiao3";
    /*** 根据id获取课程 **/
    public static final String ACTION_JIAOCBYID = "jiaocbyid";
    /*** 获取用户动态列表 ***/
    public static final String ACTION_DYNAMICLIST = "dynamiclist";
    /*** 获取原创作 ***/
    public static final String ACTION_ORIGINAL = "original";
    public static final String ACTION_PRODUCTDETAIL = "productdetail";

    public static final String TYPE_FOLLOW_IF = "1";
    public static final String TYPE_FOLLOW_DID = "2";
    public static final String TYPE_FOLLOW_CANCEL = "3";

    /**
     * Each value pairs a key with a direction, in the form key_asc or key_desc.
     */
    public static final String SORT_HOT_ASC = "hot_asc";
    public static final String SORT_HOT_DESC = "hot_desc";
    public static final String SORT_PRICE_ASC = "price_asc";
    public static final String SORT_PRICE_DESC = "price_desc";
    public static final String SORT_SALES_ASC = "sales_asc";
    public static final String SORT_SALES_DESC = "sales_desc";

    /*** 生态圈 ***/
    public static final String TYPE_ECOSPHERE = "arc";
    /*** 创富圈 ***/
    public static final String TYPE_ECOER = "sheng";
    /*** 自媒体 ***/
    public static final String TYPE_SELF_MEDIA = "qun";
    /*** 精选 ***/
    public static final String TYPE_PRODUCT = "pro";
    /*** 分销 ***/
    public static final String TYPE_DISTRIBUTION_PRODUCT = "tpro";


    /**
     * Asynchronous, so it returns before any response arrives, and the progress hook runs before
     * the action is even looked up. Arguments are matched to parameters by position, so their
     * count and types must fit. For example, a page given as a Long where the method takes int
     * makes invoke throw, and nothing is sent. If no Api method carries the action name, the loop
     * ends and the method returns, again with no request made.
     */
    public static <T> void request(String action, ApiCallback<T> callback, Object... args) {
        if (callback instanceof BaseApiCallback) {
            ((BaseApiCallback) callback).showProgress();
        }
        // A new Api object is created on every call, and its runtime class's declared methods are
        // scanned. The first method whose name equals the action wins, so Api must not overload a
        // name.
        Api api = ApiClient.getInstance().create(Api.class);
        Method[] methods = api.getClass().getDeclaredMethods();
        if (methods != null) {
            for (Method method : methods) {
                if (method.getName().equals(action)) {
                    try {
                        Object[] arguments = null;
                        // Every BaseParams argument is replaced by ParamsConverter.toMap's result,
                        // which is the shape that @QueryMap and @FieldMap parameters take; other
                        // values pass through unchanged. An explicit null args array stays null,
                        // which invoke accepts for no-argument methods such as jiao1 or
                        // getBanners.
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
                        // Invoking only builds the Call; the network request starts at enqueue,
                        // and its outcome reaches callback through ApiCallbackAdapter. A
                        // reflection or argument error lands in the catch below, where it is
                        // printed and passed to callback as a failure through the adapter.
                        Call call = (Call) method.invoke(api, arguments);
                        call.enqueue(new ApiCallbackAdapter<>(callback));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ApiCallbackAdapter<>(callback).onFailure(null, e);
                        return;
                    }
                }
            }
        }
    }

    public interface Api {
        @GET("index.php?action=jiao1")
        public Call<ApiResponse<List<CateBean>>> jiao1();

        @GET("index.php?action=indexconfig1")
        public Call<ApiResponse<List<BannerBean>>> getBanners();

        @GET("index.php?action=jiao2")
        public Call<ApiResponse<List<SecondaryClassificationTutorialBean>>> jiao2(@Query("parentid") String parentId);

        @GET("index.php?action=jiao3")
        public Call<ApiResponse<List<ThirdlyClassificationTutorialBean>>> jiao3(@Query("id") String itemId);

        @GET("index.php?action=jiaocbyid")
        public Call<ApiResponse<List<ChapterDetailBean>>> jiaocbyid(@Query("id") String itemId, @Query("token") String token);

        @GET("index.php?action=jiaoproduct")
        public Call<ApiResponse<List<ProductBean>>> jiaoproduct(@QueryMap Map<String, Object> params);

        @GET("index.php?action=jiaoclist")
        public Call<ApiResponse<List<ChapterListBean>>> jiaoclist(@Query("cate") String parentId, @Query("token") String token);

        /**
         * Form POST, so token rides in the URL while type, pid, cate and content go in the encoded
         * body. cate is an int, so request must be given an Integer in that position.
         */
        @FormUrlEncoded
        @POST("index.php?action=jubao")
        public Call<ApiResponse<Void>> report(@Query("token") String token, @Field("type") String type, @Field("pid") String productId, @Field("cate") int dis, @Field("content") String content);

        @FormUrlEncoded
        @POST("index.php?action=guanzhupro")
        public Call<ApiResponse<StringResultBean>> guanzhupro(@Query("token") String token, @Field("type") String type, @Field("themid") String productId);

        /**
         * The first argument is sent as the token query value. A BaseParams that request converts
         * to a map fits the second position and becomes the form body.
         */
        @FormUrlEncoded
        @POST("index.php?action=addpro")
        public Call<ApiResponse<Void>> addpro(@Query("token") String productId, @FieldMap Map<String, Object> params);


        /**
         * Every body field here is a String, so the amount in jine is sent exactly as the caller
         * formats it.
         */
        @FormUrlEncoded
        @POST("index.php?action=dashang")
        public Call<ApiResponse<Void>> dashang(@Query("token") String token, @Field("type") String type, @Field("yinid") String yinid, @Field("jine") String jine, @Field("pid") String productId);

        @GET("index.php?action=listproduct")
        public Call<ApiResponse<ListProductBean>> listproduct(@QueryMap Map<String, Object> params);

        @GET("index.php?action=shenglist")
        public Call<ApiResponse<List<UserBean>>> shenglist(@QueryMap Map<String, Object> params);

        @GET("index.php?action=zuiconfig")
        public Call<ApiResponse<List<BannerBean>>> zuiconfig();


        /**
         * page and pagesize are primitive ints, so boxed Integers must come through request's
         * Object varargs in this exact order. original below takes the same six parameters but
         * goes to search.php.
         */
        @GET("index.php?action=productsort")
        public Call<ApiResponse<ListProductBean>> productsort(@Query("token") String token, @Query("sort") String sort, @Query("page") int page, @Query("pagesize") int pagesize, @Query("cate1") String cate1, @Query("uid") String uid);


        @GET("index.php?action=shouindex1")
        public Call<ApiResponse<List<BannerBean>>> shouindex(@Query("cate1") String cate1);

        @GET("index.php?action=jiaoworklist")
        public Call<ApiResponse<TrainingDynamicBean>> jiaoworklist(@QueryMap Map<String, Object> params);

        @GET("index.php?action=weiindex1")
        public Call<ApiResponse<List<BannerBean>>> weiindex(@Query("cate1") String cate1);

        /**
         * Uses the same server action as listproduct but sends only id and decodes the reply as a
         * single ProductBean instead of a ListProductBean.
         */
        @GET("index.php?action=listproduct")
        public Call<ApiResponse<ProductBean>> productdetail(@Query("id") String id);

        @GET("index.php?action=guanprolist")
        public Call<ApiResponse<List<FavoriteProductBean>>> guanprolist(@Query("token") String token, @Query("uid") String userId);

        @GET("index.php?action=sign")
        public Call<ApiResponse<SignBean>> sign(@Query("token") String token);

        @GET("index.php?action=shanglist")
        public Call<ApiResponse<List<CommentBean>>> shanglist(@Query("type") String type, @Query("yinid") String yinid, @Query("pid") String pid, @Query("limit") int limit);

        /**
         * The limit of 62 is fixed in the path, so callers supply only the token and cannot change
         * the count.
         */
        @GET("index.php?action=signlist&limit=62")
        public Call<ApiResponse<List<SignBean.SignItemBean>>> signlist(@Query("token") String token);

        /**
         * dynamiclist and original are served by search.php rather than index.php.
         */
        @GET("search.php?action=dynamiclist")
        public Call<ApiResponse<List<TrainingDynamicBean.ListBean>>> dynamiclist(@Query("jiaoid") String id);

        @GET("search.php?action=original")
        public Call<ApiResponse<ListProductBean>> original(@Query("token") String productId, @Query("sort") String sort, @Query("page") int page, @Query("pagesize") int pagesize, @Query("cate1") String cate1, @Query("uid") String uid);
    }

    /**
     * request turns an instance into a map through ParamsConverter. So an instance only fits the
     * position of a Map parameter, as in jiaoproduct, listproduct, shenglist, jiaoworklist or
     * addpro; anywhere else, invoke rejects it.
     */
    public static class RelatedEquipmentParams extends BaseParams {
        public String token;
        public String jiaoid;
        public String pagesize;
        public String page;
    }

    /**
     * Paging values are Strings here, unlike the int page parameters of productsort, so they go
     * into the map as text.
     */
    public static class ShenglistParams extends BaseParams {
        public String id;
        public String ifpai;
        public String page;
        public String keyword;
        public String cate1;
        public String limit;
        public String pagesize;
    }

    /**
     * 获取短视频列表
     */
    public static class ListproductParams extends BaseParams {
        /**
         * Every field is a String, including page, limit and pagesize, so numeric values must be
         * converted to text before the request.
         */
        public String id;
        public String ifpai;
        public String page;
        public String keyword;
        public String token;
        public String cate1;
        public String sort;
        public String limit;
        public String pagesize;
        public String ifhot;
        public String uid;
        public String ifin;
    }
}
