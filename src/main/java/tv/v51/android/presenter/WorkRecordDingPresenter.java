/*
 * Shows a work record's "ding" count and state in a TextView and toggles them through OrderApi,
 * using a plain Context for the login check and toasts. updateDingView paints the count and the
 * top drawable from bean.ding and bean.ifzan. clickDing checks login, ignores clicks while a
 * request is pending, and sends the record id and token. On success the callback takes the number
 * shown in the view, adds one, or subtracts one when the notice matches the fixed cancel text
 * (held at zero), then updates the bean, the text, the drawable and ifzan together. Failures clear
 * the flag, re-run the login check for code 400, and toast the message otherwise.
 */
package tv.v51.android.presenter;

import android.content.Context;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.WorkRecordBean;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class WorkRecordDingPresenter {
    private Context context;

    private boolean requesting;

    private ApiCallback<StringResultBean> callback;

    public WorkRecordDingPresenter(Context context) {
        this.context = context;
    }

    public void updateDingView(TextView view, final WorkRecordBean bean) {
        // A null ding shows as "0". The drawable sits in the top slot, as it does in the click
        // callback.
        view.setText(bean.ding == null ? "0" : bean.ding);

        if ("1".equals(bean.ifzan)) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_good, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_ungood, 0, 0);
        }
    }

    public void clickDing(final TextView view, final WorkRecordBean bean) {
        if (!UserSession.requireLogin(context)) {
            return;
        }

        if (requesting) {
            return;
        }
        requesting = true;

        callback = new ApiCallback<StringResultBean>() {
            @Override
            public void onSuccess(StringResultBean result) {
                // The displayed text replaces bean.ding as the base count. Example: "9" becomes
                // "10" on a like.
                bean.ding = view.getText().toString();

                // Any notice other than the exact cancel text, including null, is handled as a
                // like added.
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
                    view.setText(bean.ding);
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_ungood, 0, 0);
                    bean.ifzan = "0";
                }
                requesting = false;
            }

            @Override
            public void onFailure(ApiError error) {
                requesting = false;
                if (error.code == 400) {
                    UserSession.requireLogin(context);
                } else {
                    ToastUtils.show(context, error.message);
                }
            }
        };
        String sess = UserSession.getInstance().getToken(context);
        // Takes the record id followed by the session token.
        OrderApi.request("zimeiding", callback, bean.id, sess);
    }
}
