/*
 * Builds an expert detail screen from a header view and a paged list of the expert's questions in
 * a given RecyclerView. Construction stores the inputs and runs setup. setup attaches the header
 * to the adapter, binds it to an ExpertDetailPresenter, creates expertCallback and starts
 * listPresenter, whose onLoadMore asks for "problemlist" pages of 10 for the current expertId.
 * While firstPage is set, list results post ExpertDetailFragment.DetailLoadFinishEvent, and
 * expertCallback posts QaExpertDetailActivity.ExpertDetailLoadFinishEvent. loadExpert switches
 * experts and reloads the header, and getExpert exposes the presenter's expert. The owner must
 * call unregister to end the EventBus registration made in the constructor.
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
import tv.v51.android.model.ExpertBean;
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
 * 专家列表loader
 */
public class ExpertCommentListLoader {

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
     * Set at construction and by loadExpert; listPresenter clears it on the first successful page,
     * and loadMore clears it directly.
     */
    private boolean firstPage = true;

    /**
     * Fields are assigned before setup because setup reads them and starts loading immediately;
     * registering last means the handlers always find adapter and detailLoader built.
     */
    public ExpertCommentListLoader(String source, Activity activity, String expertId, RecyclerView recyclerView, View headerView, CommonLayout commonLayout) {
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
     * The header must be added before setAdapter and bound to detailLoader before loading starts.
     * The cast requires activity to be a BaseActivity, otherwise ClassCastException is thrown
     * here.
     */
    private void setup() {
        adapter = new CommentListAdapter(activity);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);

        detailLoader = new ExpertDetailPresenter(source, (BaseActivity) activity, expertId, REQUEST_CODE);
        detailLoader.bindView(headerView);
        // Created after the adapter exists because onSuccess appends to it. Both methods first
        // check isActivityAlive, so nothing is touched once the activity is gone. onSuccess posts
        // the event while firstPage is set but never clears the flag, and onFailure posts only for
        // a first page.
        expertCallback = new ApiCallback<List<ExpertCommentBean>>() {
            @Override
            public void onSuccess(List<ExpertCommentBean> expertCommentBeans) {
                if (BaseActivity.isActivityAlive(activity)) {
                    adapter.addAll(expertCommentBeans);

                    if (firstPage) {
                        EventBus.getDefault().post(new QaExpertDetailActivity.ExpertDetailLoadFinishEvent());
                    }
                    commonLayout.showContent();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (BaseActivity.isActivityAlive(activity) && firstPage) {
                    EventBus.getDefault().post(new QaExpertDetailActivity.ExpertDetailLoadFinishEvent());
                }
            }
        };
        // listPresenter comes from a field initializer, so it is already built when the
        // constructor reaches this call.
        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    private ListPresenter<ExpertCommentBean> listPresenter = new ListPresenter<ExpertCommentBean>(10) {
        @Override
        public void onLoadMore() {
            // Parameters are read at request time, so a page requested after loadExpert carries
            // the new id; pagesize "10" matches the constructor's 10, and needcut is always "1".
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
            // Calls the base handler, then clears firstPage and posts DetailLoadFinishEvent only
            // on the first success; unlike expertCallback, it does not call showContent.
            super.onSuccess(expertCommentBeans);
            if (firstPage) {
                firstPage = false;
                EventBus.getDefault().post(new ExpertDetailFragment.DetailLoadFinishEvent());
            }
        }

        @Override
        public void onFailure(ApiError error) {
            // Leaves firstPage set after an error, so a later success still posts the first-page
            // event.
            super.onFailure(error);
            if (firstPage) {
                EventBus.getDefault().post(new ExpertDetailFragment.DetailLoadFinishEvent());
            }
        }
    };

    /**
     * Sets firstPage and replaces the id before resetState and the header reload, so both the list
     * and the header work from the new expert.
     */
    public void loadExpert(String expertId) {
        firstPage = true;
        this.expertId = expertId;
        listPresenter.resetState();
        detailLoader.reload(this.expertId);
    }

    /**
     * Delegates to detailLoader, so the result follows header reloads from loadExpert and post
     * edits.
     */
    public ExpertBean getExpert() {
        return detailLoader.getExpert();
    }

    /**
     * Clears firstPage, then resets the list state, so later results post no finish event.
     */
    public void loadMore() {
        firstPage = false;
        listPresenter.resetState();
    }

    /**
     * Binds rows into item_activity_expert_detail_comment; one like presenter, made in the
     * constructor from the activity passed in, serves every row.
     */
    private class CommentListAdapter extends BaseRecyclerAdapter<ExpertCommentBean> {
        private SectionViewBinder contentPresenter;
        private ExpertCommentDingPresenter likePresenter;

        public CommentListAdapter(Activity activity) {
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

            // The type icon is hidden in every row.
            type.setVisibility(View.GONE);
            //ifguan 为 1 显示红V；ifzhuan 为 1、2 显示转V；否则 ifmaster 为 0 时按 ifvip 显示黄V，不为 0 时显示蓝V
            int guan = IntUtils.toInt(bean.ifguan);
            // A null ifmaster is read as "0", leaving the fallback to ifvip: "1" shows yellow,
            // anything else hides the badge.
            String master = bean.ifmaster == null ? "0" : bean.ifmaster;
            String zhuan = bean.ifzhuan == null ? "0" : bean.ifzhuan;
            int vip_ = IntUtils.toInt(bean.ifvip);
            // The first matching check wins, so ifguan "1" beats any ifzhuan. Every branch sets
            // visibility because recycled rows keep the previous bind's state.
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
            // A null guakainum becomes "0". The literal-first equals below sends a null ifguakai
            // to the else branch, which formats the cost with an empty string.
            String cost = bean.guakainum == null ? "0" : bean.guakainum;
            //ifguakai 为 0 时显示 guakainum 积分，否则不显示积分
            if ("0".equals(bean.ifguakai)) {
                askCost.setText(activity.getString(R.string.expert_check_cost, cost));
            } else {
                askCost.setText(activity.getString(R.string.expert_check_cost, ""));
            }

            likePresenter.updateDingView(zanNumView, bean);
            // creat_time is parsed as a long and multiplied by 1000L, so "60" reaches formatTime
            // as 60000, computed in long arithmetic.
            timeView.setText(IntUtils.formatTime(IntUtils.toLong(bean.creat_time) * 1000L));
            // Fills a missing content2 from content1 on the bean itself, so the fallback persists
            // across binds.
            if (bean.content2 == null) {
                bean.content2 = bean.content1;
            }
            // Builds the row's content section from content2, passing null as the third argument.
            contentPresenter = new SectionViewBinder(viewHolder, bean.content2, null);
            viewHolder.getView(R.id.ll_media_att_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped row's bind-time position in the static
                    // WendaLikeEvent.selectedPosition, the same class whose handler receives this
                    // adapter on like events.
                    WendaLikeEvent.selectedPosition = position;
                    // Sends the outer expertId as it stands at tap time, with "1" as the last
                    // argument.
                    QaDetailActivity.start(CommentListAdapter.this.context,  bean.id,bean.username, bean.ifguakai, expertId, "1");
                }
            });
        }
    }

    /**
     * Returns detailLoader's source tag rather than expertId.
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
     * Must be called by the owner to end the registration made in the constructor; until then
     * EventBus holds a reference to this loader.
     */
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only releases the header's video through detailLoader; nothing is reloaded.
     */
    public void refresh() {
        detailLoader.releaseVideo();
    }
}
