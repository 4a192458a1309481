/*
 * Shows one expert's paged list of answered questions inside a lazily loaded fragment. newInstance
 * stores the expert id in the arguments. onCreateView reads it back, builds the list and adapter,
 * and registers with EventBus. initData then starts the first page through listPresenter, whose
 * onLoadMore requests "pmeask" with the token, id, page index and a page size of 10.
 * ExpertCommentAdapter binds each row, and like events arriving on the main thread are handed with
 * the adapter to WendaLikeEvent. onDestroyView cancels loading and unregisters, pairing with the
 * registration made in onCreateView.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.WendaApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ExpertCommentBean;
import tv.v51.android.presenter.ExpertCommentDingPresenter;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.ui.Qa.QaDetailActivity;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

public class ExpertCommentFragment extends LazyFragment implements View.OnClickListener {
    private CommonLayout commonLayout;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private ExpertCommentAdapter adapter;
    private static final String ARG_ID = "id";
    /**
     * Starts as an empty string and is replaced in onCreateView from the arguments; onLoadMore
     * sends whatever value it holds when a page is requested.
     */
    private String expertId = "";

    /**
     * Stores the id under ARG_ID so onCreateView can recover it; a fragment built without this
     * factory has no arguments, and getArguments() returns null there.
     */
    public static ExpertCommentFragment newInstance(String expertId) {
        ExpertCommentFragment fragment = new ExpertCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ID, expertId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Built as a field initializer, so it exists before onCreateView or initData uses it; the 10
     * given to the constructor matches the page size sent with each request.
     */
    private ListPresenter<ExpertCommentBean> listPresenter = new ListPresenter<ExpertCommentBean>(10) {
        @Override
        public void onLoadMore() {
            // Passes this presenter as the callback, so the response comes back to listPresenter;
            // index and size are sent as strings, e.g. page 2 of size 10 becomes "2" and "10".
            WendaApi.request("pmeask", this, UserSession.getInstance().getToken(getActivity()), expertId, String.valueOf(pageIndex), String.valueOf(10));
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the id stored by newInstance before any request is made, so the first onLoadMore
        // already carries it.
        expertId = getArguments().getString(ARG_ID);
        View view = inflater.inflate(R.layout.common_recycle_view, container, false);

        commonLayout = ViewFinder.find(view, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat
                .getColor(getContext(), R.color.grey_ededed));

        recyclerView = ViewFinder.find(view, R.id.common_content);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        ShopFragment.setupAppBarScroll(getActivity(), recyclerView);
        // Registered once per view; onDestroyView unregisters, so a recreated view can register
        // again, whereas EventBus throws on a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        initAdapter(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the presenter's load as the view goes away, before the subscriber is dropped.
        listPresenter.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    private void initAdapter(View view) {
        adapter = new ExpertCommentAdapter(getActivity());

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Marks the data as initialized, then loads with the layout, list and adapter created in
        // onCreateView; those fields are null until then, so initData must follow onCreateView.
        setDataInitialized(true);
        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    @Override
    public void cancelInit() {

    }

    /**
     * Delivered on the main thread, so the adapter is touched from the UI thread even if the event
     * is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWendaLikeEvent(WendaLikeEvent event) {
        WendaLikeEvent.onWendaLikeEvent(adapter, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Binds each ExpertCommentBean into the item layout; the single ExpertCommentDingPresenter
     * made from the activity serves the like counter of every row.
     */
    private class ExpertCommentAdapter extends BaseRecyclerAdapter<ExpertCommentBean> {
        private SectionViewBinder contentPresenter;
        private ExpertCommentDingPresenter likePresenter;

        public ExpertCommentAdapter(Activity activity) {
            super(activity, R.layout.item_activity_expert_detail_comment);
            likePresenter = new ExpertCommentDingPresenter(activity);
        }

        @Override
        protected void bindItem(ViewHolder viewHolder, final ExpertCommentBean bean, final int position) {
            CircularImageView avatarView = viewHolder.getView(R.id.civ_media_att_item_head);
            TextView title = viewHolder.getView(R.id.tv_media_att_item_title);
            ImageView vip = viewHolder.getView(R.id.iv_media_popular_vip);
            ImageView type = viewHolder.getView(R.id.type);
            TextView askCost = viewHolder.getView(R.id.tv_expert_ask_cost);
            TextView zanNumView = viewHolder.getView(R.id.tv_media_att_item_zan_num);
            TextView msgNumView = viewHolder.getView(R.id.tv_media_att_item_msg_num);
            TextView timeView = viewHolder.getView(R.id.tv_media_att_item_time);

            // The type icon is hidden for every row of this list.
            type.setVisibility(View.GONE);
            //ifguan 为 1 显示红V；ifzhuan 为 1、2 显示转V；否则 ifmaster 为 0 时按 ifvip 显示黄V，不为 0 时显示蓝V
            int guan = IntUtils.toInt(bean.ifguan);
            // A null ifmaster counts as "0", which sends the fallback branch to the ifvip test:
            // ifvip "1" shows the yellow badge, anything else hides it.
            String master = bean.ifmaster == null ? "0" : bean.ifmaster;
            String zhuan = bean.ifzhuan == null ? "0" : bean.ifzhuan;
            int vip_ = IntUtils.toInt(bean.ifvip);
            // The checks run in a fixed order, so the first match wins: a bean with ifguan "1" and
            // ifzhuan "2" gets the red badge. Each branch sets visibility itself because a
            // recycled row keeps whatever the previous bind left.
            if (guan == 1) {
                vip.setVisibility(View.VISIBLE);
                vip.setImageResource(R.drawable.ic_ecoer_vip_red);

            } else if ("1".equals(zhuan)) {
                vip.setVisibility(View.VISIBLE);
                vip.setImageResource(R.drawable.vip_zhuan);

            } else if ("2".equals(zhuan)) {
                vip.setVisibility(View.VISIBLE);
                vip.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(master)) {
                    if (vip_ == 1) {
                        vip.setVisibility(View.VISIBLE);
                        vip.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        vip.setVisibility(View.GONE);
                    }
                } else {
                    vip.setVisibility(View.VISIBLE);
                    vip.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            ImageLoader.getInstance().loadImage(avatarView, ImageUrlBuilder.build(bean.faceimg));
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EcoerDetailActivity.start(getActivity(),  bean.fromuserid);
                }
            });
            title.setText(bean.username == null ? "" : bean.username);
            msgNumView.setText(bean.view == null ? "0" : bean.view);
            // A null guakainum becomes "0". The check below calls equals on the literal, so a null
            // ifguakai falls to the else branch and the cost is formatted with an empty string.
            String cost = bean.guakainum == null ? "0" : bean.guakainum;
            //ifguakai 为 0 时显示 guakainum 积分，否则不显示积分
            if ("0".equals(bean.ifguakai)) {
                askCost.setText(getActivity().getString(R.string.expert_check_cost, cost));
            } else {
                askCost.setText(getActivity().getString(R.string.expert_check_cost, ""));
            }

            likePresenter.updateDingView(zanNumView, bean);
            // creat_time is parsed as a long and multiplied by 1000L before formatting; a stored
            // "60" becomes 60000, and the long literal keeps a value such as 2000000000 from
            // overflowing int arithmetic.
            timeView.setText(IntUtils.formatTime(IntUtils.toLong(bean.creat_time) * 1000L));
            // Fills a missing content2 from content1 on the bean itself, so later binds of the
            // same bean see the copied value.
            if (bean.content2 == null) {
                bean.content2 = bean.content1;
            }
            // Builds the row's content section from content2, passing null as the third argument.
            contentPresenter = new SectionViewBinder(viewHolder, bean.content2, null);
            viewHolder.getView(R.id.ll_media_att_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped row's index in the static WendaLikeEvent.selectedPosition
                    // before opening the detail screen; position is the value captured when the
                    // row was bound.
                    WendaLikeEvent.selectedPosition = position;
                    // Opens the question detail with id, username and ifguakai, an empty fourth
                    // argument and "1" as the last.
                    QaDetailActivity.start(ExpertCommentAdapter.this.context,  bean.id,bean.username, bean.ifguakai, "", "1");
                }
            });
        }
    }

    /**
     * Event type with no fields; posting it carries nothing but its class.
     */
    public static class CommentEvent {}
}
