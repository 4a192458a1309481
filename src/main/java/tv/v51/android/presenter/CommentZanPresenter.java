/*
 * Shows a comment's like count and like state in a TextView, and toggles that state through the
 * server. updateZanView paints the count and the top drawable from the bean. clickZan checks
 * login, ignores clicks while a request is pending, and sends the bean id and session token to one
 * of two OrderApi endpoints. On success the callback changes the bean and the view together: the
 * count rises unless the response notice matches the fixed cancel text, in which case it falls,
 * never below zero. On failure it clears the pending flag, re-runs the login check for code 400,
 * and shows a toast for anything else.
 */
package tv.v51.android.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.model.CommentBean;
import tv.v51.android.model.StringResultBean;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class CommentZanPresenter {
    private Activity activity;

    /**
     * Set before the request is sent and cleared in both callback methods, so a second click
     * during a pending request is ignored. There is one flag per presenter, so it covers every
     * view this instance serves.
     */
    private boolean requesting;

    private ApiCallback<StringResultBean> callback;

    public CommentZanPresenter(Activity activity) {
        this.activity = activity;
    }

    public void updateZanView(TextView view, final CommentBean bean) {
        // A null count shows as "0". The drawable goes in the top slot, matching what the click
        // callback sets.
        view.setText(bean.count == null ? "0" : bean.count);
        if ("1".equals(bean.ifzan)) {
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_good, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_ungood, 0, 0);
        }
    }

    public void clickZan(final TextView view, final CommentBean bean, String commentType) {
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
                // Only an exact match on the notice means the like was removed. Any other notice,
                // including null, is handled as a like added.
                if (!"取消顶成功".equals(result.notice)) {
                    //+1
                    bean.count = String.valueOf(IntUtils.parseInt(bean.count) + 1);
                    view.setText(bean.count);
                    view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_ecoer_detail_self_media_good, 0, 0);
                    bean.ifzan = "1";
                } else {
                    //-1
                    int c = IntUtils.parseInt(bean.count) - 1;
                    // Example: a count of "0" with a removal gives -1, which is held at 0.
                    if (c < 0) {
                        c = 0;
                    }
                    bean.count = String.valueOf(c);
                    view.setText(bean.count);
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
        // "arc" picks one endpoint and any other value, including null, picks the other. Both
        // calls take the bean id followed by the token.
        if ("arc".equals(commentType)) {
            OrderApi.request("quanpingding", callback, bean.id, sess);
        } else {
            OrderApi.request("zimeipingding", callback, bean.id, sess);
        }
    }
}
