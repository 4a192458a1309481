/*
 * Shows a post's like count and state in a TextView and toggles them through OrderApi.
 * updateCountView paints the count and the left drawable from bean.count and bean.ifzan.
 * clickCount checks login against the Context, blocks overlapping requests with the requesting
 * flag, and sends the post id and token. On success the callback takes the count currently shown
 * in the view, adds one, or subtracts one when the notice matches the fixed cancel text (never
 * going below zero), and writes the result to both the bean and the view. Failures clear the flag,
 * re-run the login check for code 400, and show a toast otherwise.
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

public class PostCountPresenter {
    private Context context;

    private boolean requesting;

    private ApiCallback<StringResultBean> callback;

    public PostCountPresenter(Context context) {
        this.context = context;
    }

    public void updateCountView(TextView view, PostBean bean) {
        // A null count shows as "0". Each of the two ifzan states has its own left drawable.
        view.setText(bean.count == null ? "0" : bean.count);
        if ("1".equals(bean.ifzan)) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_post_detail_good, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_good_num, 0, 0, 0);
        }
    }

    public void clickCount(final TextView view, final PostBean bean) {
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
                // The base count is re-read from the view text, replacing the bean's value, so the
                // displayed number is what changes. Example: a view showing "12" with the cancel
                // notice gives "11".
                bean.count = view.getText().toString();
                // Any notice other than the cancel text, including null, is handled as a like
                // added.
                if (!"取消顶成功".equals(result.notice)) {
                    //+1
                    bean.count = String.valueOf(IntUtils.parseInt(bean.count) + 1);
                    view.setText(bean.count);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_post_detail_good, 0, 0, 0);
                    bean.ifzan = "1";
                } else {
                    //-1
                    int c = IntUtils.parseInt(bean.count) - 1;
                    // The count is held at zero, so "0" with the cancel notice stays "0".
                    if (c < 0) {
                        c = 0;
                    }
                    bean.count = String.valueOf(c);
                    view.setText(bean.count);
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
        // A single endpoint serves every post, taking the id followed by the token.
        OrderApi.request("quanding", callback, bean.id, sess);
    }
}
