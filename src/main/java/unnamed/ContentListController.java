/*
 * Shows a pull-to-refresh, paged list of PostBean rows inside a given root view. Two flags fixed
 * at construction pick the request: contentType 0 uses ZimeitiApi and any other value uses
 * QuanZiApi, while a tabIndex other than 0 switches both to OrderApi list endpoints. bindView must
 * run first: it registers with EventBus, finds the views, builds the PostAdapter and hands
 * everything to the ListPresenter, whose onLoadMore issues the request for the current page, and
 * release ends the registration. Swipe-to-refresh and ModifyListEvent both go through refresh,
 * which acts only after a first response has come back, while like and delete events patch the
 * adapter in place.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

import tv.v51.android.api.OrderApi;
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.PostCountPresenter;
import tv.v51.android.presenter.PostDingPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.ui.ecosphere.EcosphereContentListActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

/**
 * The inherited context field is read by bindView, onLoadMore and the adapter, so super.bindView
 * must run before any of them use it.
 */
public class ContentListController extends ContextBinder {

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;

    private PostAdapter adapter;

    /**
     * 加载更多的列表
     */
    private ListPresenter<PostBean> listPresenter = new ListPresenter<PostBean>() {
        // Called by the presenter for each page; pageIndex and pageSize are presenter state, and
        // the presenter itself is passed to every request.
        @Override
        public void onLoadMore() {
            // The tabIndex 0 requests read the token fresh here, while the OrderApi branch uses
            // the token field captured in bindView.
            String t = UserSession.getInstance().getToken(ContentListController.this.context);// 公共的token参数

            // Both tabIndex 0 requests ask for "list" with uid set to userId and needcut "1"; only
            // the QuanZiApi one also sets ifcommentnum "1".
            if (tabIndex == 0) {// 分类1 自媒体／圈子的文章
                if (contentType == 0) {// 自媒体
                    ZimeitiApi.ListParams params = new ZimeitiApi.ListParams();
                    // Paging values go out as strings; for example pageIndex 3 and pageSize 20
                    // become "3" and "20".
                    params.page = String.valueOf(pageIndex);
                    params.pagesize = String.valueOf(pageSize);
                    params.uid = userId;
                    params.needcut = "1";
                    params.token = t;

                    ZimeitiApi.request("list", this, params);
                } else { // 圈子
                    QuanZiApi.EcoListParams params2 = new QuanZiApi.EcoListParams();
                    params2.page = String.valueOf(pageIndex);
                    params2.pagesize = String.valueOf(pageSize);
                    params2.uid = userId;
                    params2.needcut = "1";
                    params2.ifcommentnum = "1";
                    params2.token = t;

                    QuanZiApi.request("list", this, params2);
                }
            } else { // 分类2 收藏／赞过的文章
                if (contentType == 0) {// 自媒体
                    OrderApi.request("shouzilist", this, ContentListController.this.token, pageIndex, pageSize);
                } else { // 圈子
                    OrderApi.request("shouqulist", this, ContentListController.this.token, pageIndex, pageSize, "1");
                }
            }
        }

        // loaded is set after the base handling, so refresh starts working from the first response
        // on, and the spinner stops on success and on failure alike.
        @Override
        public void onSuccess(List<PostBean> data) {
            super.onSuccess(data);
            loaded = true;
            refreshLayout.setRefreshing(false);
        }

        // A failed page also counts as loaded, so the user can pull to retry.
        @Override
        public void onFailure(ApiError error) {
            super.onFailure(error);
            loaded = true;
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Set only by the constructor; besides the API choice it decides the like presenter, the badge
     * and label layout, and which detail screen a row opens.
     */
    private int contentType;// 自媒体:0,圈子:1
    /**
     * Any value other than 0 uses OrderApi requests and opens detail screens with mode 2; release
     * cancels loading only for 0.
     */
    private int tabIndex;// 我的文章:0，我喜欢的:1
    /**
     * Written on each row click just before the detail screen starts: "1" when contentType is 0,
     * otherwise "2".
     */
    private String sourceType;   //文章来源，1：自媒体，2：圈子

    private String userId;

    /**
     * Captured once in bindView and read only by the OrderApi requests.
     */
    private String token;
    /**
     * False from bindView until the first response, so a pull or ModifyListEvent during the first
     * load does not reset the presenter mid-request.
     */
    private boolean loaded;

    /**
     * Only stores the flags; views, token and userId stay unset until bindView.
     */
    public ContentListController(int contentType, int tabIndex) {
        this.contentType = contentType;
        this.tabIndex = tabIndex;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        // Each bindView needs a matching release, which unregisters this subscriber.
        EventBus.getDefault().register(this);

        // Reset so a rebound view starts with refresh disabled until its own first response.
        loaded = false;

        commonLayout = ViewFinder.findView(rootView, R.id.common_layout);
        // userId must be set before load, because onLoadMore puts it in the tabIndex 0 requests.
        userId = UserSession.getInstance().getUserId(context);

        RecyclerView recyclerView = ViewFinder.findView(rootView, R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(context));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PostAdapter(context);
        recyclerView.setAdapter(adapter);

        refreshLayout = ViewFinder.findView(rootView, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ContentListController.this.refresh();
            }
        });

        // Set before load so the OrderApi branch has a token if the first page is requested at
        // once.
        token = UserSession.getInstance().getToken(context);
        // From here the presenter drives paging through onLoadMore.
        listPresenter.load(commonLayout, recyclerView, adapter);
    }

    /**
     * Ignores calls until loaded is true; after that the reload is left to the presenter's
     * resetState.
     */
    public void refresh() {
        if (loaded)
            listPresenter.resetState();
    }

    /**
     * Must be called when the view goes away so EventBus stops delivering to this controller.
     */
    public void release() {
        EventBus.getDefault().unregister(this);
        if (tabIndex == 0) { // 只在分类0时取消加载
            listPresenter.cancelLoad();
        }
    }

    /**
     * Runs on the main thread because the adapter is touched; the work is left to PostLikeEvent's
     * helper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    /**
     * For example a controller with contentType 1 ignores a delete event of type 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDeleteEvent(PostDeleteEvent event) {
        // Delete events use type 2 for self-media ("qun") and 1 for circle ("arc"), as
        // ShareDialog posts them; contentType is 0 for self-media and 1 for circle.
        if ((contentType == 0 && event.type == 2) || (contentType != 0 && event.type == 1))
            PostDeleteEvent.onDeleteEvent(adapter, event);
    }

    /**
     * Goes through refresh, so a ModifyListEvent before the first response has no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyListAndFinish(ModifyListEvent event) {
        refresh();
    }


    /**
     * Inner class, so bindItem reads contentType, tabIndex and sourceType of the enclosing
     * controller; mediaPresenter handles like taps when contentType is 0, postPresenter otherwise.
     */
    private class PostAdapter extends BaseRecyclerAdapter<PostBean> {

        private PostDingPresenter mediaPresenter;
        private PostCountPresenter postPresenter;

        public PostAdapter(Context context) {
            super(context, R.layout.item_activity_ecosphere_content_list);
            mediaPresenter = new PostDingPresenter(context);
            postPresenter = new PostCountPresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean post, final int position) {
            TextView timeTextView = holder.getView(R.id.tv_content_list_item_time);
            TextView setStickyTextView = holder.getView(R.id.tv_content_item_sticky);
            TextView cancelStickyTextView = holder.getView(R.id.tv_content_list_item_cannel_sticky);
            TextView deleteTextView = holder.getView(R.id.tv_content_list_item_del);
            final TextView likeCountTextView = holder.getView(R.id.tv_content_list_item_zan_num);
            TextView viewCountTextView = holder.getView(R.id.tv_content_list_item_comment_num);
            TextView labal1TextView = holder.getView(R.id.tv_medai_att_item_label1);
            TextView labal2TextView = holder.getView(R.id.tv_medai_att_item_label2);
            TextView labal3TextView = holder.getView(R.id.tv_medai_att_item_label3);
            TextView contentTextView = holder.getView(R.id.tv_content_list_item_title);
            TextView userNameTextView = holder.getView(R.id.tv_content_list_item_name);
            ImageView isVipImageView = holder.getView(R.id.iv_media_popular_vip);
            CircularImageView avatarImageView = holder.getView(R.id.civ_content_list_item_head);

            timeTextView.setVisibility(View.VISIBLE);
            likeCountTextView.setVisibility(View.VISIBLE);

            setStickyTextView.setVisibility(View.GONE);
            cancelStickyTextView.setVisibility(View.GONE);
            deleteTextView.setVisibility(View.GONE);
            holder.getView(R.id.tv_content_list_item_good_num).setVisibility(View.GONE);
            holder.getView(R.id.include_post_labels).setVisibility(View.VISIBLE);

            // create_time is read as seconds; for example "60" becomes 60000 ms before formatting,
            // and a non-numeric value is caught, leaving the time empty.
            String time = "";
            if (post.create_time != null) {
                try {
                    time = IntUtils.formatTime(Long.parseLong(post.create_time) * 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String title = post.title == null ? "" : post.title;
            final String userName = post.username == null ? "" : post.username;
            final String quanName = post.quanname == null ? "" : post.quanname;
            // A missing pinglunnum shows as "0".
            String viewCount = post.pinglunnum == null ? "0" : post.pinglunnum;
            String avatarUrl = "http://www.app-server.example" + post.faceimg;
            ImageLoader.getInstance().loadImage(avatarImageView, avatarUrl);
            timeTextView.setText(time);
            userNameTextView.setText(title);
            contentTextView.setText(userName);
            viewCountTextView.setText(viewCount);

            if (contentType != 0) {
                //圈子为判断文章是否点赞，强制ding
                post.ding = post.count;
            }
            // For contentType other than 0 the bean's ding now holds count, and the change stays
            // on the shared PostBean.
            mediaPresenter.updateDingView(likeCountTextView, post);

            //此处决定当前点击是自媒体还是圈子/应该和参数对应点赞
            likeCountTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // contentType is read at click time, but since only the constructor sets it,
                    // the choice matches the one made while binding.
                    if (contentType == 0) {
                        mediaPresenter.clickDing(likeCountTextView, post);
                    } else {
                        postPresenter.clickCount(likeCountTextView, post);
                    }
                }
            });

            // Badge order: ifguan 1 wins, then ifzhuan "1" or "2", then any ifmaster other than
            // "0" (null counts as "0"), then ifvip 1, else hidden; for example ifguan 0, ifzhuan
            // "2", ifvip 1 shows vip_zhuan_2.
            int ifguan = IntUtils.parseInt(post.ifguan);
            String ismaster = post.ifmaster == null ? "0" : post.ifmaster;
            String ifzhuan = post.ifzhuan == null ? "0" : post.ifzhuan;
            int ifvip = IntUtils.parseInt(post.ifvip);
            if (ifguan == 1) {
                isVipImageView.setVisibility(View.VISIBLE);
                isVipImageView.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifzhuan)) {
                isVipImageView.setVisibility(View.VISIBLE);
                isVipImageView.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifzhuan)) {
                isVipImageView.setVisibility(View.VISIBLE);
                isVipImageView.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ismaster)) {
                    if (ifvip == 1) {
                        isVipImageView.setVisibility(View.VISIBLE);
                        isVipImageView.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        isVipImageView.setVisibility(View.GONE);
                    }
                } else {
                    isVipImageView.setVisibility(View.VISIBLE);
                    isVipImageView.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            // contentType 0 fills the labels from post.tags through MediaListFragment; otherwise
            // only the first label is used, showing quanname and opening the list for themid, and
            // the other two are hidden.
            if (contentType == 0) {
                viewCountTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_self_media_comment, 0, 0, 0);
                MediaListFragment.bindCategoryLabels(context, post.tags, labal1TextView, labal2TextView, labal3TextView);
            } else {
                viewCountTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mine_post_comment, 0, 0, 0);
                labal1TextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_post_name, 0, 0, 0);
                labal1TextView.setTextColor(ContextCompat.getColor(context, R.color.yellow_e7a519));
                labal1TextView.setText(quanName);
                labal1TextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the id is filled in, taken from themid, before the PostBean is
                        // handed to the launch.
                        PostBean temp = new PostBean();
                        temp.id = post.themid;
                        EcosphereContentListActivity.launch(context, temp);
                    }
                });
                labal2TextView.setVisibility(View.GONE);
                labal3TextView.setVisibility(View.GONE);
            }

            // Writes content1 back into the bean, so later binds of the same post find content2
            // already set.
            if (post.content2 == null) {
                post.content2 = post.content1;
            }
            // Only the construction matters here; the binder instance is not kept.
            new SectionViewBinder(holder, post.content2, post.tupian);
            holder.getView(R.id.ll_ecosphere_content_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured at bind time and goes into both static fields
                    // before the detail screen starts.
                    PostLikeEvent.selectedPosition = position;
                    PostDeleteEvent.selectedPosition = position;
                    // contentType 0 opens MediaDetailActivity, otherwise PostDetailActivity, with
                    // mode 1 for tabIndex 0 and 2 otherwise; for example contentType 1 and
                    // tabIndex 1 open PostDetailActivity with 2 and sourceType "2".
                    if (contentType == 0) {
                        sourceType = "1";
                        if (tabIndex == 0) {
                            MediaDetailActivity.start(context, 1, post, post.id, sourceType);
                        } else {
                            MediaDetailActivity.start(context, 2, post, post.id, sourceType);
                        }
                    } else {
                        sourceType = "2";
                        if (tabIndex == 0) {
                            PostDetailActivity.start(context, 1, post, sourceType);
                        } else {
                            PostDetailActivity.start(context, 2, post, sourceType);
                        }
                    }
                }
            });
        }
    }
}
