/*
 * Shows a paged, pull-to-refresh list of question items from the "measked" endpoint, requested
 * with the current user's id and session token. A ListPresenter loads pages of ten
 * ExpertCommentBean items and an AskHeaderHelper is refreshed alongside it. After every page
 * result, success or failure, the presenter posts an AskLoadedEvent, and the activity counts these
 * down from two before showing content and stopping the spinner. WendaLikeEvent posts are handed,
 * with this adapter, to a static handler. Tapping any row records its position and opens
 * QaDetailActivity for the item's touserid.
 */
package tv.v51.android.ui.Qa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CommentBean;
import tv.v51.android.model.ExpertCommentBean;
import tv.v51.android.presenter.ExpertCommentDingPresenter;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ApiError;
import unnamed.AskHeaderHelper;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.WendaLikeEvent;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class QaAskListActivity extends BaseActivity {
    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AskAdapter adapter;
    private AskHeaderHelper askLoader;

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    // Loads still running before the refresh indicator is stopped
    private int pendingCount = 2;

    /**
     * Page size 10 is used by both the presenter and the request. The event is posted after the
     * presenter's own handling on both success and failure, so a failed page still counts toward
     * pendingCount.
     */
    private ListPresenter<ExpertCommentBean> listPresenter = new ListPresenter<ExpertCommentBean>(10) {
        @Override
        public void onLoadMore() {
            // Sends the session token after the user id, then the page index and the page size as
            // strings.
            WendaApi.request("measked", this,
                    UserSession.getInstance().getUserId(QaAskListActivity.this),
                    UserSession.getInstance().getToken(QaAskListActivity.this),
                    String.valueOf(pageIndex), String.valueOf(10));
        }

        @Override
        public void onSuccess(List<ExpertCommentBean> data) {
            super.onSuccess(data);
            EventBus.getDefault().post(new AskLoadedEvent());
        }

        @Override
        public void onFailure(ApiError e) {
            super.onFailure(e);
            EventBus.getDefault().post(new AskLoadedEvent());
        }
    };

    /**
     * Data-free marker; each post decrements pendingCount in onAskLoadFinishEvent.
     */
    public static class AskLoadedEvent {

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, QaAskListActivity.class);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context; an Activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load starts in initViews, so its finish events and any
        // WendaLikeEvent reach this activity.
        EventBus.getDefault().register(this);
        initViews(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        // Shares the answer-list layout, so the view ids found in initViews must exist in
        // activity_answer_list.
        return R.layout.activity_answer_list;
    }

    /**
     * Shows the loading view, re-arms the counter for two finish events, then refreshes the header
     * helper and resets the list presenter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        commonLayout.showLoading();
        pendingCount = 2;
        askLoader.refresh();
        listPresenter.resetState();
    }
    
    private void initViews(Bundle savedInstanceState) {
        commonLayout = ViewFinder.find(this, R.id.common_layout);
        recyclerView = ViewFinder.find(this, R.id.elv_comment);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AskAdapter(this);
        recyclerView.setAdapter(adapter);


        refreshLayout = ViewFinder.find(this, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as onNewIntent without showing the loading view; the spinner stops in
                // onAskLoadFinishEvent at zero.
                pendingCount = 2;
                askLoader.refresh();
                listPresenter.resetState();

            }
        });

        titleBar.setTitle(getString(R.string.ask_title));
        titleBar.setLeftIconRes(R.drawable.ic_back);

        // askLoader is assigned only here, after the refresh listener is set. The listener and
        // onNewIntent dereference it, so they must not run before initViews completes.
        askLoader = new AskHeaderHelper(this);
        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Binds each ExpertCommentBean into an item_activity_answer_list row; likePresenter is built
     * once per adapter and contentPresenter is replaced on every bind.
     */
    private class AskAdapter extends BaseRecyclerAdapter<ExpertCommentBean> {

        private SectionViewBinder contentPresenter;
        private ExpertCommentDingPresenter likePresenter;
        private CommentBean currentComment;

        private TextView titleText;

        public AskAdapter(Activity context) {
            super(context, R.layout.item_activity_answer_list);
            likePresenter = new ExpertCommentDingPresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ExpertCommentBean data, final int position) {
            CircularImageView civHead = holder.getView(R.id.civ_media_att_item_head);
            TextView userName = holder.getView(R.id.tv_media_att_item_title);
            ImageView ivVip = holder.getView(R.id.iv_media_popular_vip);
            ImageView status = holder.getView(R.id.status);
            TextView tvCost = holder.getView(R.id.tv_expert_ask_cost);
            TextView mZanNum = holder.getView(R.id.tv_media_att_item_zan_num);
            TextView reply = holder.getView(R.id.tv_media_att_item_msg_num);
            TextView mTime = holder.getView(R.id.tv_media_att_item_time);

            // A null ifzhuan counts as "0". Only "1" and "2" show a badge, and any other value
            // hides it explicitly so recycled rows don't keep an old badge.
            String zhuan = data.ifzhuan == null ? "0" : data.ifzhuan;
            if ("1".equals(zhuan)) {
                ivVip.setVisibility(View.VISIBLE);
                ivVip.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(zhuan)) {
                ivVip.setVisibility(View.VISIBLE);
                ivVip.setImageResource(R.drawable.vip_zhuan_2);
            } else if("3".equals(zhuan)){
                ivVip.setVisibility(View.GONE);
            } else {
                ivVip.setVisibility(View.GONE);
            }

            // A null ifhui counts as "0". Only "0" (waiting) and "1" (answered) get an icon; "2"
            // and every other value hide it.
            final String ifhui = data.ifhui == null ? "0" : data.ifhui;
            if ("0".equals(ifhui)) {
                status.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.icon_waiting_for_answer);
            } else if ("1".equals(ifhui)) {
                status.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.icon_answered);
            } else {
                status.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().loadImage(civHead, ImageUrlBuilder.build(data.faceimg));
            userName.setText(data.username == null ? "" : data.username);
            reply.setText(data.view == null ? "0" : data.view);
            tvCost.setVisibility(View.GONE);
            likePresenter.updateDingView(mZanNum, data);
            // creat_time is read as seconds and multiplied by 1000, e.g. "1500000000" becomes
            // 1500000000000L milliseconds.
            mTime.setText(IntUtils.formatTime(IntUtils.parseLong(data.creat_time) * 1000L));

            // Falls back to content1 and stores it in the bean, so later binds of the same item
            // reuse it.
            if (data.content2 == null) {
                data.content2 = data.content1;
            }


            contentPresenter = new SectionViewBinder(holder, data.content2, null);

            holder.getView(R.id.ll_media_att_item)
                    .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Every row opens, whatever its ifhui, after its
                                                // position is stored in the static
                                                // WendaLikeEvent.selectedPosition. The detail screen
                                                // receives the item's id, username, touserid and
                                                // ifhui.
                                                WendaLikeEvent.selectedPosition = position;
                                                UserSession.getInstance().getToken(QaAskListActivity.this);
                                                QaDetailActivity.start(context, data.id, data.username, "1", data.touserid, ifhui);

                                            }
                                        }

                    );

        }


    }

    /**
     * Delivered on the main thread; passes this activity's adapter and the event to the static
     * WendaLikeEvent handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWendaLikeEvent(WendaLikeEvent event) {
        WendaLikeEvent.onWendaLikeEvent(adapter, event);
    }

    /**
     * Main-thread countdown; content is shown and the spinner stopped only when the count reaches
     * exactly zero, and later events push it below zero until the next reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAskLoadFinishEvent(AskLoadedEvent event) {
        pendingCount -= 1;
        if (pendingCount == 0) {
            commonLayout.showContent();
            refreshLayout.setRefreshing(false);
        }
    }
}
