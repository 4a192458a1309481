/*
 * Shows the posts of one category as a pull-to-refresh, load-more list in the same row style as
 * the media feed. The category ID goes from newInstance into the fragment arguments and then into
 * categoryId, which the anonymous ListPresenter reads on every page request together with its
 * inherited paging counters. Page results pass through the ListPresenter base into PostAdapter,
 * and both success and failure stop the swipe spinner. The fragment listens on EventBus only
 * between onCreateView and onDestroyView, handing like events to the adapter. Each row gets its
 * badge, labels, counts, time and content from PostAdapter, and the label binder is static and
 * public, needing only a Context and three views.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.SearchApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.CateBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.PostDingPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.ui.find.search.LabelMediaListActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

/**
 * 分类显示的文章（跟media一样的样式）
 */
public class CategoryPostFragment extends LazyFragment {

    /**
     * Argument key under which newInstance stores the category ID and onCreateView reads it back.
     */
    public static final String CATE1_ARG = "cate1";
    // 分类ID
    private String categoryId;

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PostAdapter postAdapter;

    /**
     * Keeping the ID in the arguments instead of a field lets the fragment framework hand it back
     * when it recreates the fragment.
     */
    public static CategoryPostFragment newInstance(String cate1) {
        CategoryPostFragment fragment = new CategoryPostFragment();

        Bundle args = new Bundle();
        args.putString(CATE1_ARG, cate1);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read before any load starts, because onLoadMore sends categoryId as the cate1 filter;
        // getArguments() returns null if the fragment was not built through newInstance.
        categoryId = getArguments().getString(CATE1_ARG);
        // 公用的下拉刷新加载框，有加载更多功能
        View view = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);
        commonLayout = ViewFinder.find(view, R.id.common_layout);

        refreshLayout = ViewFinder.find(view, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only resets the presenter's paging state; the spinner stays on until
                // hideRefresh runs on the next success or failure.
                listPresenter.resetState();
            }
        });

        recyclerView = ViewFinder.find(view, R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        postAdapter = new PostAdapter(getActivity());
        recyclerView.setAdapter(postAdapter);

        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice, so every view creation needs a matching teardown.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any page request still in flight so its callback does not reach views that are
        // being torn down.
        listPresenter.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initData() {
        // Flags the data as initialized, then hands the layout, the list and the adapter to the
        // presenter for the first page.
        setDataInitialized(true);
        listPresenter.load(commonLayout, recyclerView, postAdapter);
    }

    @Override
    public void cancelInit() {

    }

    /**
     * 列表控制器
     */
    private ListPresenter<PostBean> listPresenter = new ListPresenter<PostBean>() {

        // Builds the request from the current categoryId, the inherited pageIndex and pageSize and
        // the session token, and passes the presenter itself as the callback so the result lands
        // in onSuccess or onFailure below.
        @Override
        public void onLoadMore() {

            String token = UserSession.getInstance().getToken(getContext());
            SearchApi.CategoryListParams params = new SearchApi.CategoryListParams();
            params.cate1 = categoryId;
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(pageSize);
            params.token = token;
            params.needcut = "1";
            SearchApi.request("category", this, params);
        }

        @Override
        public void onSuccess(List<PostBean> posts) {
            // The base class applies the page to the list first; the spinner is hidden only
            // afterwards, on success and on failure alike.
            super.onSuccess(posts);
            hideRefresh();
        }

        @Override
        public void onFailure(ApiError error) {
            super.onFailure(error);
            hideRefresh();
        }

        // Turns the swipe spinner off only when it is showing; runs after every page result.
        private void hideRefresh() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Delivered on the main thread because the handler passes postAdapter, a UI object, to the
     * shared PostLikeEvent handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        PostLikeEvent.onLikeEvent(postAdapter, event);
    }

    /**
     * Fills up to three labels from the first three tags in order and stops at the first tag with
     * an empty classifyname: that label and all after it are hidden. Each later label is checked
     * against the visibility just written to the one before it. Example: names [A, "", C] show
     * only A; [A, B, C, D] show A, B, C and ignore D; a null or empty list hides all three. Every
     * call sets all three visibilities, so recycled rows never keep old labels.
     */
    public static void bindCategoryLabels(final Context context, final List<CateBean> tags
            , TextView tv_medai_att_item_label1, TextView tv_medai_att_item_label2, TextView tv_medai_att_item_label3) {
        if (tags == null || tags.isEmpty()) {
            tv_medai_att_item_label1.setVisibility(View.GONE);
            tv_medai_att_item_label2.setVisibility(View.GONE);
            tv_medai_att_item_label3.setVisibility(View.GONE);
            return;
        }
        int size = tags.size();
        // 第一个
        if (size > 0) {
            String classifyname = tags.get(0).classifyname;
            if (!TextUtils.isEmpty(classifyname)) {
                bindLabel(context, tv_medai_att_item_label1, classifyname, tags.get(0).cateid);
            } else {
                tv_medai_att_item_label1.setVisibility(View.GONE);
                tv_medai_att_item_label2.setVisibility(View.GONE);
                tv_medai_att_item_label3.setVisibility(View.GONE);
            }
        } else {
            tv_medai_att_item_label1.setVisibility(View.GONE);
            tv_medai_att_item_label2.setVisibility(View.GONE);
            tv_medai_att_item_label3.setVisibility(View.GONE);
        }
        // 第二个
        if (size > 1 && tv_medai_att_item_label1.getVisibility() == View.VISIBLE) {
            String classifyname = tags.get(1).classifyname;
            if (!TextUtils.isEmpty(classifyname)) {
                bindLabel(context, tv_medai_att_item_label2, classifyname, tags.get(1).cateid);
            } else {
                tv_medai_att_item_label2.setVisibility(View.GONE);
                tv_medai_att_item_label3.setVisibility(View.GONE);
            }
        } else {
            tv_medai_att_item_label2.setVisibility(View.GONE);
            tv_medai_att_item_label3.setVisibility(View.GONE);
        }
        // 第三个
        if (size > 2 && tv_medai_att_item_label2.getVisibility() == View.VISIBLE) {
            String classifyname = tags.get(2).classifyname;
            if (!TextUtils.isEmpty(classifyname)) {
                bindLabel(context, tv_medai_att_item_label3, classifyname, tags.get(2).cateid);
            } else {
                tv_medai_att_item_label3.setVisibility(View.GONE);
            }
        } else {
            tv_medai_att_item_label3.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the label with the given text and replaces any earlier click listener, so a recycled
     * view opens LabelMediaListActivity with this tag's name and cateid rather than a previous
     * row's.
     */
    private static void bindLabel(final Context context, TextView label, String string, final String cateid) {
        label.setVisibility(View.VISIBLE);
        label.setText(string);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelMediaListActivity.start(context, string, cateid);
            }
        });
    }

    /**
     * Binds PostBean rows in the media-feed item layout; one PostDingPresenter, created with the
     * activity, serves every row for showing and toggling likes.
     */
    private static class PostAdapter extends BaseRecyclerAdapter<PostBean> {

        private SectionViewBinder contentPresenter;
        private PostDingPresenter likePresenter;

        public PostAdapter(Activity activity) {
            super(activity, R.layout.item_fragment_media_att_and_new);
            likePresenter = new PostDingPresenter(activity);
        }

        @Override
        protected void bindItem(ViewHolder viewHolder, final PostBean post, final int position) {

            CircularImageView civ_media_att_item_head = viewHolder.getView(R.id.civ_media_att_item_head);
            final TextView tv_media_att_item_name = viewHolder.getView(R.id.tv_media_att_item_title); // 第一行的用户名在title
            ImageView iv_media_popular_vip = viewHolder.getView(R.id.iv_media_popular_vip);
            final TextView tv_media_att_item_title = viewHolder.getView(R.id.tv_media_att_item_name); // 第二行的title在name
            final TextView tv_medai_att_item_label1 = viewHolder.getView(R.id.tv_medai_att_item_label1);
            final TextView tv_medai_att_item_label2 = viewHolder.getView(R.id.tv_medai_att_item_label2);
            final TextView tv_medai_att_item_label3 = viewHolder.getView(R.id.tv_medai_att_item_label3);

            final TextView tv_media_att_item_zan_num = viewHolder.getView(R.id.tv_media_att_item_zan_num);
            TextView tv_media_att_item_msg_num = viewHolder.getView(R.id.tv_media_att_item_msg_num);
            TextView tv_media_att_item_time = viewHolder.getView(R.id.tv_media_att_item_time);

            // ifguan == 1 显示红色大V
            // ifmaster（蓝标） > ifvip（黄标）
            final int ifguan = IntUtils.toInt(post.ifguan);
            // ifzhuan==1 专栏1.0 ; ifzhuan==2 专栏2.0
            final String ifmaster = post.ifmaster == null ? "0" : post.ifmaster;
            final String ifzhuan = post.ifzhuan == null ? "0" : post.ifzhuan;
            final int ifvip = IntUtils.toInt(post.ifvip);
            // First match wins: ifguan 1 gives the red badge; otherwise ifzhuan "1" or "2" gives
            // the matching column badge; otherwise ifmaster "0" (a null ifmaster counts as "0")
            // shows the yellow badge when ifvip is 1 and no badge otherwise; any other ifmaster
            // gives the blue badge. Example: ifguan 0, ifzhuan null, ifmaster "1" shows blue even
            // when ifvip is 1.
            if (ifguan == 1) {
                iv_media_popular_vip.setVisibility(View.VISIBLE);
                iv_media_popular_vip.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifzhuan)) {
                iv_media_popular_vip.setVisibility(View.VISIBLE);
                iv_media_popular_vip.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifzhuan)) {
                iv_media_popular_vip.setVisibility(View.VISIBLE);
                iv_media_popular_vip.setImageResource(R.drawable.vip_zhuan_2);
            } else if ("0".equals(ifmaster)) {
                if (ifvip == 1) {
                    iv_media_popular_vip.setVisibility(View.VISIBLE);
                    iv_media_popular_vip.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                } else {
                    iv_media_popular_vip.setVisibility(View.GONE);
                }
            } else {
                iv_media_popular_vip.setVisibility(View.VISIBLE);
                iv_media_popular_vip.setImageResource(R.drawable.ic_ecoer_master_blue);
            }

            ImageLoader.getInstance().loadImage(civ_media_att_item_head, ImageUrlBuilder.build(post.faceimg));
            // Null fields fall back to "" or "0" so a recycled row never keeps the previous post's
            // text.
            tv_media_att_item_title.setText(post.title == null ? "" : post.title);
            tv_media_att_item_name.setText(post.username == null ? "" : post.username);
            tv_media_att_item_msg_num.setText(post.pinglunnum == null ? "0" : post.pinglunnum);
            // The like view is refreshed from this post on every bind and its click listener
            // replaced, so clickDing always acts on the post now shown in the row.
            likePresenter.updateDingView(tv_media_att_item_zan_num, post);
            tv_media_att_item_zan_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePresenter.clickDing(tv_media_att_item_zan_num, post);
                }
            });

            // Uses the adapter's context so label clicks can start an activity.
            bindCategoryLabels(context, post.tags, tv_medai_att_item_label1, tv_medai_att_item_label2, tv_medai_att_item_label3);

            // create_time is parsed to a long and multiplied by 1000 in long arithmetic before
            // formatTime gets it.
            tv_media_att_item_time.setText(IntUtils.formatTime(IntUtils.toLong(post.create_time) * 1000L));

            // Copies content1 into content2 when content2 is missing; the write goes into the post
            // itself, so later binds of the same item find content2 already set.
            if (post.content2 == null) {
                post.content2 = post.content1;
            }
            // A new SectionViewBinder is built on every bind from this holder, the chosen content
            // and tupian; the field only keeps the most recent one.
            this.contentPresenter = new SectionViewBinder(viewHolder, post.content2, post.tupian);
            viewHolder.getView(R.id.ll_media_att_item).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 记录当前选中
                    PostLikeEvent.selectedPosition = position;
                    // Opens media detail with the whole post and its id, after the row's position
                    // has been recorded in the shared static field.
                    MediaDetailActivity.start(context, 0, post, post.id);
                }
            });

        }
    }
}
