/*
 * Invitation screen: it loads the offer from the "gethuourl" request and lets the user share it to
 * one of five targets. On success the response fills the image, title, points and description
 * views and replaces the share fields. Until then the fields keep their initial values. Each share
 * button calls shareTo with its target, and ShareListener turns the outcome into toasts and log
 * lines.
 */
package tv.v51.android.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.InvateFriendsBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.mine.InviteRulesActivity;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.ShareMedia;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class FriendInvitationActivity extends BaseActivity implements View.OnClickListener {
    public static String defaultShareTitle = "";
    public static String defaultShareContent = "";

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    /**
     * These four fields are what shareTo sends; they keep these starting values until the invite
     * request succeeds.
     */
    private String shareTitle = "示例";
    private String shareContent = "示例";
    private String shareUrl = "http://www.demo-share.example";
    private String sharePicUrl = "";

    /**
     * Kept as a field so the callback object created in onCreate stays referenced by the activity
     * while the request runs.
     */
    private BaseApiCallback<InvateFriendsBean> inviteRequest;

    public static void start(Context context) {
        Intent intent = new Intent(context, FriendInvitationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitleRes(R.string.common_friend_invitation_title);
        titleBar.setToolbarBackgroundColor(Color.WHITE);
        titleBar.setLeftIconRes(R.drawable.ic_back);

        final ImageView imageView = ViewFinder.find(this, R.id.invate_img);
        final TextView titleView = ViewFinder.find(this, R.id.invate_title);
        final TextView pointsView = ViewFinder.find(this, R.id.invate_back);
        final TextView contentView = ViewFinder.find(this, R.id.invate_des);

        ViewFinder.find(this, R.id.tv_share_wechat_friend).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_share_wechat_timeline).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_share_weibo).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_share_qq_friend).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_share_qq_zone).setOnClickListener(this);
        ViewFinder.find(this, R.id.rule).setOnClickListener(this);

        // The callback captures the four view locals, which are final so the anonymous class can
        // use them.
        inviteRequest = new BaseApiCallback<InvateFriendsBean>(this, R.string.common_loading) {
            @Override
            public void onSuccess(InvateFriendsBean invateFriendsBean) {
                super.onSuccess(invateFriendsBean);
                // A null response leaves both the views and the share fields as they were.
                if (invateFriendsBean != null) {
                    ImageLoader.getInstance().loadImage(imageView, invateFriendsBean.mainpic);
                    titleView.setText(invateFriendsBean.title);
                    // Shows the jifen value followed by a fixed suffix.
                    pointsView.setText(invateFriendsBean.jifen + "积分");
                    contentView.setText(invateFriendsBean.content);
                    shareTitle = invateFriendsBean.title;
                    shareContent = invateFriendsBean.content;
                    // From here on, shares use the server's URL and picture in place of the
                    // defaults.
                    shareUrl = invateFriendsBean.url;
                    sharePicUrl = invateFriendsBean.pic;
                }
            }

            @Override
            public void onFailure(ApiError apiError) {
                super.onFailure(apiError);
            }
        };

        String userId = UserSession.getInstance().getUserId(FriendInvitationActivity.this);
        // The request is keyed by the session's user id and reports back through inviteRequest.
        CommonApi.request("gethuourl", inviteRequest, userId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_invitation;
    }

    @Override
    public void onClick(View v) {
        // Each share button maps to one ShareMedia value; the rule view opens InviteRulesActivity
        // instead of sharing.
        switch (v.getId()) {
            case R.id.rule:
                InviteRulesActivity.start(this);
                break;
            case R.id.tv_share_wechat_friend:
                shareTo(ShareMedia.WEIXIN);
                break;
            case R.id.tv_share_wechat_timeline:
                shareTo(ShareMedia.WEIXIN_CIRCLE);
                break;
            case R.id.tv_share_weibo:
                shareTo(ShareMedia.SINA);
                break;
            case R.id.tv_share_qq_friend:
                shareTo(ShareMedia.QQ);
                break;
            case R.id.tv_share_qq_zone:
                shareTo(ShareMedia.QZONE);
                break;
            default:
        }
    }

    private void shareTo(ShareMedia media) {
        // Only the SINA target cuts the text to 140 characters. The cut is stored back into
        // shareContent, so later shares to any target in this activity also use the shortened
        // text.
        if (ShareMedia.SINA == media && shareContent.length() > 140) {
            shareContent = shareContent.substring(0, 140);
        }

        // shareUrl, shareTitle, the picture URL built from sharePicUrl, and shareContent all go
        // into the object given to withMedia.
        UMWeb linkMedia = new UMWeb(shareUrl);
        linkMedia.setTitle(shareTitle);
        linkMedia.setThumb(new UMImage(FriendInvitationActivity.this, ImageUrlBuilder.build(sharePicUrl)));
        linkMedia.setDescription(shareContent);
        // ShareAction is started from this activity, and ShareListener reports the result back to
        // it.
        new ShareAction(this).setPlatform(media).withMedia(linkMedia).setCallback(new ShareListener()).share();
    }

    /**
     * Sends a "share" request with the session token, title and content. No callback is passed, so
     * this method gets no result back.
     */
    public static void shareInvite(Context mContext, String shareTitle, String shareContent) {
        String token = UserSession.getInstance().getToken(mContext);
        SearchApi.request("share", null, token, shareTitle, shareContent);
    }

    private class ShareListener implements UMShareListener {
        @Override
        public void onStart(ShareMedia shareMedia) {

        }

        @Override
        public void onResult(ShareMedia shareMedia) {
            ToastUtils.showToast(FriendInvitationActivity.this, R.string.share_success);
            L.e("shareMedia  -----------------> " + shareMedia.toString());
        }

        /**
         * Errors are only logged; unlike success and cancel, the user sees no toast.
         */
        @Override
        public void onError(ShareMedia shareMedia, Throwable throwable) {
            L.e("onError: " + throwable.getMessage());
        }

        @Override
        public void onCancel(ShareMedia shareMedia) {
            ToastUtils.showToast(FriendInvitationActivity.this, R.string.share_cancel);
            L.e("onCancel");
        }
    }
}
