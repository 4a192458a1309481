/*
 * Wraps order.php endpoints, plus kuaidi on user.php, behind the same reflective dispatch as the
 * other API classes. request picks the Api method whose name equals the action constant, invokes
 * it with the caller's arguments and enqueues the Call, so the result reaches the callback
 * asynchronously. Unlike the other classes, it converts a BaseParams into a map only when that
 * object is the sole argument. Replies decode into model beans, or into the nested OrderStatus for
 * orderstatus.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.v51.android.model.DepositBean;
import tv.v51.android.model.PayBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.UserBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.ParamsConverter;
import unnamed.BaseParams;

public class OrderApi {
    public static final String ACTION_WEIXINDO = "weixindo";
    public static final String ACTION_CHONGZHI = "chongzhi";
    public static final String ACTION_BUYVIP = "buyvip";
    public static final String ACTION_BALANCEDO = "balancedo";
    public static final String ACTION_ATLIST = "atlist";
    public static final String ACTION_ALIDO = "alido";
    public static final String ACTION_GUANZHULIST = "guanzhulist";
    public static final String ACTION_SHOUZILIST = "shouzilist";
    public static final String ACTION_SHOUQUANZI = "shouquanzi";
    public static final String ACTION_SHOUZIMEITI = "shouzimeiti";
    public static final String ACTION_SHOUGUANZILIST = "shouguanzilist";
    public static final String ACTION_ORDER_STATUS = "orderstatus";
    public static final String ACTION_SHOUQULIST = "shouqulist";
    public static final String ACTION_GUANZHU = "guanzhu";
    public static final String ACTION_QUANDING = "quanding";
    public static final String ACTION_ZIMEIDING = "zimeiding";
    public static final String ACTION_QUANPINGDING = "quanpingding";
    public static final String ACTION_ZIMEIPINGDING = "zimeipingding";
    public static final String ACTION_KUAIDI = "kuaidi";


    /**
     * When exactly one BaseParams is given, the method is invoked with that single map. Otherwise
     * the args array goes straight to invoke, so a BaseParams mixed with other arguments stays an
     * object and fails the String or int parameter check.
     */
    public static <T> void request(String action, ApiCallback<T> callback, Object... args) {
        if (callback instanceof BaseApiCallback) {
            ((BaseApiCallback) callback).showProgress();
        }
        // A new Api object is created per call, and the first declared method whose name equals
        // the action is used, so names must stay unique.
        Api api = ApiClient.getInstance().create(Api.class);
        Method[] methods = api.getClass().getDeclaredMethods();
        if (methods != null) {
            for (Method method : methods) {
                if (method.getName().equals(action)) {
                    try {
                        Call call;
                        if (args != null && args.length == 1 && args[0] instanceof BaseParams) {
                            call = (Call) method.invoke(api, ParamsConverter.toMap(args[0]));
                        } else {
                            call = (Call) method.invoke(api, args);
                        }
                        // Errors thrown before enqueue are printed and passed to the callback as a
                        // failure; no request is sent.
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
        /**
         * Form POST: token stays in the URL, while ordercode and total_fee go in the body.
         * balancedo and alido send the same three values the same way.
         */
        @FormUrlEncoded
        @POST("order.php?action=weixindo")
        Call<ApiResponse<PayBean>> weixindo(@Query("token") String token, @Field("ordercode") String orderCode, @Field("total_fee") String price);

        /**
         * All three values are plain GET query parameters. total_fee is a String, so the amount is
         * sent exactly as the caller formats it.
         */
        @GET("order.php?action=chongzhi")
        Call<ApiResponse<DepositBean>> chongzhi(@Query("token") String token, @Query("fs") String type, @Query("total_fee") String price);

        @GET("order.php?action=buyvip")
        Call<ApiResponse<Void>> buyvip(@Query("token") String token, @Query("total_fee") String price);

        @FormUrlEncoded
        @POST("order.php?action=balancedo")
        Call<ApiResponse<Void>> balancedo(@Query("token") String token, @Field("ordercode") String orderCode, @Field("total_fee") String price);

        @GET("order.php?action=atlist")
        Call<ApiResponse<List<UserBean>>> atlist(@Query("token") String token, @Query("keyword") String keyword);

        @FormUrlEncoded
        @POST("order.php?action=alido")
        Call<ApiResponse<PayBean>> alido(@Query("token") String token, @Field("ordercode") String ordercode, @Field("total_fee") String totalFee);


        /**
         * No token query here: the second argument is sent as tid.
         */
        @GET("order.php?action=guanzhulist")
        Call<ApiResponse<List<UserBean>>> guanzhulist(@Query("fid") String fid, @Query("tid") String token);

        /**
         * shouzilist, shouguanzilist and shouqulist page with int page and pagesize, so Integers
         * must be passed in those positions.
         */
        @GET("order.php?action=shouzilist")
        Call<ApiResponse<List<PostBean>>> shouzilist(@Query("token") String token, @Query("page") int page, @Query("pagesize") int pagesize);

        @GET("order.php?action=shouquanzi")
        Call<ApiResponse<Void>> shouquanzi(@Query("token") String token, @Query("qid") String qianid);

        @GET("order.php?action=shouzimeiti")
        Call<ApiResponse<Void>> shouzimeiti(@Query("token") String token, @Query("cid") String cid);

        @GET("order.php?action=shouguanzilist")
        Call<ApiResponse<List<PostBean>>> shouguanzilist(@Query("token") String token, @Query("page") int page, @Query("pagesize") int pagesize);

        @GET("order.php?action=orderstatus")
        Call<ApiResponse<OrderStatus>> orderstatus(@Query("token") String token, @Query("ordercode") String ordercode);

        /**
         * Same paging as shouzilist, with an extra needcut string appended as its own query value.
         */
        @GET("order.php?action=shouqulist")
        Call<ApiResponse<List<PostBean>>> shouqulist(@Query("token") String token, @Query("page") int page, @Query("pagesize") int pagesize,
                                             @Query("needcut") String needcut);

        @GET("order.php?action=guanzhu")
        Call<ApiResponse<StringResultBean>> guanzhu(@Query("token") String token, @Query("wid") String wid);

        /**
         * quanding and zimeiding send the first argument as themid and the token second, reversing
         * the argument order used by most other methods here.
         */
        @GET("order.php?action=quanding")
        Call<ApiResponse<StringResultBean>> quanding(@Query("themid") String themid, @Query("token") String token);

        @GET("order.php?action=zimeiding")
        Call<ApiResponse<StringResultBean>> zimeiding(@Query("themid") String themid, @Query("token") String token);

        /**
         * quanpingding and zimeipingding send the first argument as pingid rather than themid.
         */
        @GET("order.php?action=quanpingding")
        Call<ApiResponse<StringResultBean>> quanpingding(@Query("pingid") String themid, @Query("token") String token);

        @GET("order.php?action=zimeipingding")
        Call<ApiResponse<StringResultBean>> zimeipingding(@Query("pingid") String themid, @Query("token") String token);

        /**
         * Served by user.php. The third argument goes under the query name kaidicompay and the
         * fourth under kuaidicode.
         */
        @GET("user.php?action=kuaidi")
        Call<ApiResponse<Void>> kuaidi(@Query("token") String token, @Query("id") String orderId, @Query("kaidicompay") String kuaidiName, @Query("kuaidicode") String kuaidiCode);
    }

    /**
     * Holds the single status string decoded from an orderstatus reply.
     */
    public class OrderStatus {
        public String status;
    }
}
