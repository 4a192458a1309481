/*
 * Builds a loading dialog from the dialog_loading layout the first time show() runs and reuses
 * that same Dialog afterwards; the constructor only stores the message and flags. The useDonut
 * flag picks which of the two progress views is visible. Only the donut view takes setProgress
 * values.
 */
package tv.v51.android.lib.cutaudio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.v51.android.lib.cutaudio.R;

public class LoadingDialog {
    private Context context;
    private Dialog dialog;
    private String message;
    private DonutProgress donutProgress;
    private ProgressBar progressBar;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean useDonut = false;
    private boolean cancelable = false;

    public LoadingDialog(Activity context, String message, boolean isUseDonut, boolean cancelable) {
        this.context = context;
        this.message = message;
        this.useDonut = isUseDonut;
        this.cancelable = cancelable;
    }

    /**
     * Inflates the layout, sets the message, keeps references to both progress views and hides the
     * one not chosen by useDonut, then wraps the view in a Dialog styled with LoadingDialog.
     */
    private Dialog createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_progress);
        tvMsg.setText(message);
        donutProgress = (DonutProgress) view.findViewById(R.id.progress);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        if (useDonut) {
            donutProgress.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            donutProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        Dialog dialog = new Dialog(context, R.style.LoadingDialog);
        dialog.setContentView(view);
        // Touches outside never close the dialog; the back key closes it only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        // Copies the window's current attributes and then sets the width and height to the display
        // size in pixels, so the window covers the whole screen.
        android.view.WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        params.width = dm.widthPixels;
        params.height = dm.heightPixels;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    /**
     * donutProgress is assigned only inside createDialog, so this must be called after the first
     * show().
     */
    public void setProgress(int value) {
        donutProgress.setProgress(value);
    }

    /**
     * The dialog is created lazily on the first call and reused after that; calling show() while
     * the dialog is already showing does nothing.
     */
    public void show() {
        if (dialog == null) {
            dialog = createDialog();
            // The listener is attached only when the dialog is created, so setDismissListener must
            // be called before the first show() to take effect.
            dialog.setOnDismissListener(dismissListener);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Safe to call before show() or twice, because it checks for null and for isShowing first.
     */
    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
