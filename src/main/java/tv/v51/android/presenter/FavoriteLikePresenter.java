/*
 * Toggles whether a product is followed, tracking the state in bean.like, where "3" shows the like
 * drawable and "2" the unlike drawable. updateLikeView normalizes the bean to one of those two
 * values and paints the left drawable to match. clickLike checks login, blocks overlapping
 * requests, and sends the current like value with the product id. On success it flips the value
 * and the drawable, and when the product becomes "2" it posts a PostSelection event carrying the
 * id on the default EventBus. Failures clear the flag, re-run the login check for code 400, and
 * show a toast for anything else.
 */
package tv.v51.android.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.model.FavoriteProductBean;
import tv.v51.android.model.StringResultBean;

import unnamed.ApiError;
import unnamed.PostSelection;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class FavoriteLikePresenter {
    private Activity activity;

    private boolean requesting;

    private ApiCallback<StringResultBean> callback;

    public FavoriteLikePresenter(Activity activity) {
        this.activity = activity;
    }

    public void updateLikeView(TextView view, FavoriteProductBean bean) {
        // Null, "1" and "3" all count as liked. The result is written back to the bean, so later
        // clicks send only "2" or "3".
        if (bean.like == null || "1".equals(bean.like) || "3".equals(bean.like)) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_like, 0, 0, 0);
            bean.like = "3";
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_unlike, 0, 0, 0);
            bean.like = "2";
        }
    }

    public void clickLike(final TextView view, final FavoriteProductBean bean) {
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
                // The response body is not read. The toggle follows bean.like as it stood when the
                // callback runs.
                if ("2".equals(bean.like)) {
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_like, 0, 0, 0);
                    bean.like = "3";
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_unlike, 0, 0, 0);
                    bean.like = "2";

                    // This event is posted only on the change to "2", telling subscribers which
                    // product id to drop.
                    PostSelection selection = new PostSelection();
                    selection.postId = bean.id;
                    EventBus.getDefault().post(selection);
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

        // The pre-toggle value is sent. For example, "3" goes out for a liked product and success
        // then sets "2". If updateLikeView has not run, whatever raw value the bean holds is sent
        // instead.
        IndexApi.request("guanzhupro", callback, sess, bean.like, bean.id);
    }
}
