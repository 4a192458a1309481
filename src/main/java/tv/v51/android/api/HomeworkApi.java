/*
 * Hands in homework for a course (homework.php) with the same reflective dispatch as the other API
 * classes: request finds the Api method named by the action, converts BaseParams arguments to maps,
 * invokes the method and enqueues the Call.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

import tv.v51.android.model.PublishSuccessBean;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.ParamsConverter;
import unnamed.BaseParams;

/**
 * The Retrofit proxy answers the action by method name, so each name in Api must be unique. A call
 * such as request("add", cb, token, params) reaches add(token, map), and its response or failure
 * comes back through ApiCallbackAdapter.
 */
public class HomeworkApi {

    public static <T> void request(String action, ApiCallback<T> callback, Object... args) {
        // The callback's progress is shown before the method lookup, so it is up even when the
        // action turns out not to match.
        if (callback instanceof BaseApiCallback) {
            ((BaseApiCallback) callback).showProgress();
        }
        Api api = ApiClient.getInstance().create(Api.class);
        // The proxy class declares each interface method by its interface name, alongside Object's
        // methods, and the loop stops at the first name equal to the action.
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
                                    // AddParams becomes the map that Retrofit sends as the form
                                    // fields of the @FieldMap parameter. The token, a String,
                                    // passes through unchanged.
                                    arguments[i] = ParamsConverter.toMap(args[i]);
                                } else {
                                    arguments[i] = args[i];
                                }
                            }
                        }
                        // Argument count and types must fit the matched method. A mismatch, or an
                        // exception thrown inside the call, ends in the catch below and reaches
                        // onFailure with a null Call.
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
         * The token travels in the query string, while the post's own fields go in the
         * form-encoded body.
         */
        @FormUrlEncoded
        @POST("homework.php?action=add")
        public Call<ApiResponse<PublishSuccessBean>> add(@Query("token") String token, @FieldMap Map<String, Object> params);
    }

    /**
     * A homework post: jiaoid is the course it is handed in for.
     */
    public static class AddParams extends BaseParams {
        public String jiaoid;
        public String title;
        public String location;
        /**
         * The mentioned users and the post's content are sent as the values ParamsConverter makes
         * of these arrays.
         */
        public JSONArray atusers;
        public JSONArray content;
    }
}
