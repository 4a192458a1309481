/*
 * Shows a read-only list of posts handed in through the fragment arguments, each rendered as a
 * card with author badge, title, comment count, like counter and content sections. onCreateView
 * inflates the view and subscribes to EventBus; onActivityCreated then builds the RecyclerView and
 * adapter and fills it from the "argument" list, or shows the empty state. A tapped row is
 * recorded in PostLikeEvent.selectedPosition before the detail screen opens, and like events are
 * passed with the adapter to PostLikeEvent.onLikeEvent on the main thread until onDestroyView
 * unsubscribes.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.BaseFragment;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.PostCountPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

/**
 * 生态圈列表
 * */
public class PostListFragment extends BaseFragment {

    private Context context;

    private PostAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroyView, so events are delivered
        // only while the view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.common_recycle_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup happens here rather than in onCreateView because getView() returns the inflated
        // root only after onCreateView has returned.
        context = getContext();
        View root = getView();

        CommonLayout layout = ViewFinder.find(root, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));
        RecyclerView listView = ViewFinder.find(root, R.id.common_content);
        listView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PostAdapter(context);
        listView.setAdapter(adapter);

        Bundle arguments = getArguments();
        // Expects the arguments bundle to carry the posts under the "argument" key; a missing or
        // empty list shows the empty state instead of content.
        List<PostBean> list = arguments.getParcelableArrayList("argument");

        // display
        if (list == null || list.isEmpty()) {
            layout.showEmpty();
        } else {
            adapter.setData(list);
            listView.scrollToPosition(0);
            layout.showContent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        // Delivered on the main thread per the subscription mode; all handling is delegated to
        // PostLikeEvent.onLikeEvent with this fragment's adapter.
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    /**
     * Binds each post to the ecosphere card layout; one PostCountPresenter is created per adapter
     * and shared by every row's like counter.
     */
    private class PostAdapter extends BaseRecyclerAdapter<PostBean> {
        private Context mContext;
        private PostCountPresenter presenter;

        public PostAdapter(Context context) {
            super(context, R.layout.item_activity_ecosphere_content_list);
            mContext = context;
            presenter = new PostCountPresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder vh, final PostBean postBean, final int position) {
            CircularImageView headIv = vh.getView(R.id.civ_content_list_item_head);
            TextView titleTv = vh.getView(R.id.tv_content_list_item_title);
            ImageView vipV = vh.getView(R.id.iv_media_popular_vip);
            TextView nameTv = vh.getView(R.id.tv_content_list_item_name);
            final TextView goodsNumTv = vh.getView(R.id.tv_content_list_item_good_num);
            TextView commentNumTv = vh.getView(R.id.tv_content_list_item_comment_num);
            LinearLayout itemLL = vh.getView(R.id.ll_ecosphere_content_list_item);
            TextView tvDel = vh.getView(R.id.tv_content_list_item_del);
            TextView tvCannelSticky = vh.getView(R.id.tv_content_list_item_cannel_sticky);
            TextView tvSticky = vh.getView(R.id.tv_content_item_sticky);
            View emptyView = vh.getView(R.id.view_empty_item);
            emptyView.setVisibility(View.VISIBLE);

            PostBean item = getItem(position);
            // Null fields fall back to empty text and a comment count of "0", so the formatted
            // comment string never shows null.
            String title = item.title == null ? "" : item.title;
            String commentNum = item.commentnum == null ? "0" : item.commentnum;
            String userName = item.username == null ? "" : item.username;

            //head img
            if (item.faceimg != null) {
                // Avatar paths are relative, so the server prefix is added in front. When there is
                // no avatar, the recycled image is cleared.
                ImageLoader.getInstance().loadImage(headIv,
                        "http://www.appserver.example" + item.faceimg);
            } else {
                headIv.setImageDrawable(null);
            }
            // Badge precedence: ifguan 1 shows the red VIP icon; otherwise ifzhuan "1" or "2"
            // picks one of two icons; otherwise a non-"0" ifmaster shows the blue master icon;
            // only when ifmaster is "0" does ifvip 1 show the yellow icon, else the badge is
            // hidden. Null ifmaster or ifzhuan count as "0", so a user with only ifvip 1 gets
            // yellow.
            int ifGuan = IntUtils.toInt(item.ifguan);
            String ifMaster = item.ifmaster == null ? "0" : item.ifmaster;
            String ifZhuan = item.ifzhuan == null ? "0" : item.ifzhuan;

            int ifVip = IntUtils.toInt(item.ifvip);

            if (ifGuan == 1) {
                vipV.setVisibility(View.VISIBLE);
                vipV.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifZhuan)) {
                vipV.setVisibility(View.VISIBLE);
                vipV.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifZhuan)) {
                vipV.setVisibility(View.VISIBLE);
                vipV.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ifMaster)) {
                    if (ifVip == 1) {
                        vipV.setVisibility(View.VISIBLE);
                        vipV.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        vipV.setVisibility(View.GONE);
                    }
                } else {
                    vipV.setVisibility(View.VISIBLE);
                    vipV.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            titleTv.setText(userName);
            nameTv.setText(title);
            commentNumTv.setText(mContext.getString(R.string.ecosphere_content_common, commentNum));
            //点赞
            presenter.updateCountView(goodsNumTv, postBean);
            goodsNumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickCount(goodsNumTv, postBean);
                }
            });

            // When content2 is null, content1 is copied into the bean itself, so the fallback
            // persists for later binds and for the bean passed to the detail screen.
            if (postBean.content2 == null) {
                postBean.content2 = postBean.content1;
            }
            // The binder is built only for its effect on the holder; the instance is not kept.
            new SectionViewBinder(vh, postBean.content2, postBean.tupian);

            // Sticky, unsticky and delete actions are hidden on every bind, so recycled rows never
            // show them in this list.
            tvCannelSticky.setVisibility(View.GONE); //取消置顶
            tvSticky.setVisibility(View.GONE);  //置顶
            tvDel.setVisibility(View.GONE); //删除
            itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position stored is the one captured when this row was bound, written to
                    // the static field before the detail screen opens.
                    PostLikeEvent.selectedPosition = position;
                    PostDetailActivity.startWithoutArcType(mContext, 0, postBean);
                }
            });
        }
    }
}
