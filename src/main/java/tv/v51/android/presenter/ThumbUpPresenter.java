/*
 * Toggles a like on a post and keeps the shown count in step. likeCircle and likeSelf send
 * different requests but share one flow. A loading flag blocks overlapping taps, and
 * createCallback builds a fresh handler bound to the given views. On success the locally held
 * likeCount moves by one, the views are redrawn and like events are posted; the count is kept
 * here, not read from the reply.
 */
package tv.v51.android.presenter;

import android.content.Context;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.model.StringResultBean;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.PostLikeEvent;
import unnamed.PostUpdateEvent;
import unnamed.ToastUtils;
import unnamed.UserSession;

/**
 * Description:对点赞相关的一些UI需求的封装
 */
public class ThumbUpPresenter {

    private ApiCallback<StringResultBean> callback;
    private String postId;
    /**
     * Set when a request starts and cleared in both callback paths; while it is true, further like
     * calls return at once.
     */
    private boolean loading;

    /**
     * Starts from the constructor value and is rewritten after each successful toggle, so the
     * count follows successive toggles on this instance.
     */
    private String likeCount;

    public ThumbUpPresenter(String likeCount) {
        this.likeCount = likeCount;
    }

    private void createCallback(final Context context, final TextView likeView, final TextView circleView) {
        callback = new ApiCallback<StringResultBean>() {

            @Override
            public void onSuccess(StringResultBean result) {
                int likeNum;
                boolean liked;
                // The reply's notice decides the direction: a match with this literal means the
                // like was withdrawn. Example: likeCount "5" gives 4 on a match and 6 otherwise;
                // "0" on a match gives -1, clamped to 0.
                if ("取消顶成功".equals(result.notice)) {
                    likeNum = IntUtils.parseInt(likeCount) - 1;
                    likeNum = likeNum < 0 ? 0 : likeNum;
                    likeCount = String.valueOf(likeNum);
                    liked = false;
                } else {
                    likeNum = IntUtils.parseInt(likeCount) + 1;
                    likeCount = String.valueOf(likeNum);
                    liked = true;
                }

                updateLikeViews(context, likeView, circleView, liked);

                loading = false;
                // Event type 1 marks a circle like and 2 a self like, told apart by whether
                // circleView is null.
                PostLikeEvent.postLike(circleView == null ? 2 : 1, postId, String.valueOf(likeNum), liked);

                //自美点赞时额外发布一个更新事件
                if (circleView == null) {
                    PostUpdateEvent.postLike(postId,String.valueOf(likeNum),liked);
                }
            }

            @Override
            public void onFailure(ApiError error) {
                loading = false;
                // Code 400 sends the user to login; any other error shows the server's message.
                if (error.code == 400) {
                    UserSession.requireLogin(context);
                } else {
                    ToastUtils.showToast(context, error.message);
                }
            }
        };
    }

    /**
     * Draws from the stored likeCount, so it can also render the starting state before any
     * request.
     */
    public void updateLikeViews(Context context, TextView likeView, TextView circleView, boolean liked) {
        likeView.setText(likeCount);
        if (liked) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_post_detail_good, 0, 0, 0);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_good_num, 0, 0, 0);
        }
        // circleView is optional; likeSelf passes null and only likeView is updated.
        if (circleView != null) {
            circleView.setText(context.getString(R.string.post_detail_like_num, likeCount));
            if (liked) {
                circleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_post_detail_good, 0, 0, 0);
            } else {
                circleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_good_num, 0, 0, 0);
            }
        }
    }

    //顶圈
    public void likeCircle(Context context, String postId, TextView likeView, TextView circleView) {
        if (loading) {
            return;
        }
        loading = true;
        this.postId = postId;

        createCallback(context, likeView, circleView);

        String token = UserSession.getInstance().getToken(context);
        OrderApi.request("quanding", callback, postId, token);
    }


    //自己点赞
    public void likeSelf(Context context, String postId, TextView likeView) {
        if (loading) {
            return;
        }
        loading = true;
        this.postId = postId;

        createCallback(context, likeView, null);

        String token = UserSession.getInstance().getToken(context);
        OrderApi.request("zimeiding", callback, postId, token);
    }


}
