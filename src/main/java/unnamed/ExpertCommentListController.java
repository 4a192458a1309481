/*
 * Drives an expert detail screen made of a header and a paged question list in a RecyclerView
 * supplied by the caller. The constructor stores its inputs and calls setup. setup attaches the
 * header to a new adapter, binds the header to an ExpertDetailPresenter and starts listPresenter,
 * whose onLoadMore requests "problemlist" pages of 10 for the current expertId. The firstPage flag
 * makes the first page post ExpertDetailLoadFinishEvent once. loadExpert sets the flag again,
 * switches the id, resets the list and reloads the header. EventBus stays registered from
 * construction until the owner calls unregister, and like events and post edits arrive on the main
 * thread.
 */
package unnamed;

import android.app.Activity;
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

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.CommentBean;
import tv.v51.android.model.ExpertCommentBean;
import tv.v51.android.presenter.ExpertCommentDingPresenter;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.ui.Qa.QaDetailActivity;
import tv.v51.android.ui.Qa.QaExpertDetailActivity;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.post.create.PostPreviewActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

/**
 * 专家列表controller
 */
public class ExpertCommentListController {

    /**
     * Handed to ExpertDetailPresenter when setup creates it.
     */
    public static final int REQUEST_CODE = 101;

    private Activity activity;
    private RecyclerView recyclerView;
    private String expertId;
    private ExpertDetailPresenter detailLoader;
    private CommentListAdapter adapter;
    private ApiCallback<List<ExpertCommentBean>> expertCallback;
    private CommonLayout commonLayout;
    private View headerView;
    private String source;

    protected int page = 1;
    /**
     * True after construction or loadExpert until a page succeeds; while it is set, list results
     * post ExpertDetailLoadFinishEvent.
     */
    private boolean firstPage = true;

    /**
     * Every field is assigned before setup runs, because setup reads them and starts the first
     * load at once; registration comes last, after the adapter and detailLoader that the handlers
     * use exist.
     */
    public ExpertCommentListController(String source, Activity activity, String expertId, RecyclerView recyclerView, View headerView, CommonLayout commonLayout) {
        this.source = source;
        this.commonLayout = commonLayout;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.headerView = headerView;
        this.expertId = expertId;
        setup();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWendaLikeEvent(WendaLikeEvent event) {
        WendaLikeEvent.onWendaLikeEvent(adapter, event);
    }

    /**
     * Order matters: the header is added before the adapter is attached, detailLoader is bound to
     * that same header, and only then does loading start. The cast requires activity to be a
     * BaseActivity; any other Activity throws ClassCastException here.
     */
    private void setup() {
        adapter = new CommentListAdapter(activity);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        detailLoader = new ExpertDetailPresenter(source, (BaseActivity) activity, expertId, REQUEST_CODE);
        detailLoader.bindView(headerView);
        // listPresenter is a field initializer, so it is already built when the constructor calls
        // setup.
        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    private ListPresenter<ExpertCommentBean> listPresenter = new ListPresenter<ExpertCommentBean>(10) {
        @Override
        public void onLoadMore() {
            // Reads expertId each time a page is requested, so pages loaded after loadExpert use
            // the new id; needcut is always "1", and pagesize "10" matches the 10 given to the
            // constructor.
            WendaApi.ExpertDetailListParams params = new WendaApi.ExpertDetailListParams();
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(10);
            params.id = expertId;
            params.needcut = "1";
            params.token = UserSession.getInstance().getToken(activity);
            WendaApi.request("problemlist", this, params);
        }

        @Override
        public void onSuccess(List<ExpertCommentBean> expertCommentBeans) {
            // Calls the base handler first, then switches the layout to its content state.
            super.onSuccess(expertCommentBeans);
            commonLayout.showContent();
            // Only the first page posts ExpertDetailLoadFinishEvent; firstPage is cleared here, so
            // later pages stay silent.
            if (firstPage) {
                firstPage = false;
                EventBus.getDefault().post(new QaExpertDetailActivity.ExpertDetailLoadFinishEvent());
            }
        }

        @Override
        public void onFailure(ApiError error) {
            // Also shows content after an error. Unlike onSuccess, this path leaves firstPage set,
            // so the event is posted again when a later page succeeds.
            super.onFailure(error);
            commonLayout.showContent();
            if (firstPage) {
                EventBus.getDefault().post(new QaExpertDetailActivity.ExpertDetailLoadFinishEvent());
            }
        }
    };

    /**
     * Switches to another expert. firstPage is set first so the next successful page posts the
     * finish event, and the id is replaced before resetState and the header reload so both work
     * from the new id.
     */
    public void loadExpert(String expertId) {
        firstPage = true;
        this.expertId = expertId;
        listPresenter.resetState();
        detailLoader.reload(this.expertId);
    }

    /**
     * Clears firstPage before resetting the list state, so results that follow do not post the
     * finish event.
     */
    public void loadMore() {
        firstPage = false;
        listPresenter.resetState();
    }


    /**
     * Binds rows into item_activity_expert_detail_comment. Its like presenter is built in a field
     * initializer from the outer activity, which the controller has already assigned by the time
     * setup creates the adapter.
     */
    private class CommentListAdapter extends BaseRecyclerAdapter<ExpertCommentBean> {
        private CommentBean commentBean;
        private SectionViewBinder contentPresenter;
        private ExpertCommentDingPresenter likePresenter = new ExpertCommentDingPresenter(activity);

        public CommentListAdapter(Activity activity) {
            super(activity, R.layout.item_activity_expert_detail_comment);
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

            // The type icon is hidden in every row.
            type.setVisibility(View.GONE);
            //ifguan 为 1 显示红V；ifzhuan 为 1、2 显示转V；否则 ifmaster 为 0 时按 ifvip 显示黄V，不为 0 时显示蓝V
            int guan = IntUtils.toInt(bean.ifguan);
            // A null ifmaster counts as "0", so the fallback branch then depends on ifvip alone:
            // "1" shows yellow, anything else hides the badge.
            String master = bean.ifmaster == null ? "0" : bean.ifmaster;
            String zhuan = bean.ifzhuan == null ? "0" : bean.ifzhuan;
            int vip_ = IntUtils.toInt(bean.ifvip);
            // The first matching check wins, e.g. ifguan "1" with ifzhuan "1" shows red. Every
            // branch sets visibility because recycled rows keep the previous bind's state.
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
                    EcoerDetailActivity.start(activity,  bean.fromuserid);
                }
            });
            title.setText(bean.username == null ? "" : bean.username);
            msgNumView.setText(bean.view == null ? "0" : bean.view);
            // A null guakainum shows as "0".
            String cost = bean.guakainum == null ? "0" : bean.guakainum;
            //ifguakai 为 0（或为空）时显示 guakainum 积分，否则不显示积分
            String lock = bean.ifguakai == null ? "0" : bean.ifguakai;
            if ("0".equals(lock)) {
                askCost.setText(activity.getString(R.string.expert_check_cost, cost));
            } else {
                askCost.setText(activity.getString(R.string.expert_check_cost, ""));
            }

            likePresenter.updateDingView(zanNumView, bean);
            // creat_time is parsed as a long and scaled by 1000L, so "60" reaches formatTime as
            // 60000; the long operand keeps the product from overflowing int.
            timeView.setText(IntUtils.formatTime(IntUtils.toLong(bean.creat_time) * 1000L));
            // Copies content1 into a missing content2 on the bean itself, so the fallback persists
            // for later binds.
            if (bean.content2 == null) {
                bean.content2 = bean.content1;
            }
            contentPresenter = new SectionViewBinder(viewHolder, bean.content2, null);
            viewHolder.getView(R.id.ll_media_att_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped row's index, captured at bind time, in the static
                    // WendaLikeEvent.selectedPosition before the detail screen opens.
                    WendaLikeEvent.selectedPosition = position;
                    // Passes the outer expertId as it stands when the row is tapped, not when it
                    // was bound, with "1" as the last argument.
                    QaDetailActivity.start(CommentListAdapter.this.context,  bean.id,bean.username, bean.ifguakai, expertId, "1");
                }
            });
        }
    }

    /**
     * Returns the source tag held by detailLoader, not expertId.
     */
    public String getCurrentId() {
        return detailLoader.getSourceTag();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostModifySuccessEvent(PostPreviewActivity.PostEditedEvent event) {
        if (detailLoader != null) {
            detailLoader.reload(expertId);
        }
    }

    /**
     * The owner must call this when finished, because the constructor registered and EventBus
     * keeps a reference to every registered subscriber.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only releases the header's video through detailLoader; no data is reloaded.
     */
    public void refresh() {
        detailLoader.releaseVideo();
    }
}
