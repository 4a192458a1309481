package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A progress dialog that is handed back to the caller and passed in again, so repeated calls reuse
 * one dialog instead of stacking new ones.
 */
public class ProgressDialogs {

    public static ProgressDialog show(Activity activity, ProgressDialog dialog, String message,
                                      boolean cancelable) {
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Takes null too, for a dialog that was never shown.
     */
    public static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
