/*
 * Shows a post with its comments, a share button in the toolbar and pull-to-refresh. The post id
 * comes from the PostBean parcelled in the launch intent, and CommentListPresenter loads data for
 * it. The screen stays in its loading state until three PostLoadFinishEvent posts arrive, counted
 * down in pendingLoadCount. Refresh and onNewIntent both reset the counter to three and call
 * changePost. The share dialog is built on the first tap and updated on every tap; any
 * ModifyListEvent closes the screen.
 */
package tv.v51.android.ui.post;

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
import tv.v51.android.ui.share.ShareDialog;
import tv.v51.android.view.CommonLayout;

import unnamed.ModifyListEvent;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 显示帖子详情（包括帖子和评论）
 */
public class PostDetailActivity extends BaseActivity {

    /**
     * ARC is passed as the content kind to both ShareDialog and CommentListPresenter.
     */
    public static final String ARC = "arc";
    public static final String ARC_TYPE = "arcType";
    private static final String EXTRA_TYPE = "type";
    /**
     * The PostBean travels under the key "ecosphere".
     */
    private static final String EXTRA_POST = "ecosphere";

    private CommentListPresenter commentPresenter;
    private int sourceType;

    /**
     * arcType may be null, as startWithoutArcType passes. The new-task flag is added only when the
     * context is not an Activity.
     */
    public static void start(Context context, int sourceType, PostBean post, String arcType) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_POST, post);
        intent.putExtra(EXTRA_TYPE, sourceType);
        intent.putExtra(ARC_TYPE, arcType);
        context.startActivity(intent);
    }

    public static void startWithoutArcType(Context context, int sourceType, PostBean post) {
        start(context, sourceType, post, null);
    }

    /**
     * onCreate replaces this default with getStringExtra, which gives null when the caller passed
     * a null arcType.
     */
    private String arcType = "";

    private ShareDialog shareDialog;

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private String postId = "";

    /**
     * Carries no data; only the number of events received matters.
     */
    public static class PostLoadFinishEvent {

    }

    /**
     * Counts the loads that must finish before content is shown. After the third event the counter
     * reaches 0, the content appears and the refresh spinner stops. Extra events push it below
     * zero, and the <= 0 test then stays true.
     */
    private int pendingLoadCount = 3;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetailLoadFinishEvent(PostLoadFinishEvent event) {
        pendingLoadCount--;
        if (pendingLoadCount <= 0) {
            commonLayout.showContent();
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyListAndFinish(ModifyListEvent modifyListEvent) {
        // Any ModifyListEvent closes this screen; its contents are not checked.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // When no type extra is present, sourceType defaults to 2.
        sourceType = getIntent().getIntExtra(EXTRA_TYPE, 2);
        arcType = getIntent().getStringExtra(ARC_TYPE);
        // The launch intent must carry a PostBean; a null id is stored as an empty string.
        PostBean post = getIntent().getParcelableExtra(EXTRA_POST);
        postId = post.id == null ? "" : post.id;
        titleBar.setTitleRes(R.string.post_detail_theme_post);
        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setRightIconRes(R.drawable.ic_share_grey);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built only once. When sourceType is 1 it gets the extra options
                // and the post and arcType; otherwise it gets the reduced option set.
                if (shareDialog == null) {
                    if (sourceType == 1) {
                        shareDialog = new ShareDialog(ARC, postId, true, true, true, true);
                        shareDialog.setPost(commentPresenter.getPost());
                        shareDialog.setSource(arcType);
                    } else {
                        shareDialog = new ShareDialog(ARC, postId, true, false, false, true);
                    }
                    shareDialog.setShareTitle(commentPresenter.getPostContent());
                    PostBean post = commentPresenter.getPost();
                    if (post != null) {
                        String scheme = post.themid;
                        shareDialog.setShareUrl(String.format(Locale.ENGLISH, "http://www.app.example/Quan/show/id/%s.html", postId));
                        // A post counts as collected only when ifshouarc equals "1". This is read
                        // only when the dialog is first built.
                        shareDialog.setCollected("1".equals(post.ifshouarc));
                    }
                }
                // These setters run on every tap, so the dialog uses the presenter's latest loaded
                // values.
                shareDialog.setShareTitle(commentPresenter.getPostContent());
                shareDialog.setShareUrl(String.format(Locale.ENGLISH, "http://www.app.example/Quan/show/id/%s.html", postId));
                shareDialog.setShareText(commentPresenter.getPostImage());
                shareDialog.setShareImageUrl(commentPresenter.getPostTime());
                shareDialog.show(PostDetailActivity.this);
            }
        });

        // commonLayout and refreshLayout are declared at the bottom of the class and assigned
        // here. The bus handler depends on both.
        commonLayout = ViewFinder.find(this, R.id.common_layout);
        commonLayout.showLoading();

        commentPresenter = new CommentListPresenter(this, ARC, postId, sourceType);

        refreshLayout = ViewFinder.find(this, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (commentPresenter != null) {
                    // The counter is reset before changePost, so the three finish events of the
                    // reload are counted afresh.
                    pendingLoadCount = 3;
                    commentPresenter.changePost(postId);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (commentPresenter != null) {
            // The presenter keeps its own bus registration, which must be released separately.
            commentPresenter.unregisterBus();
        }
        if (shareDialog != null) {
            shareDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls read the new extras. Only the post id is read
        // again; sourceType and arcType keep their values from onCreate.
        setIntent(intent);
        commonLayout.showLoading();
        pendingLoadCount = 3;
        PostBean post = getIntent().getParcelableExtra(EXTRA_POST);
        postId = post.id == null ? "" : post.id;
        commentPresenter.changePost(postId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the share dialog first, whatever the resultCode.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // For request code 101 the screen shows the reward toast and resets the bottom
                // bar; for 200 it reloads the comments.
                case 101:
                    ToastUtils.show(this, getString(R.string.reward_money_successed));
                    commentPresenter.resetBottomBar();
                    break;
                case 200:
                    commentPresenter.refreshComments();
                    break;
                default:
                    break;
            }
        }
    }

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;
}
