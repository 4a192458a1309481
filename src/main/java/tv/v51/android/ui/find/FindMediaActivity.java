/*
 * Shows a two-column, pull-to-refresh grid of posts for one category, which is passed in the
 * launching intent and fetched through the "list" request 21 items per page. onCreate builds the
 * views and hands the grid, its container and the adapter to a ListPresenter. The presenter's
 * onLoadMore sends each page request, and its success and failure callbacks also stop the refresh
 * spinner. The activity is registered on the default EventBus from onCreate to onDestroy and
 * forwards like events to the adapter. Each cell stores its position before opening the detail
 * screen.
 */
package tv.v51.android.ui.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.PostDingPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.GridSpacingDecoration;
import tv.v51.android.view.SquareImageView;

import unnamed.ApiError;
import unnamed.PopularMediaFragment;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.PostLikeEvent;
import unnamed.ViewFinder;

public class FindMediaActivity extends BaseActivity {
    /**
     * Key that start writes the category under and initViews reads it back from.
     */
    private static final String EXTRA_CATE = "cate";
    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    /**
     * Set in initViews, which onCreate runs before registering on EventBus, so it already exists
     * when onLikeEvent can be called.
     */
    private MediaPopularAdapter adapter;
    private String category;
    /**
     * Found in initViews; only the presenter's onSuccess and onFailure below turn its spinner off.
     */
    private SwipeRefreshLayout refreshLayout;

    private ListPresenter<PostBean> listPresenter = new ListPresenter<PostBean>() {

        @Override
        public void onLoadMore() {
            // Page number comes from the presenter's pageIndex. The page size is the literal 21
            // rather than the presenter's pageSize field used by the shop list.
            ZimeitiApi.ListParams params = new ZimeitiApi.ListParams();
            params.cate1 = category;
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(21);
            params.needcut = "1";
            // Passing this presenter as the callback routes the response to the onSuccess and
            // onFailure overrides below.
            ZimeitiApi.request("list", this, params);
        }

        @Override
        public void onSuccess(List<PostBean> result) {
            // The base handling runs first, then the spinner is stopped, and this happens whether
            // or not the result is empty.
            super.onSuccess(result);
            refreshLayout.setRefreshing(false);
        }

        @Override
        public void onFailure(ApiError error) {
            super.onFailure(error);
            refreshLayout.setRefreshing(false);
        }
    };

    public static void start(Context context, String cate) {
        Intent intent = new Intent(context, FindMediaActivity.class);
        // CLEAR_TOP finishes activities above an existing instance of this screen. NEW_TASK is
        // needed because a non-Activity context cannot start an activity without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_CATE, cate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the adapter must exist before registering, since a delivered like event goes
        // straight to the adapter.
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_refreshable_list;
    }

    private void initViews() {
        // Null if the intent has no extra; it is copied into every request without a check.
        category = getIntent().getStringExtra(EXTRA_CATE);
        titleBar.setTitleRes(R.string.main_home_self_media);
        titleBar.setToolbarBackgroundColor(Color.WHITE);
        titleBar.setLeftIconRes(R.drawable.ic_back);
        LinearLayout ll_common_list = ViewFinder.findView(this, R.id.ll_common_list);
        ll_common_list.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));
        CommonLayout layout = ViewFinder.findView(this, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));
        RecyclerView recyclerView = ViewFinder.findView(this, R.id.recycler_view);
        // Padding is cleared, and GridSpacingDecoration with 5 and 5 supplies the gaps between the
        // two columns instead.
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 5, 5));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new MediaPopularAdapter(this);
        recyclerView.setAdapter(adapter);
        listPresenter.load(layout, recyclerView, adapter);

        refreshLayout = ViewFinder.findView(this, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A swipe only calls resetState on the presenter; the spinner is turned off in
                // onSuccess or onFailure, not here.
                listPresenter.resetState();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the bus drops its reference to this destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers the event on the UI thread, which the adapter update requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        PostLikeEvent.onLikeEvent(adapter, event);
    }


    /**
     * Inner (non-static) class that keeps the activity as its context and shares one
     * PostDingPresenter across all cells for the like control.
     */
    private class MediaPopularAdapter extends BaseRecyclerAdapter<PostBean> {
        private Context context;
        private PostDingPresenter presenter;

        public MediaPopularAdapter(Activity activity) {
            super(activity, R.layout.item_fragment_media_popular);
            this.context = activity;
            this.presenter = new PostDingPresenter(activity);
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean model, final int position) {
            CircularImageView civ_media_head = (CircularImageView) holder
                    .getView(R.id.civ_media_popular_head);
            ImageView iv_media_vip = holder.getView(R.id.iv_media_popular_vip);
            TextView tv_media_name = holder.getView(R.id.tv_media_popular_name);
            SquareImageView siv_media_pic = (SquareImageView) holder
                    .getView(R.id.siv_media_popular_pic);
            ImageView iv_media_type = holder.getView(R.id.iv_media_popular_type);
            TextView tv_media_title = holder.getView(R.id.tv_media_popular_content);
            final TextView tv_media_zan = holder.getView(R.id.tv_media_popular_zan_num);
            TextView tv_media_msg_num = (TextView) holder
                    .getView(R.id.tv_media_popular_msg_num);

            // Null fields fall back to an empty name, an empty face image and "0" comments so the
            // text views never receive null.
            String name = model.username == null ? "" : model.username;
            String pinglunnum = model.pinglunnum == null ? "0" : model.pinglunnum;
            String faceimg = model.faceimg == null ? "" : model.faceimg;

            // The official and vip flags are parsed to ints, while the master and zhuan flags stay
            // strings and default to "0" when null.
            int ifguan = IntUtils.parseInt(model.ifguan);
            String ifmaster = model.ifmaster == null ? "0" : model.ifmaster;
            String ifzhuan = model.ifzhuan == null ? "0" : model.ifzhuan;
            int ifvip = IntUtils.parseInt(model.ifvip);

            // Badge priority: official, then zhuan level, then master, then vip
            if (ifguan == 1) {
                iv_media_vip.setVisibility(View.VISIBLE);
                iv_media_vip.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else {
                if ("1".equals(ifzhuan)) {
                    iv_media_vip.setVisibility(View.VISIBLE);
                    iv_media_vip.setImageResource(R.drawable.vip_zhuan);
                } else if ("2".equals(ifzhuan)) {
                    iv_media_vip.setVisibility(View.VISIBLE);
                    iv_media_vip.setImageResource(R.drawable.vip_zhuan_2);
                } else if ("0".equals(ifmaster)) {
                    if (ifvip == 1) {
                        iv_media_vip.setVisibility(View.VISIBLE);
                        iv_media_vip.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        // Hiding is needed because holders are recycled and would otherwise keep
                        // the badge from a previous item.
                        iv_media_vip.setVisibility(View.GONE);
                    }
                } else {
                    iv_media_vip.setVisibility(View.VISIBLE);
                    iv_media_vip.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            tv_media_name.setText(name);
            tv_media_title.setText(model.title);
            tv_media_msg_num.setText(pinglunnum);
            ImageLoader.getInstance().loadImage(civ_media_head, ImageUrlBuilder.build(faceimg));
            // The presenter draws the current like state first; a tap then hands the same view and
            // model back to it through clickDing.
            presenter.updateDingView(tv_media_zan, model);
            tv_media_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickDing(tv_media_zan, model);
                }
            });

            holder.getView(R.id.ll_media_popular_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves this cell's bind-time position in the static field on PostLikeEvent
                    // before the detail screen is opened.
                    PostLikeEvent.selectedPosition = position;
                    MediaDetailActivity.start(context, 0, model, model.id);
                }
            });

            PopularMediaFragment.bindMediaPreview(model, siv_media_pic, iv_media_type);
        }
    }
}
