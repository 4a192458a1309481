/*
 * Gives other names to the show and dismiss calls of ProgressDialogs. Both show forms return the
 * dialog that ProgressDialogs gives back.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The ProgressDialogs dialog under the names some screens use.
 */
public class DialogUtils {

    public static ProgressDialog showProgress(Activity activity, ProgressDialog dialog,
                                              String message, boolean cancelable) {
        return ProgressDialogs.show(activity, dialog, message, cancelable);
    }

    public static ProgressDialog showProgress(Activity activity, ProgressDialog dialog, int messageId) {
        // Looks up the message by resource id and always makes the dialog cancelable.
        return ProgressDialogs.show(activity, dialog, activity.getString(messageId), true);
    }

    public static void dismissProgress(ProgressDialog dialog) {
        ProgressDialogs.dismiss(dialog);
    }

    /**
     * The same call as dismissProgress.
     */
    public static void dismiss(ProgressDialog dialog) {
        ProgressDialogs.dismiss(dialog);
    }
}
