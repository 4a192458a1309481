/*
 * Shows a training-dynamic entry's "ding" count and state in a TextView and toggles them through
 * OrderApi. updateDingView paints the count and the top drawable from bean.ding and bean.ifzan.
 * clickDing checks login, blocks overlapping requests with the requesting flag, and sends the
 * entry id and token. On success the callback takes the count shown in the view, adds one, or
 * subtracts one when the notice matches the fixed cancel text (never below zero), and writes the
 * result to both the bean and the view with the matching drawable and ifzan value. Failures clear
 * the flag, re-run the login check for code 400, and show a toast otherwise.
 */
package tv.v51.android.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.TrainingDynamicBean;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class TrainingDynamicDingPresenter {
    private Activity activity;

    private boolean requesting;

    private ApiCallback<StringResultBean> callback;

    public TrainingDynamicDingPresenter(Activity activity) {
        this.activity = activity;
    }

    public void updateDingView(TextView view, final TrainingDynamicBean.ListBean bean) {
        // A null ding shows as "0". The drawable uses the top slot, matching what the callback
        // sets.
        view.setText(bean.ding == null ? "0" : bean.ding);
        if ("1".equals(bean.ifzan)) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_good, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_ungood, 0, 0);
        }
    }

    public void clickDing(final TextView view, final TrainingDynamicBean.ListBean bean) {
        if (!UserSession.requireLogin(activity)) {
            return;
        }

        if (requesting) {
            return;
        }
        requesting = true;

        callback = new ApiCallback<StringResultBean>() {
            @Override
            public void onSuccess(StringResultBean result) {
                // The view text becomes the base count, overriding bean.ding. Example: "3" becomes
                // "4" on a like.
                bean.ding = view.getText().toString();
                // Only a notice equal to the cancel text lowers the count. Any other notice,
                // including null, raises it.
                if (!"取消顶成功".equals(result.notice)) {
                    //+1
                    bean.ding = String.valueOf(IntUtils.parseInt(bean.ding) + 1);
                    view.setText(bean.ding);
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_good, 0, 0);
                    bean.ifzan = "1";
                } else {
                    //-1
                    int c = IntUtils.parseInt(bean.ding) - 1;
                    // Example: a shown "0" with the cancel notice gives -1, which is held at 0.
                    if (c < 0) {
                        c = 0;
                    }
                    bean.ding = String.valueOf(c);
                    view.setText(bean.ding );
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_ungood, 0, 0);
                    bean.ifzan = "0";
                }
                requesting = false;
            }

            @Override
            public void onFailure(ApiError error) {
                requesting = false;
                if (error.code == 400) {
                    UserSession.requireLogin(activity);
                } else {
                    ToastUtils.show(activity, error.message);
                }
            }
        };
        String sess = UserSession.getInstance().getToken(activity);
        // Takes the entry id followed by the session token.
        OrderApi.request("zimeiding", callback, bean.id, sess);
    }
}
