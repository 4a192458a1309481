package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.InputMethodManager;

import tv.v51.android.ui.common.CommonWebViewActivity;

/**
 * Opens links, hides the soft keyboard and names the device for the sign-in requests.
 */
public class UrlOpener {

    /**
     * http and https links open in the in-app browser; any other link goes to the app the system
     * picks for it.
     */
    public static void open(Context context, String url) {
        if (url.startsWith("http")) {
            CommonWebViewActivity.start(context, url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Hides the soft keyboard, e.g. before the emoji panel opens in its place.
     */
    public static void open(Activity activity) {
        handleBack(activity);
    }

    /**
     * Hides the soft keyboard before the screen goes back, so it does not stay up over the
     * previous screen.
     */
    public static void handleBack(Activity activity) {
        InputMethodManager manager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * The device id sent with sign-in and registration: the system's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
