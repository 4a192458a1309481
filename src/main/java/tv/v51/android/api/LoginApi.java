/*
 * Sends a login code to login/weixin.php and hands the empty-bodied reply to the caller's
 * callback. request uses the same reflective dispatch as the other API classes: it finds the Api
 * method named by the action, converts BaseParams arguments to maps, invokes the method and
 * enqueues the Call.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.ParamsConverter;
import unnamed.BaseParams;

public class LoginApi {
    public static final String ACTION_WEIXINLOGIN = "weixinlogin";


    /**
     * The only valid action is ACTION_WEIXINLOGIN, whose value equals the Api method name. Any
     * other string matches nothing, and the method returns without sending.
     */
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
        /**
         * The single String argument is sent as the code query value. The result type is Void, so
         * a success carries no payload.
         */
        @GET("login/weixin.php")
        public Call<ApiResponse<Void>> weixinlogin(@Query("code") String productId);

    }
}
