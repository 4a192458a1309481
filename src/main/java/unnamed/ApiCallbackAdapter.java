package unnamed;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.v51.android.api.ApiCallback;

/**
 * Opens the envelope of a reply for the caller's ApiCallback: data on success, ApiError otherwise.
 * A request may be sent with no callback (null), whose reply is then dropped.
 */
public class ApiCallbackAdapter<T> implements Callback<ApiResponse<T>> {

    private ApiCallback<T> callback;

    public ApiCallbackAdapter(ApiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        if (callback == null) {
            return;
        }
        ApiResponse<T> body = response.body();
        if (body == null) {
            callback.onFailure(new ApiError(response.code(), null));
        } else if (body.code == ApiResponse.CODE_SUCCESS) {
            callback.onSuccess(body.data);
        } else {
            callback.onFailure(new ApiError(body.code, body.message));
        }
    }

    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        t.printStackTrace();
        if (callback != null) {
            callback.onFailure(new ApiError(ApiError.CODE_NETWORK, null));
        }
    }
}
