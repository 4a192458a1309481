/*
 * Shows an expert comment's like count ("ding") and state in a TextView, and toggles them through
 * WendaApi. updateDingView paints the count and the left drawable from the bean. clickDing checks
 * login, blocks overlapping requests with the requesting flag, and sends the token and the bean's
 * tid. On success the callback raises or lowers the count depending on the notice text, flips
 * ifzan, and then posts a WendaLikeEvent so other screens can pick up the new count. On failure it
 * clears the flag, re-runs the login check for code 400, and shows a toast for anything else.
 */
package tv.v51.android.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.WendaApi;
import tv.v51.android.model.ExpertCommentBean;
import tv.v51.android.model.StringResultBean;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.WendaLikeEvent;

public class ExpertCommentDingPresenter {
    private Activity activity;

    private boolean requesting;

    private ApiCallback<StringResultBean> callback;

    public ExpertCommentDingPresenter(Activity activity) {
        this.activity = activity;
    }

    public void updateDingView(TextView view, final ExpertCommentBean bean) {
        // A null count shows as "0". The drawable sits in the left slot, as it does in the click
        // callback.
        view.setText(bean.ding == null ? "0" : bean.ding);
        if ("1".equals(bean.ifzan)) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_self_media_good, 0, 0, 0);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_self_media_ungood, 0, 0, 0);
        }
    }

    public void clickDing(final TextView view, final ExpertCommentBean bean) {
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
                // A notice equal to the fixed cancel text lowers the count. Any other notice,
                // including null, raises it.
                if (!"取消顶成功".equals(result.notice)) {
                    //+1
                    bean.ding = String.valueOf(IntUtils.parseInt(bean.ding) + 1);
                    view.setText(bean.ding);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_self_media_good, 0, 0, 0);
                    bean.ifzan = "1";
                } else {
                    //-1
                    int c = IntUtils.parseInt(bean.ding) - 1;
                    // Example: "0" minus one would be -1 and is held at 0.
                    if (c < 0) {
                        c = 0;
                    }
                    bean.ding = String.valueOf(c);
                    view.setText(bean.ding);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_self_media_ungood, 0, 0, 0);
                    bean.ifzan = "0";
                }

                //通知顶数改变
                WendaLikeEvent.postWendaLike(bean.tid, String.valueOf(bean.ding), !bean.ifzan.endsWith("0"));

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
        // The token comes before the tid here, and the request is keyed by tid rather than id.
        WendaApi.request("wending", callback, sess, bean.tid);
    }
}
