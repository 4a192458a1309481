/*
 * Shows a pull-to-refresh list of posts fetched page by page from the "activelist" API. The
 * listPresenter field drives loading: onCreate hands it the CommonLayout, RecyclerView and
 * adapter, and it calls onLoadMore for each page. A swipe calls resetState, and both the success
 * and the failure callbacks stop the refresh spinner. Tapping a row opens that post in
 * MediaDetailActivity.
 */
package tv.v51.android.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class ActionAreaActivity extends BaseActivity {
    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();
    private ActionListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK only when the caller is not an Activity, because Android needs
     * that flag to start an activity from a non-Activity context.
     */
    public static void start(Context packageContext) {
        Intent intent = new Intent(packageContext, ActionAreaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(packageContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        packageContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitleRes(R.string.main_home_action_center);
        titleBar.setToolbarBackgroundColor(Color.WHITE);
        titleBar.setLeftIconRes(R.drawable.ic_back);

        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView listView = ViewFinder.find(this, R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before listPresenter.load so the presenter gets the same instance
        // the RecyclerView shows.
        adapter = new ActionListAdapter(this);
        listView.setAdapter(adapter);
        refreshLayout = ViewFinder.find(this, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe only resets the presenter; the spinner stays on until onSuccess or
                // onFailure turns it off.
                listPresenter.resetState();
            }
        });
        // listPresenter is a field initializer, so it already exists here even though it is
        // declared further down.
        listPresenter.load(commonLayout, listView, adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any page request still in flight so its callback does not touch views after the
        // activity is gone.
        listPresenter.cancelLoad();
    }

    /**
     * pageIndex and pageSize come from ListPresenter, which moves them between calls to
     * onLoadMore.
     */
    private ListPresenter<PostBean> listPresenter = new ListPresenter<PostBean>() {
        @Override
        public void onLoadMore() {
            String token = UserSession.getInstance().getToken(ActionAreaActivity.this);

            ZimeitiApi.ActionListParams params = new ZimeitiApi.ActionListParams();
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(pageSize);
            params.needcut = "1";
            // The token is sent only when the session has a non-empty one, so a request with no
            // user carries no token at all.
            if (!StringUtils.isEmpty(token)) {
                params.token = token;
            }


            ZimeitiApi.request("activelist", this, params);
        }

        @Override
        public void onSuccess(List<PostBean> response) {
            super.onSuccess(response);
            // Stops the spinner after every page, including pages loaded by scrolling and not by a
            // swipe.
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(ApiError apiError) {
            super.onFailure(apiError);
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_action_area;
    }

    private class ActionListAdapter extends BaseRecyclerAdapter<PostBean> {
        /**
         * Holds the activity that built this adapter; the row click listener uses it to start
         * MediaDetailActivity.
         */
        Context context;

        public ActionListAdapter(Context context) {
            super(context, R.layout.item_activity_action_list);
            this.context = context;
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean post, int position) {
            // The image URL is the base URL followed directly by fenpic turned into a string, with
            // no separator added here.
            final String avatar = ImageUrlBuilder.getBaseUrl() + IntUtils.toStringValue(post.fenpic);
            final String title = post.title;
            ImageView actionIv = holder.getView(R.id.iv_action_list);
            TextView nameTv = holder.getView(R.id.action_title);

            nameTv.setText(title);
            ImageLoader.getInstance().loadImage(actionIv, avatar);

            // Each bind sets a new click listener on the row root, so a recycled row always opens
            // the post it currently shows.
            holder.getView(R.id.rl_Ecosphere_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaDetailActivity.start(context, 0, post, post.id);
                }
            });

        }
    }
}
