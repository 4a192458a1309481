/*
 * Shows the detail list of a media-account post or group post, with pull-to-refresh and a share
 * button in the toolbar. start() puts the type, post id and article type into the intent.
 * initViews reads them back and gives the id and type to a CommentListPresenter, which does the
 * loading. The page stays in its loading state until three PostLoadFinishEvent posts arrive over
 * EventBus, counted down in requestCount. onNewIntent and a pull-to-refresh reset that count to 3
 * and ask the presenter for the post again. The EventBus registration made in onCreate is removed
 * in onDestroy.
 */
package tv.v51.android.ui.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.torrorio.android.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.CommentListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.share.ShareDialog;
import tv.v51.android.view.CommonLayout;

import unnamed.ModifyListEvent;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * 媒体号内容或群组的详情列表
 */

public class MediaDetailActivity extends BaseActivity {

    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_POST = "post";
    private static final String EXTRA_ID = "id";

    private static final String EXTRA_ARC_TYPE = "arcType";
    /**
     * Public value for the group type. Inside this class the same literal "qun" is passed directly
     * to CommentListPresenter and ShareDialog.
     */
    public static final String QUN_TYPE = "qun"; //群组类型

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;
    private ShareDialog shareDialog;
    /**
     * Read from the int extra, with 0 when it is absent. Only the value 1 builds the share dialog
     * with all four flags set and with the post and source attached.
     */
    private int mediaType;
    private CommentListPresenter commentPresenter;

    @InjectView
    private ToolbarPage titleBarPresenter = new ToolbarPage();


    /**
     * Starts empty. It is replaced by the id extra in initViews and again in onNewIntent, and it
     * becomes null if the intent carries no id.
     */
    private String postId = "";
    private String arcType = ""; //文章类型
    /**
     * 剩余未完成的请求次数，全部请求完成后才显示页面
     */
    private int requestCount = 3;

    /**
     * Passes a null arcType, so for type 1 the share dialog's source is set to null.
     */
    public static void start(Context context, int type, PostBean postBean, String id) {
        start(context, type, postBean, id, null);
    }

    public static void start(Context context, int type, PostBean postBean, String id, String arcType) {
        Intent intent = new Intent(context, MediaDetailActivity.class);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as an Application or Service.
        if (!(context instanceof Activity)) { //如果不是Activity启动需要配置以下
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_POST, postBean);
        intent.putExtra(EXTRA_ID, id);

        intent.putExtra(EXTRA_ARC_TYPE,arcType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before initViews, so the activity is already subscribed when the
        // presenter that produces the load-finish events is created.
        EventBus.getDefault().register(this);
        this.initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent() calls below read the new extras. Only the
        // post id is read again; mediaType and arcType keep their values from the first launch.
        setIntent(intent);
        commonLayout.showLoading();
        // The new post again needs three load-finish events before its content is shown.
        requestCount = 3;
        postId = getIntent().getStringExtra(EXTRA_ID);
        commentPresenter.changePost(postId);
    }

    private void initViews() {
        commonLayout = ViewFinder.findView(this, R.id.common_layout);
        commonLayout.showLoading();
        refreshLayout = ViewFinder.findView(this, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The presenter is only created later in initViews, so a refresh that fires before
                // then does nothing.
                if (commentPresenter != null) {
                    requestCount = 3;
                    commentPresenter.changePost(postId);

                }
            }
        });
        mediaType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        postId = getIntent().getStringExtra(EXTRA_ID);
        arcType = getIntent().getStringExtra(EXTRA_ARC_TYPE);
        commentPresenter = new CommentListPresenter(this, "qun", postId, mediaType);
        titleBarPresenter.setTitleRes(R.string.media_detail);
        titleBarPresenter.setLeftIconRes(R.drawable.ic_back);
        titleBarPresenter.setRightIconRes(R.drawable.ic_share_grey);
        titleBarPresenter.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the first tap and then reused. Its collected state is set
                // only at that moment, while title, text and image are refreshed from the
                // presenter on every tap.
                if (shareDialog == null) {
                    if (MediaDetailActivity.this.mediaType == 1) {
                        shareDialog = new ShareDialog("qun", postId, true, true, true, true);
                        shareDialog.setPost(commentPresenter.getPost());
                        shareDialog.setSource(arcType);
                    } else {
                        shareDialog = new ShareDialog("qun", postId, true, false, false, true);
                    }
                    PostBean postBean = commentPresenter.getPost();
                    if (postBean != null) {
                        // The string "1" in ifshouarc marks the post as already collected.
                        shareDialog.setCollected("1".equals(postBean.ifshouarc));
                    }
                }
                shareDialog.setShareTitle(commentPresenter.getPostContent());
                shareDialog.setShareUrl(String.format(
                        Locale.ENGLISH,
                        "http://www.shop.example/Weishang/weishangarticle/id/%s.html",
                        postId));

                shareDialog.setShareText(commentPresenter.getPostImage());
                shareDialog.setShareImageUrl(commentPresenter.getPostTime());
                shareDialog.show(MediaDetailActivity.this);
            }
        });
    }




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share dialog gets every result, whatever its request code, before the codes below
        // are checked.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Codes are only acted on when the result is RESULT_OK: 101 shows the reward toast
                // and resets the bottom bar, and 200 reloads the comment list.
                case 101:
                    ToastUtils.show(this, getString(R.string.reward_money_successed));
                    commentPresenter.resetBottomBar();
                    break;
                case 200:
                    commentPresenter.refreshComments();// 评论刷新评论列表
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (commentPresenter != null) {
            // The presenter keeps its own bus registration, separate from this activity's, and it
            // must be released here as well.
            commentPresenter.unregisterBus();
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commentPresenter != null) {
            commentPresenter.clearHeader();
        }
    }

    /**
     * Any ModifyListEvent closes this page, whatever the event holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyListAndFinish(ModifyListEvent event) {
        finish();
    }

    /**
     * 每完成一个请求计数减一，全部完成后显示内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetailLoadFinishEvent(PostDetailActivity.PostLoadFinishEvent event){
        // Example: requestCount starts at 3 and reaches 0 on the third event, which shows the
        // content and stops the refresh spinner. Events after that take it below zero and change
        // nothing on screen until the next reset.
        requestCount --;
        L.e("onPostDetailLoadFinishEvent mRequestCount is ："+requestCount);

        if(requestCount == 0){ //所有请求都执行完成,则调用layout的成功方法
            commonLayout.showContent();
            L.e("onPostDetailLoadFinishEvent 条件成立显示内容");
            refreshLayout.setRefreshing(false);
        }
    }
}
