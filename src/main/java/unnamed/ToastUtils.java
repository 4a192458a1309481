/*
 * Shows toasts from a text or from a string resource. Each resource overload resolves the id with
 * Context.getText and hands the text to the matching text overload, so every method ends in one of
 * two Toast.makeText calls, short or long. The balance, label-limit and VIP hints are fixed
 * resource messages at the short duration. An id that is not a string resource fails in getText
 * before any toast is made.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.torrorio.android.R;

/**
 * Toasts. show and showLong are the two real ones (short and long duration); the other names
 * the screens use are the same toasts.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        // Toast.makeText needs a thread with a Looper, so calls from worker threads have to be
        // posted to the main thread first.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        // getText keeps any styling in the string resource, which getString would drop.
        show(context, context.getText(resId));
    }

    public static void showLong(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, int resId) {
        showLong(context, context.getText(resId));
    }

    /**
     * The aliases from here down to showSuccessToast all end in the short overloads; only the two
     * showLongToast methods use the long duration.
     */
    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showMessage(Context context, int resId) {
        show(context, resId);
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showTextResource(Context context, int resId) {
        show(context, resId);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showError(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showSuccess(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showSuccessToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showLongToast(Context context, CharSequence text) {
        showLong(context, text);
    }

    public static void showLongToast(Context context, int resId) {
        showLong(context, resId);
    }

    /**
     * The own balance does not cover the amount to pay.
     */
    public static void showInsufficientBalance(Context context) {
        show(context, R.string.toast_insufficient_balance);
    }

    /**
     * Gives the same message as showInsufficientBalance.
     */
    public static void showLowBalanceToast(Context context) {
        showInsufficientBalance(context);
    }

    /**
     * No more labels can be chosen.
     */
    public static void showLimitHint(Context context) {
        show(context, R.string.toast_label_limit);
    }

    /**
     * The feature is only for VIP users.
     */
    public static void showVipRequired(Context context) {
        show(context, R.string.toast_vip_required);
    }
}
