/*
 * Shows an ApiError's own message as a toast, or the generic connection-error string when the
 * error is null or its message empty.
 */
package tv.v51.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.torrorio.android.R;

import unnamed.ApiError;
import unnamed.ToastUtils;

public class ErrorToaster {

    public static void showError(Context context, ApiError error) {
        if (error != null && !TextUtils.isEmpty(error.message)) {
            ToastUtils.showToast(context, error.message);
        } else {
            ToastUtils.showToast(context, R.string.common_connection_error);
        }
    }
}
