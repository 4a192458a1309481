/*
 * Lists the posts for one category tag. The tag name and category id arrive as intent extras, and
 * the name becomes the toolbar title. A paging presenter drives loading by calling onLoadMore with
 * its current page index and size; that method builds a search request filtered by the category id
 * and passes the presenter itself as the response callback. The adapter fills each post row with
 * the time, counts, avatar, one badge chosen by a priority chain, up to three tag labels, a like
 * button and a content section. The activity is registered on the EventBus between onCreate and
 * onDestroy so that like events can reach the adapter.
 */
package tv.v51.android.ui.find.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.PostDingPresenter;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.PostLikeEvent;
import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.MediaListFragment;
import unnamed.ImageUrlBuilder;
import unnamed.ViewFinder;
import unnamed.IntUtils;

/**
 * 标签帖子列表
 */
public class LabelMediaListActivity extends BaseActivity {

    /**
     * These keys are shared by start, which writes the extras, and initView, which reads them
     * back.
     */
    private static final String KEY_KEYWORD = "keyword";

    private static final String KEY_CATE_ID = "cateId";

    private String keyword;

    private String cateId;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * 打开标签帖子列表
     */
    public static void start(Context context, String keyword, String cateId) {
        Intent intent = new Intent(context, LabelMediaListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(KEY_KEYWORD, keyword);
        intent.putExtra(KEY_CATE_ID, cateId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate and is undone in onDestroy. onLikeEvent relies on the
        // adapter that initView creates right after this call.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    private void initView() {
        keyword = getIntent().getStringExtra(KEY_KEYWORD);
        cateId = getIntent().getStringExtra(KEY_CATE_ID);
        presenter.setTitle(keyword);
        presenter.setLeftIconRes(R.drawable.ic_back);
        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView recyclerView = ViewFinder.find(this, R.id.common_content);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before pageLoader.load is called, because load is handed this
        // adapter.
        adapter = new PostAdapter(this);
        recyclerView.setAdapter(adapter);
        pageLoader.load(commonLayout, recyclerView, adapter);
    }

    private ListPresenter<PostBean> pageLoader = new ListPresenter<PostBean>() {
        @Override
        public void onLoadMore() {
            // The token is read on every page request, so a session change takes effect from the
            // next page.
            String token = UserSession.getInstance().getToken(LabelMediaListActivity.this);
            SearchApi.ShowLableParams params = new SearchApi.ShowLableParams();
            // pageIndex and pageSize belong to the presenter and are sent as strings. needcut is
            // fixed to "1" on every request.
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(pageSize);
            params.needcut = "1";
            params.token = token;
            params.cateid = cateId;
            SearchApi.request("showlabel", this, params);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending loads are cancelled on destroy, in the same teardown as the EventBus unregister
        // that pairs with onCreate.
        pageLoader.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    private PostAdapter adapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        // Hands the event and this adapter to PostLikeEvent's static handler.
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    private class PostAdapter extends BaseRecyclerAdapter<PostBean> {

        /**
         * This field shadows the activity's toolbar presenter. Inside the adapter, presenter means
         * this like helper, which is why the click listener names it PostAdapter.this.presenter.
         */
        private PostDingPresenter presenter;

        public PostAdapter(Activity context) {
            super(context, R.layout.item_activity_ecosphere_content_list);
            this.presenter = new PostDingPresenter(context);
        }

        @Override
        protected void bindItem(BaseRecyclerAdapter.ViewHolder holder, final PostBean post, final int position) {
            // 查找组件
            final TextView tv_content_list_item_time = holder.getView(R.id.tv_content_list_item_time); // 时间
            TextView tv_content_item_sticky = holder.getView(R.id.tv_content_item_sticky); // 置顶
            TextView tv_content_list_item_cannel_sticky = holder.getView(R.id.tv_content_list_item_cannel_sticky);// 取消置顶
            TextView tv_content_list_item_del = holder.getView(R.id.tv_content_list_item_del); // 删除
            final TextView tv_content_list_item_zan_num = holder.getView(R.id.tv_content_list_item_zan_num); // 赞
            TextView tv_content_list_item_comment_num = holder.getView(R.id.tv_content_list_item_comment_num); //评论
            TextView tv_content_list_item_good_num = holder.getView(R.id.tv_content_list_item_good_num); //荐
            TextView tv_content_list_item_title = holder.getView(R.id.tv_content_list_item_title); //标题
            TextView tv_content_list_item_name = holder.getView(R.id.tv_content_list_item_name); //名字
            CircularImageView civ_content_list_item_head = holder.getView(R.id.civ_content_list_item_head); //头像
            final ImageView guan = holder.getView(R.id.iv_media_popular_vip);

            // Visibility is set on every bind because rows are recycled and may still show another
            // post's state. Sticky, unsticky, delete and the recommend count are always hidden in
            // this list.
            tv_content_list_item_time.setVisibility(View.VISIBLE);
            tv_content_list_item_zan_num.setVisibility(View.VISIBLE);
            tv_content_item_sticky.setVisibility(View.GONE);
            tv_content_list_item_cannel_sticky.setVisibility(View.GONE);
            tv_content_list_item_del.setVisibility(View.GONE);
            tv_content_list_item_good_num.setVisibility(View.GONE);

            holder.getView(R.id.include_post_labels).setVisibility(View.VISIBLE);
            TextView tvLabel1 = holder.getView(R.id.tv_medai_att_item_label1);
            TextView tvLabel2 = holder.getView(R.id.tv_medai_att_item_label2);
            TextView tvLabel3 = holder.getView(R.id.tv_medai_att_item_label3);

            // create_time is read as seconds and multiplied by 1000 to get milliseconds; for
            // example "1500000000" becomes 1500000000000. A non-numeric value throws, the stack
            // trace is printed, and the time stays empty.
            String time = "";//时间
            if (post.create_time != null) {
                try {
                    time = IntUtils.formatTime(Long.parseLong(post.create_time) * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String title = "";
            if (post.title != null) {
                title = post.title;
            }
            String name = "";
            if (post.username != null) {
                name = post.username;
            }

            // Missing like and comment counts show as "0", not blank.
            String zanNum = "0";
            if (post.ding != null) {
                zanNum = post.ding;
            }
            String commentNum = "0";
            if (post.pinglunnum != null) {
                commentNum = post.pinglunnum;
            }
            // Clearing the image when there is no avatar stops a recycled row from showing the
            // previous post's avatar.
            if (post.faceimg != null) {
                ImageLoader.getInstance().loadImage(civ_content_list_item_head, ImageUrlBuilder.buildUrl(post.faceimg));
            } else {
                civ_content_list_item_head.setImageDrawable(null);
            }
            tv_content_list_item_time.setText(time);
            tv_content_list_item_name.setText(title);
            tv_content_list_item_title.setText(name);
            tv_content_list_item_zan_num.setText(zanNum);
            tv_content_list_item_comment_num.setText(commentNum);
            int guardian = IntUtils.toInt(post.ifguan);
            // A null ifmaster or ifzhuan becomes "0", so those cases fall into the "0" branches
            // below.
            String ifmaster = (post.ifmaster == null ? "0" : post.ifmaster);
            String ifzhuan = (post.ifzhuan == null ? "0" : post.ifzhuan);
            int ifvip = IntUtils.toInt(post.ifvip);

            // Only one badge is shown, chosen in this order: ifguan of 1, then ifzhuan "1" or "2",
            // then ifmaster. When ifmaster is "0", a badge appears only if ifvip is 1; any other
            // ifmaster value gives the master badge. For example, ifzhuan "2" with ifvip 1 shows
            // vip_zhuan_2.
            if (guardian == 1) {
                guan.setVisibility(View.VISIBLE);
                guan.setImageResource(R.drawable.ic_ecoer_vip_red);

            } else if ("1".equals(ifzhuan)) {
                guan.setVisibility(View.VISIBLE);
                guan.setImageResource(R.drawable.vip_zhuan);

            } else if ("2".equals(ifzhuan)) {
                guan.setVisibility(View.VISIBLE);
                guan.setImageResource(R.drawable.vip_zhuan_2);

            } else if ("0".equals(ifmaster)) {
                if (ifvip == 1) {
                    guan.setVisibility(View.VISIBLE);
                    guan.setImageResource(R.drawable.ic_ecoer_vip_yellow);

                } else {
                    guan.setVisibility(View.GONE);
                }
            } else {
                guan.setVisibility(View.VISIBLE);
                guan.setImageResource(R.drawable.ic_ecoer_master_blue);

            }


            tv_content_list_item_comment_num.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_self_media_comment, 0, 0, 0);
            MediaListFragment.bindCategoryLabels(context, post.tags, tvLabel1, tvLabel2, tvLabel3);
            // The like view is refreshed for this post before its listener is attached. The
            // listener captures this row's view and post, so a tap acts on the current binding.
            this.presenter.updateDingView(tv_content_list_item_zan_num, post);
            tv_content_list_item_zan_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostAdapter.this.presenter.clickDing(tv_content_list_item_zan_num, post);
                }
            });

            // When content2 is missing, the post bean itself is changed to use content1, so the
            // fallback stays on the shared object after this bind.
            if (post.content2 == null) {
                post.content2 = post.content1;
            }
            new SectionViewBinder(holder, post.content2, post.tupian);
            holder.getView(R.id.ll_ecosphere_content_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedPosition is a static field set before the detail screen opens,
                    // recording which row was opened. The position is the one captured when the
                    // row was bound.
                    PostLikeEvent.selectedPosition = position;
                    MediaDetailActivity.start(context, 1, post, post.id);
                }
            });
        }
    }

}
