/*
 * Shows a paged, pull-to-refresh list of question items fetched for the current user's id from the
 * "meanswered" endpoint. A ListPresenter loads pages of ten ExpertCommentBean items, and an
 * AnswerHeaderHelper is refreshed alongside it. After every page result, success or failure, the
 * presenter posts an AnswerLoadedEvent on the default EventBus. The activity counts those events
 * down in pendingCount and leaves the loading state only at zero, so each reset path sets the
 * count back to two before starting loads. The bus registration made in onCreate is undone in
 * onDestroy, and tapping a row opens QaDetailActivity unless the item is marked as processing.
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
import unnamed.AnswerHeaderHelper;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.PostLikeEvent;
import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class QaAnswerListActivity extends BaseActivity {
    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AnswerAdapter adapter;
    private AnswerHeaderHelper answerLoader;

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    // Loads still running before the refresh indicator is stopped
    private int pendingCount = 2;

    /**
     * The page size 10 goes both to the presenter and to each request, so pages line up. Both
     * overrides let the presenter's own handling run first and then post the event. Posting on
     * failure too means a failed page still counts toward pendingCount instead of leaving the
     * loading view up.
     */
    private ListPresenter<ExpertCommentBean> listPresenter = new ListPresenter<ExpertCommentBean>(10) {
        @Override
        public void onLoadMore() {
            // pageIndex is the presenter's current page; the request carries the user id, that
            // index as a string and "10".
            WendaApi.request("meanswered", this,
                    UserSession.getInstance().getUserId(QaAnswerListActivity.this),
                    String.valueOf(pageIndex), String.valueOf(10));
        }

        @Override
        public void onSuccess(List<ExpertCommentBean> data) {
            super.onSuccess(data);
            EventBus.getDefault().post(new AnswerLoadedEvent());
        }

        @Override
        public void onFailure(ApiError e) {
            super.onFailure(e);
            EventBus.getDefault().post(new AnswerLoadedEvent());
        }
    };

    /**
     * Posting this reloads the answered list.
     */
    public static class AnsweredFinishEvent{

    }

    /**
     * Carries no data; each post stands for one finished load and is counted down by
     * onAnswerLoadFinishEvent.
     */
    public static class AnswerLoadedEvent{

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, QaAnswerListActivity.class);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as an Application or Service; an Activity context starts it in its own
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initViews starts the first load, so finish events posted for that load
        // reach this subscriber; events posted to an unregistered object are not delivered to it.
        EventBus.getDefault().register(this);
        initViews(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_answer_list;
    }
    
    /**
     * Reuses the running instance: shows the loading view, re-arms the counter for two finish
     * events, then refreshes the header helper and resets the list presenter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        commonLayout.showLoading();
        pendingCount = 2;
        answerLoader.refresh();
        listPresenter.resetState();
    }

    private void initViews(Bundle savedInstanceState) {
        commonLayout = ViewFinder.find(this, R.id.common_layout);
        recyclerView = ViewFinder.find(this, R.id.elv_comment);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AnswerAdapter(this);
        recyclerView.setAdapter(adapter);


        refreshLayout = ViewFinder.find(this, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-arms the counter like onNewIntent but keeps the current content on screen;
                // the spinner is stopped in onAnswerLoadFinishEvent once the count reaches zero.
                pendingCount = 2;
                answerLoader.refresh();
                listPresenter.resetState();

            }
        });

        titleBar.setTitle(getString(R.string.answer_title));
        titleBar.setLeftIconRes(R.drawable.ic_back);

        // answerLoader is assigned only here, after the refresh listener is installed. The
        // listener, onNewIntent and onAnsweredFinishEvent all dereference it, so none of them may
        // run before initViews completes.
        answerLoader = new AnswerHeaderHelper(this);
        // Starts the first load into these views; pendingCount already starts at 2 from its field
        // initializer.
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
     * once per adapter, while contentPresenter is replaced on every bind.
     */
    private class AnswerAdapter extends BaseRecyclerAdapter<ExpertCommentBean> {

        private SectionViewBinder contentPresenter;
        private ExpertCommentDingPresenter likePresenter;
        private CommentBean currentComment;

        private TextView titleText;

        public AnswerAdapter(Activity context) {
            super(context, R.layout.item_activity_answer_list);
            likePresenter = new ExpertCommentDingPresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ExpertCommentBean data, final int position) {
            CircularImageView civHead = holder.getView(R.id.civ_media_att_item_head);
            TextView userName = holder.getView(R.id.tv_media_att_item_title);
            ImageView ivVip = holder.getView(R.id.iv_media_popular_vip);
            final ImageView status = holder.getView(R.id.status);
            TextView tvCost = holder.getView(R.id.tv_expert_ask_cost);
            TextView mZanNum = holder.getView(R.id.tv_media_att_item_zan_num);
            TextView reply = holder.getView(R.id.tv_media_att_item_msg_num);
            TextView mTime = holder.getView(R.id.tv_media_att_item_time);

            // A null ifzhuan counts as "0". Only "1" and "2" show a badge, and every other value,
            // "3" included, hides it. Hiding is explicit because recycled rows keep the previous
            // row's visibility.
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

            // A null ifhui counts as "0". "0" shows waiting, "1" answered, "2" processing, and
            // anything else hides the icon. It is final so the click listener can read it.
            final String ifhui = data.ifhui == null ? "0" : data.ifhui;
            if ("0".equals(ifhui)) {
                status.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.icon_waiting_for_answer);
            } else if ("1".equals(ifhui)) {
                status.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.icon_answered);
            } else if ("2".equals(ifhui)) {
                status.setVisibility(View.VISIBLE);
                status.setImageResource(R.drawable.icon_processing);
            } else {
                status.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().loadImage(civHead, ImageUrlBuilder.build(data.faceimg));
            userName.setText(data.username == null ? "" : data.username);
            reply.setText(data.view == null ? "0" : data.view);
            tvCost.setVisibility(View.GONE);
            likePresenter.updateDingView(mZanNum, data);
            // creat_time is parsed as seconds and scaled to milliseconds, e.g. "1500000000"
            // becomes 1500000000000L before formatting.
            mTime.setText(IntUtils.formatTime(IntUtils.parseLong(data.creat_time) * 1000L));

            // Falls back to content1 and writes it into the bean, so later binds of the same item
            // skip this step.
            if (data.content2 == null) {
                data.content2 = data.content1;
            }


            contentPresenter = new SectionViewBinder(holder, data.content2, null);

            holder.getView(R.id.ll_media_att_item)
                    .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                // Items in state "2" only get a toast. For other
                                                // states, the tapped position goes into the static
                                                // PostLikeEvent.selectedPosition, and the detail
                                                // screen opens with the current user's id and this
                                                // item's ifhui.
                                                if (ifhui.equals("2")){
                                                    ToastUtils.show(QaAnswerListActivity.this, "处理中，请耐心等待");
                                                } else {
                                                        PostLikeEvent.selectedPosition = position;
                                                        String userId = UserSession.getInstance().getUserId(QaAnswerListActivity.this);
                                                        QaDetailActivity.start(context, data.id, data.username, "1", userId,ifhui);

                                                }

                                            }
                                        }

                    );

        }


    }

    /**
     * Runs on the main thread. Content is shown and the spinner stopped only when the count hits
     * exactly zero; further events move it below zero with no effect until the next reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnswerLoadFinishEvent(AnswerLoadedEvent event) {
        pendingCount -= 1;
        if (pendingCount == 0) {
            commonLayout.showContent();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Reloads the header and the list but leaves pendingCount as it is and does not show the
     * loading view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnsweredFinishEvent(AnsweredFinishEvent event) {
        answerLoader.refresh();
        listPresenter.resetState();
    }
}
