/*
 * Shows the media tab of search results. The post list comes in through the arguments and is shown
 * in a vertical RecyclerView. When that list is non-empty, a header of topic labels is requested
 * for the search keyword and placed above the posts. Each row shows author badges, time, comment
 * and like counts, category labels and content sections, and opens the detail screen on tap. Like
 * changes arrive as PostLikeEvent on the default EventBus, to which the fragment is registered
 * between onCreateView and onDestroyView.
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
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseFragment;
import tv.v51.android.model.LabelBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.PostDingPresenter;
import tv.v51.android.presenter.SectionViewBinder;
import tv.v51.android.ui.find.search.AllLabelActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

public class SearchMediaFragment extends BaseFragment {

    private Context context;
    private RecyclerView recyclerView;
    private ApiCallback<LabelBean> labelCallback;
    private PostAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.common_recycle_view, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a field because addLabelViews and the adapter's bindItem read it later.
        context = getContext();
        View view = getView();
        final CommonLayout layout = ViewFinder.findView(view, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));
        recyclerView = ViewFinder.findView(view, R.id.common_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PostAdapter(context);
        recyclerView.setAdapter(adapter);

        Bundle args = getArguments();
        // SearchPagerFragment puts the list under "argument". If there is no list or it is empty,
        // the empty state is shown and no label request is made.
        ArrayList<PostBean> arrayList = args.getParcelableArrayList("argument");
        if (arrayList != null && !arrayList.isEmpty()) {
            recyclerView.scrollToPosition(0);
            adapter.setData(arrayList);
            layout.showContent();
            loadLabels();

        } else {
            layout.showEmpty();
        }
    }

    private void loadLabels() {
        // The header layout is inflated against the RecyclerView only for its layout params and is
        // not attached; it appears only once it is passed to setHeaderView.
        final ViewGroup
                container = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.item_search_self_media_label, recyclerView, false);
        labelCallback = new ApiCallback<LabelBean>() {
            @Override
            public void onSuccess(LabelBean result) {
                // classifyname and num are parallel arrays, with num[i] holding the count for
                // label i. Example: names ["A","B"] with num ["3"] give A a count of 3, while B
                // gets nothing from num and keeps the count that a new LabelBean starts with.
                if (result.classifyname != null && result.classifyname.length > 0) {
                    List<LabelBean> list = new ArrayList<>();
                    for (int i = 0; i < result.classifyname.length; i++) {
                        LabelBean data = new LabelBean();
                        data.name = result.classifyname[i];
                        if (result.num != null && result.num.length > 0 && result.num.length > i) {
                            data.count = result.num[i];
                        }

                        // A label is left out of the header unless its count parses to a number
                        // above zero.
                        if (IntUtils.parseInt(data.count) > 0) {
                            list.add(data);
                        }
                    }

                    // If no label is left, the header is removed. If classifyname itself is null
                    // or empty, the header is not touched at all.
                    if (!list.isEmpty()) {
                        addLabelViews(container, list);
                        adapter.setHeaderView(container);

                    } else {
                        adapter.setHeaderView(null);
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // A failed request also removes the header, so only the posts are shown.
                adapter.setHeaderView(null);
            }
        };

        Bundle args = getArguments();
        // The keyword is read from the same arguments Bundle as the posts, under "search_keyword".
        String keyword = args.getString("search_keyword");
        SearchApi.request("label", labelCallback, keyword);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        // The handling is delegated to PostLikeEvent, which is given this fragment's adapter.
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    protected void addLabelViews(ViewGroup container, List<LabelBean> labels) {
        // The tv_more_tag view opens AllLabelActivity.
        ViewFinder.findView(container, R.id.tv_more_tag).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                AllLabelActivity.start(getContext());
            }
        });

        for (LabelBean label : labels) {
            View child = LayoutInflater.from(getContext()).inflate(R.layout.item_find_search_child,
                            container, false);
            // Inserting at childCount - 1 puts each label just before the header's last child, so
            // that child stays last and the labels keep list order. Example: with one existing
            // child, the first label goes in at index 0 and the second at index 1.
            container.addView(child, container.getChildCount() - 1);

            ImageView head = ViewFinder.findView(child, R.id.civ_find_search_child_head);
            TextView name = ViewFinder.findView(child, R.id.tv_find_search_child_name);
            TextView text = ViewFinder.findView(child, R.id.tv_find_search_child_title);
            text.setText(context.getString(R.string.search_tag_num, label.count));
            name.setText(label.name);
            // The icon is chosen by the first character of the label's name, compared against
            // string resources. A name that matches none of them falls back to ic_tag_he, the same
            // icon used by the last match.
            String format = label.name.substring(0, 1);
            if (context.getString(R.string.search_tag_bei).equals(format)) {
                head.setImageResource(R.drawable.ic_tag_bei);

            } else if (context.getString(R.string.search_tag_jia).equals(format)) {
                head.setImageResource(R.drawable.ic_tag_jia);

            } else if (context.getString(R.string.search_tag_dian).equals(format)) {
                head.setImageResource(R.drawable.ic_tag_dian);

            } else if (context.getString(R.string.search_tag_di).equals(format)) {
                head.setImageResource(R.drawable.ic_tag_di);

            } else if (context.getString(R.string.search_tag_min).equals(format)) {
                head.setImageResource(R.drawable.ic_tag_min);

            } else if (context.getString(R.string.search_tag_you).equals(format)) {
                head.setImageResource(R.drawable.ic_tag_you);

            } else if (context.getString(R.string.search_tag_gang).equals(format)) {
                head.setImageResource(R.drawable.ic_tag_gang);

            } else if (context.getString(R.string.search_tag_he).equals(format)) {
                head.setImageResource(R.drawable.ic_tag_he);

            } else {
                head.setImageResource(R.drawable.ic_tag_he);
            }
        }
    }

    /**
     * Binds each PostBean into item_activity_ecosphere_content_list. One PostDingPresenter serves
     * every row, both for showing likes and for handling like clicks.
     */
    private class PostAdapter extends BaseRecyclerAdapter<PostBean> {
        private PostDingPresenter presenter;

        public PostAdapter(Context context) {
            super(context, R.layout.item_activity_ecosphere_content_list);
            this.presenter = new PostDingPresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean post, final int position) {
            TextView timeView = holder.getView(R.id.tv_content_list_item_time);
            TextView stickyView = holder.getView(R.id.tv_content_item_sticky);
            TextView cancelStickyView = holder.getView(R.id
                    .tv_content_list_item_cannel_sticky);
            TextView delView = holder.getView(R.id.tv_content_list_item_del);
            final TextView zanNumView = holder.getView(R.id.tv_content_list_item_zan_num);
            ImageView vipIcon = holder.getView(R.id.iv_media_popular_vip);
            TextView commentNumView = holder.getView(R.id.tv_content_list_item_comment_num);
            TextView goodNumView = holder.getView(R.id.tv_content_list_item_good_num);
            TextView titleView = holder.getView(R.id.tv_content_list_item_title);
            TextView nameView = holder.getView(R.id.tv_content_list_item_name);
            CircularImageView headView = holder.getView(R.id.civ_content_list_item_head);
            View emptyView = holder.getView(R.id.view_empty_item);
            // Visibility is set on every bind because rows are recycled. The sticky,
            // cancel-sticky, delete and good-count views are always hidden, while the time, like
            // count and labels are always shown.
            emptyView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.VISIBLE);
            zanNumView.setVisibility(View.VISIBLE);
            stickyView.setVisibility(View.GONE);
            cancelStickyView.setVisibility(View.GONE);
            delView.setVisibility(View.GONE);
            goodNumView.setVisibility(View.GONE);
            View labelView = holder.getView(R.id.include_post_labels);
            labelView.setVisibility(View.VISIBLE);
            TextView label1 = holder.getView(R.id.tv_medai_att_item_label1);
            TextView label2 = holder.getView(R.id.tv_medai_att_item_label2);
            TextView label3 = holder.getView(R.id.tv_medai_att_item_label3);

            String timeString = "";
            if (post.create_time != null) {
                try {
                    // create_time is parsed and multiplied by 1000 before formatting; for example
                    // "1500" becomes 1500000. A value that fails to parse leaves the time blank
                    // and only prints the stack trace.
                    timeString = IntUtils.formatTime(
                            Long.parseLong(post.create_time) * 1000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 是否加V认证
            int ifGuan = IntUtils.parseInt(post.ifguan);
            // 达人
            String ifMaster = post.ifmaster == null ? "0" : post.ifmaster;
            // 是否专家
            String ifZhuan = post.ifzhuan == null ? "0" : post.ifzhuan;
            // 是否v认证
            int ifVip = IntUtils.parseInt(post.ifvip);

            // 加V认证
            if (ifGuan == 1) {
                // Badges are checked in a fixed order. An ifguan of 1 wins; next come ifzhuan "1"
                // or "2". Then an ifmaster of "0" (also used when it is null) leaves the choice to
                // ifvip, and any other ifmaster shows the master badge. Example: ifguan 0, ifzhuan
                // null, ifmaster null and ifvip 1 give the yellow badge.
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.ic_ecoer_vip_red);

            } else if ("1".equals(ifZhuan)) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifZhuan)) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.vip_zhuan_2);

            } else if ("0".equals(ifMaster)) {
                if (ifVip == 1) {
                    vipIcon.setVisibility(View.VISIBLE);
                    vipIcon.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }

            } else {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.ic_ecoer_master_blue);
            }

            String title = post.title == null ? "" : post.title;
            String name = post.username == null ? "" : post.username;
            String likeNum = post.pinglunnum == null ? "0" : post.pinglunnum;
            // Without a faceimg path the image is cleared, so a recycled row does not keep the
            // previous author's picture.
            if (post.faceimg != null) {
                ImageLoader.getInstance().loadImage(headView,
                        "http://www.app-host.example" + post.faceimg);
            } else {
                headView.setImageDrawable(null);
            }

            timeView.setText(timeString);
            nameView.setText(title);
            titleView.setText(name);
            commentNumView.setText(likeNum);
            commentNumView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_ecoer_detail_self_media_comment, 0, 0, 0);

            // The like view is refreshed from the post on each bind. Its click listener captures
            // this row's post and view.
            presenter.updateDingView(zanNumView, post);
            zanNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickDing(zanNumView, post);
                }
            });

            // Fills the three label views from post.tags through
            // MediaListFragment.bindCategoryLabels.
            MediaListFragment.bindCategoryLabels(context, post.tags, label1, label2, label3);

            // The fallback is written into the post object itself, so later binds of the same post
            // find content2 already filled.
            if (post.content2 == null) {
                post.content2 = post.content1;
            }

            // The binder is created only for its effect on the holder's views; the instance is not
            // kept.
            new SectionViewBinder(holder, post.content2, post.tupian);

            holder.getView(R.id.ll_ecosphere_content_list_item).setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped position is stored in PostLikeEvent.selectedPosition before the
                    // detail screen opens.
                    PostLikeEvent.selectedPosition = position;
                    MediaDetailActivity.start(context, 0, post, post.id);
                }
            });
        }
    }
}
