/*
 * Shows a list of PostBean entries handed in through the fragment arguments and turns a tap on an
 * entry into an EventBus message. The fragment registers with the default EventBus when its view
 * is created and unregisters when the view is destroyed, so like events reach it only while it has
 * a view. onActivityCreated builds the RecyclerView with EcosphereListAdapter and fills it once
 * from the "argument" list, choosing the content or empty state of the CommonLayout. A second
 * adapter renders fuller post rows with avatar, badge, like count and sections, and opens a post
 * detail screen on tap.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import tv.v51.android.ui.post.create.CreatePostSearchActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

public class EcosphereFragment extends BaseFragment {

    /**
     * Taken from getContext() in onActivityCreated; it stays null until then.
     */
    private Context context;
    /**
     * Created in onActivityCreated and handed to PostLikeEvent.onLikeEvent whenever a like event
     * arrives.
     */
    private EcosphereListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so a view that is created again registers
        // the fragment again without a duplicate registration.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.common_recycle_view, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getContext();
        View view = getView();
        // Both lookups need getView(), which is why setup waits until onActivityCreated rather
        // than happening in onCreateView.
        CommonLayout commonLayout = ViewFinder.find(view, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));
        RecyclerView contentList = ViewFinder.find(view, R.id.common_content);
        contentList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new EcosphereListAdapter(context);
        contentList.setAdapter(adapter);
        // Needs fragment arguments to be set. A null list is handled the same as an empty one:
        // both lead to the empty state instead of the content.
        List<PostBean> beanList = getArguments().getParcelableArrayList("argument");
        if (beanList != null && !beanList.isEmpty()) {
            adapter.setData(beanList);
            // Starts the freshly filled list at its first row.
            contentList.scrollToPosition(0);
            commonLayout.showContent();
        } else {
            commonLayout.showEmpty();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the adapter can be changed directly
     * inside the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    /**
     * Static, so rows hold no reference to the fragment. Each row shows a name, an image and a
     * content count, and a tap publishes a selection instead of navigating.
     */
    private static class EcosphereListAdapter extends BaseRecyclerAdapter<PostBean> {

        Context context;

        public EcosphereListAdapter(Context context) {
            super(context, R.layout.item_activity_search_ecosphere_list);
            this.context = context;
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean postBean, final int position) {

            CircularImageView headView = holder.getView(R.id.civ_ecosphere_list_head);
            TextView title = holder.getView(R.id.tv_ecosphere_list_title);
            TextView num = holder.getView(R.id.tv_ecosphere_list_num);
            // Missing values fall back per field: an empty or null contentnum shows "0", a null
            // quanimg loads an empty URL, and a null quanname shows empty text.
            final String contentNum = TextUtils.isEmpty(postBean.contentnum) ? "0" : postBean.contentnum;
            String headImgUrl = postBean.quanimg == null ? "" : ImageUrlBuilder.build(postBean.quanimg);
            final String titleString = postBean.quanname == null ? "" : postBean.quanname;
            title.setText(titleString);
            num.setText(contentNum);

            ImageLoader.getInstance().loadImage(headView, headImgUrl);

            holder.getView(R.id.rl_Ecosphere_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped position is written to a static field before posting, so
                    // receivers of the SearchResult can read which row was chosen.
                    PostContentEvent.selectedPosition = position;
                    CreatePostSearchActivity.SearchResult event = new CreatePostSearchActivity.SearchResult();
                    event.text = titleString;
                    event.post = postBean;
                    // Receivers get this fixed type tag together with the tapped post and its
                    // title text.
                    event.type = "quanzi";
                    EventBus.getDefault().post(event);
                }
            });

        }
    }

    /**
     * Renders rows for individual posts. The presenter keeps the like-count view in step with the
     * item and handles taps on that view.
     */
    private class EcosphereContentAdapter extends BaseRecyclerAdapter<PostBean> {
        private PostCountPresenter actionPresenter;
        private Context context;

        public EcosphereContentAdapter(Context context) {
            super(context, R.layout.item_activity_ecosphere_content_list);
            this.context = context;
            this.actionPresenter = new PostCountPresenter(context);
        }

        @Override
        protected void bindItem(final ViewHolder holder, final PostBean item, final int position) {
            CircularImageView headView = holder.getView(R.id.civ_content_list_item_head);
            TextView title = holder.getView(R.id.tv_content_list_item_title);
            ImageView vipImage = holder.getView(R.id.iv_media_popular_vip);
            TextView name = holder.getView(R.id.tv_content_list_item_name);
            final TextView goodNum = holder.getView(R.id.tv_content_list_item_good_num);
            TextView commentNum = holder.getView(R.id.tv_content_list_item_comment_num);
            LinearLayout itemLayout = holder.getView(R.id.ll_ecosphere_content_list_item);
            TextView delPost = holder.getView(R.id.tv_content_list_item_del);
            TextView cannelSticky = holder.getView(R.id.tv_content_list_item_cannel_sticky);
            TextView stickyView = holder.getView(R.id.tv_content_item_sticky);

            View emptyView = holder.getView(R.id.view_empty_item);
            // Set to visible on every bind, whatever the item holds.
            emptyView.setVisibility(View.VISIBLE);

            final PostBean topicBean = getItem(position);
            final String contentContent = topicBean.title == null ? "" : topicBean.title;
            final String number = topicBean.commentnum == null ? "0" : topicBean.commentnum;
            final String usernameString = topicBean.username == null ? "" : topicBean.username;
            // Without faceimg the drawable is cleared so that a recycled row does not keep the
            // previous avatar. Otherwise the path is appended to a fixed host.
            if (topicBean.faceimg != null) {
                ImageLoader.getInstance().loadImage(headView, "http://www.app.example" + topicBean.faceimg);
            } else {
                headView.setImageDrawable(null);
            }
            int ifguan = IntUtils.parseInt(topicBean.ifguan);
            String ifmaster = topicBean.ifmaster == null ? "0" : topicBean.ifmaster;
            String ifzhuan = topicBean.ifzhuan == null ? "0" : topicBean.ifzhuan;
            int ifVip = IntUtils.parseInt(topicBean.ifvip);

            // Badge precedence: ifguan 1 wins, then ifzhuan "1" or "2", then ifmaster "0" shows
            // the yellow badge only when ifvip is 1. Any other ifmaster gets the blue master
            // badge. Example: ifguan "0", ifzhuan null becomes "0", ifmaster "1" gives the blue
            // badge.
            if (ifguan == 1) {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifzhuan)) {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifzhuan)) {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(R.drawable.vip_zhuan_2);
            } else if ("0".equals(ifmaster)) {
                if (ifVip == 1) {
                    vipImage.setVisibility(View.VISIBLE);
                    vipImage.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                } else {
                    vipImage.setVisibility(View.GONE);
                }
            } else {
                vipImage.setVisibility(View.VISIBLE);
                vipImage.setImageResource(R.drawable.ic_ecoer_master_blue);
            }

            title.setText(usernameString);
            name.setText(contentContent);
            commentNum.setText(context.getString(R.string.ecosphere_content_common, number));
            // Draws the count for this item first, then the click below lets the presenter change
            // it in place.
            actionPresenter.updateCountView(goodNum, item);

            goodNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionPresenter.clickCount(goodNum, item);
                }
            });

            // content2 is filled from content1 on the item itself, so later binds and any other
            // holder of this bean see the copied value.
            if (item.content2 == null) {
                item.content2 = item.content1;
            }

            // Built only for what it does to the holder's views; the instance is not kept.
            new SectionViewBinder(holder, item.content2, item.tupian);

            // The sticky and delete controls are hidden on every bind, so they never show in this
            // list.
            cannelSticky.setVisibility(View.GONE);
            stickyView.setVisibility(View.GONE);
            delPost.setVisibility(View.GONE);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the row position in PostLikeEvent's static field before opening the
                    // detail screen for this item.
                    PostLikeEvent.selectedPosition = position;
                    PostDetailActivity.startWithoutArcType(context, 0, item);
                }
            });
        }
    }
}
