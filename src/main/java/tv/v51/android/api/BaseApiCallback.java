/*
 * Base API callback bound to an activity: showProgress opens a dialog with the stored message, and
 * both onSuccess and onFailure dismiss it, with failures also shown through ErrorToaster and
 * logged.
 */
package tv.v51.android.api;

import android.app.Activity;
import android.app.ProgressDialog;

import unnamed.ApiError;
import unnamed.ProgressDialogs;

import wxc.android.logwriter.L;

public abstract class BaseApiCallback<T> implements ApiCallback<T> {

    protected Activity activity;
    protected ProgressDialog progressDialog;
    private String progressMessage;

    /**
     * The activity resolves the string resource here, so it must be non-null.
     */
    public BaseApiCallback(Activity activity, int progressMeesage) {
        this(activity, activity.getString(progressMeesage));
    }

    public BaseApiCallback(Activity activity, String progressMeesage) {
        this.activity = activity;
        this.progressMessage = progressMeesage;
    }

    public void showProgress() {
        // The returned dialog is stored so the result callbacks can dismiss it, and subclasses
        // that override them must call super to keep that dismissal.
        progressDialog = ProgressDialogs.show(activity, progressDialog, progressMessage, true);
    }

    @Override
    public void onSuccess(T data) {
        ProgressDialogs.dismiss(progressDialog);
    }

    @Override
    public void onFailure(ApiError error) {
        ProgressDialogs.dismiss(progressDialog);
        ErrorToaster.showError(activity, error);
        L.e("error is ---------------> " + error.message);
    }
}
