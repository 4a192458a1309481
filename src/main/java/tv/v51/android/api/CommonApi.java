/*
 * Reaches the common endpoints on common.php: the app config, sign-in, registration and password
 * codes, file uploads, user and shop lookups, shop lists, labels, invitation. request uses the
 * same reflective dispatch as the other API classes: it finds the Api method named by the action,
 * converts BaseParams arguments to maps, invokes the method and enqueues the Call. An upload's file
 * may be given as a File or a ProgressRequestBody; either becomes the multipart part "file".
 */
package tv.v51.android.api;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import tv.v51.android.model.CateBean;
import tv.v51.android.model.ConfigBean;
import tv.v51.android.model.InvateFriendsBean;
import tv.v51.android.model.ShopBean;
import tv.v51.android.model.UploadFileBean;
import tv.v51.android.model.UserBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.MultipartUtils;
import unnamed.ParamsConverter;
import unnamed.BaseParams;

public class CommonApi {

    public static <T> void request(String action, ApiCallback<T> callback, Object... args) {
        if (callback instanceof BaseApiCallback) {
            ((BaseApiCallback) callback).showProgress();
        }
        Api api = ApiClient.getInstance().create(Api.class);
        Method[] methods = api.getClass().getDeclaredMethods();
        if (methods != null) {
            for (Method method : methods) {
                if (method.getName().equals(action)) {
                    try {
                        Object[] arguments = null;
                        if (args != null) {
                            arguments = new Object[args.length];
                            for (int i = 0; i < args.length; i++) {
                                if (args[i] instanceof BaseParams) {
                                    arguments[i] = ParamsConverter.toMap(args[i]);
                                } else if (args[i] instanceof ProgressRequestBody) {
                                    ProgressRequestBody body = (ProgressRequestBody) args[i];
                                    arguments[i] = MultipartBody.Part.createFormData("file", body.getFileName(), body);
                                } else if (args[i] instanceof File) {
                                    arguments[i] = MultipartUtils.createFilePart("file", (File) args[i]);
                                } else {
                                    arguments[i] = args[i];
                                }
                            }
                        }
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
        @GET("common.php?action=config")
        public Call<ApiResponse<ConfigBean>> config();

        @FormUrlEncoded
        @POST("common.php?action=login")
        public Call<ApiResponse<UserBean>> login(@Field("mobile") String mobile, @Field("password") String password, @Field("clientid") String clientid);

        @FormUrlEncoded
        @POST("common.php?action=regisiter")
        public Call<ApiResponse<UserBean>> regisiter(@Field("username") String username, @Field("mobile") String mobile, @Field("password") String password, @Field("mcode") String mcode, @Field("clientid") String clientid);

        /**
         * Sends the sign-up (and phone binding) verification code by SMS.
         */
        @GET("common.php?action=regmessage")
        public Call<ApiResponse<Void>> regmessage(@Query("mobile") String mobile);

        /**
         * Sends the password reset verification code by SMS.
         */
        @GET("common.php?action=formessage")
        public Call<ApiResponse<Void>> formessage(@Query("mobile") String mobile);

        @FormUrlEncoded
        @POST("common.php?action=editpassword")
        public Call<ApiResponse<Void>> editpassword(@Field("mobile") String mobile, @Field("password") String password, @Field("mcode") String mcode);

        @GET("common.php?action=loginout")
        public Call<ApiResponse<Void>> loginout(@Query("token") String token);

        @Multipart
        @POST("common.php?action=upfile")
        public Call<ApiResponse<UploadFileBean>> upfile(@Part("type") String type, @Part("order") int order, @Part MultipartBody.Part file);

        /**
         * The video upload: cccid ties the file to the post it is for, arctype names the kind of
         * post.
         */
        @Multipart
        @POST("common.php?action=testupfile")
        public Call<ApiResponse<UploadFileBean>> testupfile(@Part("type") String type, @Part("order") int order, @Part("cccid") String cccid, @Part("arctype") String arctype, @Part MultipartBody.Part file);

        @GET("common.php?action=getinfobyid")
        public Call<ApiResponse<UserBean>> getinfobyid(@Query("token") String token, @Query("id") String id, @Query("type") String type);

        @GET("common.php?action=getShopById")
        public Call<ApiResponse<ShopBean>> getShopById(@Query("uid") String uid, @Query("type") String type);

        @GET("common.php?action=shoplist")
        public Call<ApiResponse<List<ShopBean>>> shoplist(@QueryMap Map<String, Object> params, @Query("needcut") String needcut);

        @GET("common.php?action=newshoplist")
        public Call<ApiResponse<List<ShopBean>>> newshoplist(@QueryMap Map<String, Object> params);

        /**
         * The labels under one top category (the map holds cate1).
         */
        @GET("common.php?action=cate2")
        public Call<ApiResponse<List<CateBean>>> cate2(@QueryMap Map<String, String> params);

        /**
         * Checks an invitation code.
         */
        @GET("common.php?action=yanok")
        public Call<ApiResponse<Void>> yanok(@Query("token") String token, @Query("code") String code);

        /**
         * The user's invitation offer and link.
         */
        @GET("common.php?action=gethuourl")
        public Call<ApiResponse<InvateFriendsBean>> gethuourl(@Query("uid") String uid);
    }

    public static class ShoplistParams extends BaseParams {
        public String cate1;
        public String ifpai;
        public String limit;
        public String page;
        public String pagesize;
    }
}
