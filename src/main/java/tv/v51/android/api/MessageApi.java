/*
 * Reads and updates the user's messages: an unread-message query, paged lists, and marking one
 * message, one type or all messages as read, plus fetching share info from search.php. request
 * looks up the Api method whose name equals the action constant and converts BaseParams arguments
 * to maps. It then invokes the method reflectively and enqueues the Call through
 * ApiCallbackAdapter, so the result reaches the callback asynchronously.
 */
package tv.v51.android.api;

import java.lang.reflect.Method;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import tv.v51.android.model.MessageBean;
import tv.v51.android.ui.common.WebViewActivity;

import unnamed.ApiClient;
import unnamed.ApiResponse;
import unnamed.ApiCallbackAdapter;
import unnamed.ParamsConverter;
import unnamed.BaseParams;

public class MessageApi {
    /**
     * 消息模块API
     */
    public static final String ACTION_NUMBEROFUNREADMESSAGES = "numberOfUnreadMessages";
    public static final String ACTION_PAGE = "page";
    public static final String ACTION_SETTOREAD = "setToRead";
    public static final String ACTION_ALLSETTOREAD = "allSetToRead";
    public static final String ACTION_SETTYPETOREAD = "setTypeToRead";
    public static final String ACTION_TOOLBOX_SHARE = "treasure";


    /**
     * The progress hook runs before the lookup. The argument count and types must match the chosen
     * method; otherwise invoke throws, the error is printed and passed to the callback as a failure,
     * and no request is made.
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
        @GET("message.php?action=numberOfUnreadMessages")
        public Call<ApiResponse<List<MessageBean>>> numberOfUnreadMessages(@Query("token") String token);

        /**
         * page is an int, so an Integer must be supplied; the second argument is sent as the type
         * query.
         */
        @GET("message.php?action=page")
        public Call<ApiResponse<List<MessageBean>>> page(@Query("token") String token, @Query("type") String id, @Query("page") int page);

        @GET("message.php?action=setToRead")
        public Call<ApiResponse<Void>> setToRead(@Query("token") String token, @Query("id") String messageId);

        @GET("message.php?action=allSetToRead")
        public Call<ApiResponse<Void>> allSetToRead(@Query("token") String token);

        /**
         * The first argument is sent as token and the second as type.
         */
        @GET("message.php?action=setTypeToRead")
        public Call<ApiResponse<Void>> setTypeToRead(@Query("token") String type, @Query("type") String itemId);

        /**
         * Goes to search.php instead of message.php and decodes the reply into
         * WebViewActivity.ShareInfo.
         */
        @GET("search.php?action=treasure")
        public Call<ApiResponse<WebViewActivity.ShareInfo>> treasure(@Query("token") String token);
    }
}
