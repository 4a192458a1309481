/*
 * Shows and toggles a product's follow state with its hot count, storing the state in bean.like as
 * "3" for the like drawable or "2" for the unlike drawable. updateLikeView only sets the left
 * drawable and normalizes like; it never writes the text. clickLike checks login, blocks
 * overlapping requests, and sends the current like value with the id. On success the callback uses
 * the view's text as the hot count, adding one when like was "2" and otherwise subtracting one
 * (held at zero), and then flips like. Failures clear the flag, re-run the login check for code
 * 400, and show a toast otherwise.
 */
package tv.v51.android.presenter;

import android.app.Activity;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.StringResultBean;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;

public class ProductLikePresenter {
    private Activity activity;

    private boolean requesting;

    private ApiCallback<StringResultBean> callback;

    public ProductLikePresenter(Activity activity) {
        this.activity = activity;
    }

    public void updateLikeView(TextView view, ProductBean bean) {
        // The product is liked if either like or ifzan is "1" or "3". A null in both fields is
        // treated as unliked.
        if ("1".equals(bean.like) || "3".equals(bean.like) ||
                "1".equals(bean.ifzan) || "3".equals(bean.ifzan)) {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_like, 0, 0, 0);
            bean.like = "3";
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_unlike, 0, 0, 0);
            bean.like = "2";
        }
    }

    public void clickLike(final TextView view, final ProductBean bean) {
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
                // The hot count is taken from the view text, which this class never sets, so the
                // caller must have put the count in the view.
                bean.hot = view.getText().toString();
                // The response is not read. The direction follows like as it stood before the
                // toggle.
                if ("2".equals(bean.like)) {
                    //+1
                    bean.hot = String.valueOf(IntUtils.parseInt(bean.hot) + 1);
                    view.setText(bean.hot);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_like, 0, 0, 0);
                    bean.like = "3";
                } else {
                    //-1
                    int c = IntUtils.parseInt(bean.hot) - 1;
                    // Example: a shown "0" on an unlike gives -1, which is held at 0.
                    if (c < 0) {
                        c = 0;
                    }
                    bean.hot = String.valueOf(c);
                    view.setText(bean.hot);
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_shop_unlike, 0, 0, 0);
                    bean.like = "2";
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

        // Sends the pre-toggle like value: "2" when liking, "3" when unliking, provided
        // updateLikeView normalized the bean first.
        IndexApi.request("guanzhupro", callback, sess, bean.like, bean.id);
    }
}
