/*
 * Shows a post's "ding" count and state in a TextView and toggles them through OrderApi.
 * updateDingView paints the count and the left drawable from bean.ding and bean.ifzan. clickDing
 * checks login against the Context, ignores clicks while a request is pending, and sends the post
 * id and token. On success the callback takes the number currently shown in the view, adds one, or
 * subtracts one when the notice matches the fixed cancel text (held at zero), and stores the
 * result in both the bean and the view. Failures clear the flag, re-run the login check for code
 * 400, and toast the message otherwise.
 */
package tv.v51.android.presenter;

import android.content.Context;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.StringResultBean;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class PostDingPresenter {
    private Context context;

    private boolean requesting;

    private ApiCallback<StringResultBean> callback;

    public PostDingPresenter(Context context) {
        this.context = context;
    }

    public void updateDingView(TextView view, final PostBean bean) {
        // A null ding shows as "0". The drawable goes in the left slot, as it does in the
        // callback.
        view.setText(bean.ding == null ? "0" : bean.ding);
        if ("1".equals(bean.ifzan)) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_post_detail_good, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_good_num, 0, 0, 0);
        }
    }

    public void clickDing(final TextView view, final PostBean bean) {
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
                // The view text replaces bean.ding as the base, so the count the user sees is the
                // one that changes. Example: "7" becomes "8" on a like.
                bean.ding = view.getText().toString();
                // Only an exact match with the cancel text lowers the count. Anything else,
                // including null, raises it.
                if (!"取消顶成功".equals(result.notice)) {
                    //+1
                    bean.ding = String.valueOf(IntUtils.parseInt(bean.ding) + 1);
                    view.setText(bean.ding);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_post_detail_good, 0, 0, 0);
                    bean.ifzan = "1";
                } else {
                    //-1
                    int c = IntUtils.parseInt(bean.ding) - 1;
                    // Example: "0" with the cancel notice would give -1, which is held at 0.
                    if (c < 0) {
                        c = 0;
                    }

                    bean.ding = String.valueOf(c);
                    view.setText(bean.ding);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_good_num, 0, 0, 0);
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
        // Takes the post id followed by the session token.
        OrderApi.request("zimeiding", callback, bean.id, sess);
    }
}
