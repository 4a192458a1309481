/*
 * Shows a list of post cards passed in through the fragment arguments, with an empty state when
 * none are given. The view is built in onActivityCreated from the argument list. PostListAdapter
 * binds each row: it resets the recycled views, picks a badge, fills the text and avatar, and
 * wires the like control to a PostDingPresenter. Tapping a row posts a search result on the
 * default EventBus. The fragment stays registered on the bus for the life of its view and passes
 * like events back to the adapter. loadLabels and addLabelViews build a header of tag rows from a
 * label response.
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
import tv.v51.android.ui.post.create.CreatePostSearchActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

public class MediaFragment extends BaseFragment {

    private Context context;
    private RecyclerView recyclerView;
    private PostListAdapter adapter;
    private ApiCallback<LabelBean> labelCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroyView, so the fragment receives
        // like events only while its view exists.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.common_recycle_view, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getContext();
        View layout = getView();
        CommonLayout commonLayout = ViewFinder.findView(layout, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

        recyclerView = ViewFinder.findView(layout, R.id.common_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PostListAdapter(context);
        recyclerView.setAdapter(adapter);
        // The list is read under the same key the parent pager writes. A missing or empty list
        // shows the empty state and leaves the adapter without data.
        List<PostBean> list = getArguments().getParcelableArrayList("argument");

        if (list == null || list.isEmpty()) {
            commonLayout.showEmpty();
        } else {
            recyclerView.scrollToPosition(0);
            adapter.setData(list);
            commonLayout.showContent();
        }
    }

    /**
     * Requests the labels for the search keyword stored in the arguments. On success it turns the
     * parallel classifyname and num arrays into a header view.
     */
    private void loadLabels() {
        // The header is inflated with the recycler as parent only for its layout params and is not
        // attached here; the adapter receives it through setHeaderView.
        final ViewGroup labelView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.item_search_self_media_label, recyclerView, false);
        labelCallback = new ApiCallback<LabelBean>() {
            @Override
            public void onSuccess(LabelBean result) {
                // An absent or empty classifyname array leaves the current header untouched.
                if (result.classifyname != null && result.classifyname.length > 0) {
                    List<LabelBean> labelList = new ArrayList<>();
                    for (int i = 0; i < result.classifyname.length; i++) {
                        LabelBean bean = new LabelBean();
                        bean.name = result.classifyname[i];
                        // Names and counts are paired by index, and a shorter num array leaves the
                        // later labels without a count. For example, names a, b and c with counts
                        // "3" and "0" give a the count 3, give b the count 0, and leave c with no
                        // count.
                        if (result.num != null && result.num.length > 0 && result.num.length > i) {
                            bean.count = result.num[i];
                        }
                        // Only labels whose count converts to a number above zero are kept, so in
                        // the example above only a is shown.
                        if (IntUtils.toInt(bean.count) > 0) {
                            labelList.add(bean);
                        }
                    }
                    if (!labelList.isEmpty()) {
                        addLabelViews(labelView, labelList);
                        adapter.setHeaderView(labelView);
                    } else {
                        // When every label is filtered out, the header is removed instead of
                        // showing an empty row.
                        adapter.setHeaderView(null);
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // A failed label request removes any header the adapter holds.
                adapter.setHeaderView(null);
            }
        };
        String keyword = getArguments().getString("search_keyword");
        SearchApi.request("label", labelCallback, keyword);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This handler runs on the main thread, so it can update the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    /**
     * Appends one row per label to root and makes the more-tags view open the full label list.
     */
    protected void addLabelViews(ViewGroup root, List<LabelBean> labelList) {
        View moreTags = ViewFinder.findView(root, R.id.tv_more_tag);
        moreTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AllLabelActivity.start(getContext());
            }
        });
        for (LabelBean bean : labelList) {
            View child = LayoutInflater.from(getContext()).inflate(R.layout.item_find_search_child, root, false);
            // Each row is inserted just before the current last child, so the view the layout ends
            // with stays last and the labels keep their list order. For example, with two children
            // the first label goes to index 1 and the next to index 2.
            root.addView(child, root.getChildCount() - 1);

            ImageView avatarView = ViewFinder.findView(child, R.id.civ_find_search_child_head);
            TextView nameView = ViewFinder.findView(child, R.id.tv_find_search_child_name);
            TextView numberView = ViewFinder.findView(child, R.id.tv_find_search_child_title);
            // The count text is formatted through a string resource that takes the count as its
            // argument.
            numberView.setText(context.getString(R.string.search_tag_num, bean.count));
            nameView.setText(bean.name);
            // pick the tag icon by the first character of the name
            String firstWord = bean.name.substring(0, 1);
            // The first character is compared against eight string resources in turn, and the
            // first match picks the icon.
            if (context.getString(R.string.search_tag_bei).equals(firstWord)) {
                avatarView.setImageResource(R.drawable.ic_tag_bei);
            } else if (context.getString(R.string.search_tag_jia).equals(firstWord)) {
                avatarView.setImageResource(R.drawable.ic_tag_jia);
            } else if (context.getString(R.string.search_tag_dian).equals(firstWord)) {
                avatarView.setImageResource(R.drawable.ic_tag_dian);
            } else if (context.getString(R.string.search_tag_di).equals(firstWord)) {
                avatarView.setImageResource(R.drawable.ic_tag_di);
            } else if (context.getString(R.string.search_tag_min).equals(firstWord)) {
                avatarView.setImageResource(R.drawable.ic_tag_min);
            } else if (context.getString(R.string.search_tag_you).equals(firstWord)) {
                avatarView.setImageResource(R.drawable.ic_tag_you);
            } else if (context.getString(R.string.search_tag_gang).equals(firstWord)) {
                avatarView.setImageResource(R.drawable.ic_tag_gang);
            } else if (context.getString(R.string.search_tag_he).equals(firstWord)) {
                avatarView.setImageResource(R.drawable.ic_tag_he);
            } else {
                // Any first character that matches none of them falls back to the same icon as the
                // last listed case.
                avatarView.setImageResource(R.drawable.ic_tag_he);
            }
        }
    }

    /**
     * Binds one post card. A single presenter per adapter handles the like count and like taps for
     * every row.
     */
    private class PostListAdapter extends BaseRecyclerAdapter<PostBean> {

        private PostDingPresenter presenter;

        public PostListAdapter(Context context) {
            super(context, R.layout.item_activity_ecosphere_content_list);
            presenter = new PostDingPresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder holder, final PostBean post, final int position) {
            TextView time = holder.getView(R.id.tv_content_list_item_time);
            TextView tvSticky = holder.getView(R.id.tv_content_item_sticky);
            TextView tvCancelSticky = holder.getView(R.id.tv_content_list_item_cannel_sticky);
            TextView tvDel = holder.getView(R.id.tv_content_list_item_del);
            final TextView zanNum = holder.getView(R.id.tv_content_list_item_zan_num);
            final ImageView level = holder.getView(R.id.iv_media_popular_vip);
            TextView commentNum = holder.getView(R.id.tv_content_list_item_comment_num);
            TextView goodNum = holder.getView(R.id.tv_content_list_item_good_num);
            TextView titleView = holder.getView(R.id.tv_content_list_item_title);
            TextView nameView = holder.getView(R.id.tv_content_list_item_name);
            CircularImageView avatar = holder.getView(R.id.civ_content_list_item_head);
            // Every visibility is set on each bind because holders are reused. The time, like
            // count and labels are always shown, while the sticky, cancel-sticky, delete and
            // good-count views are always hidden.
            holder.getView(R.id.view_empty_item).setVisibility(View.VISIBLE);

            time.setVisibility(View.VISIBLE);
            zanNum.setVisibility(View.VISIBLE);
            tvSticky.setVisibility(View.GONE);
            tvCancelSticky.setVisibility(View.GONE);
            tvDel.setVisibility(View.GONE);
            goodNum.setVisibility(View.GONE);
            holder.getView(R.id.include_post_labels).setVisibility(View.VISIBLE);
            TextView labelOne = holder.getView(R.id.tv_medai_att_item_label1);
            TextView labelTwo = holder.getView(R.id.tv_medai_att_item_label2);
            TextView labelThree = holder.getView(R.id.tv_medai_att_item_label3);

            // Missing ifmaster and ifzhuan values are treated as "0", so the string comparisons
            // below never see null.
            int ifGuan = IntUtils.toInt(post.ifguan);
            String ifMaster = post.ifmaster == null ? "0" : post.ifmaster;
            String ifZhuan = post.ifzhuan == null ? "0" : post.ifzhuan;
            int ifVip = IntUtils.toInt(post.ifvip);

            // The badge is chosen in priority order: ifguan 1 wins, then ifzhuan 1 or 2, then
            // ifmaster. For example, ifguan 0 with ifzhuan and ifmaster both null reaches the "0"
            // master branch, which shows the yellow badge when ifvip is 1. Any ifmaster other than
            // "0" shows the blue badge regardless of ifvip.
            if (ifGuan == 1) {
                level.setVisibility(View.VISIBLE);
                level.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifZhuan)) {
                level.setVisibility(View.VISIBLE);
                level.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifZhuan)) {
                level.setVisibility(View.VISIBLE);
                level.setImageResource(R.drawable.vip_zhuan_2);
            } else if ("0".equals(ifMaster)) {
                if (ifVip == 1) {
                    level.setVisibility(View.VISIBLE);
                    level.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                } else {
                    level.setVisibility(View.GONE);
                }
            } else {
                level.setVisibility(View.VISIBLE);
                level.setImageResource(R.drawable.ic_ecoer_master_blue);
            }

            // nameText holds the post title and titleText holds the username, so nameView shows
            // the title and titleView shows the username.
            String nameText = post.title == null ? "" : post.title;
            String titleText = post.username == null ? "" : post.username;
            String commentText = post.pinglunnum == null ? "0" : post.pinglunnum;
            long postDate = 0L;
            String dateText = "";
            if (post.create_time != null) {
                try {
                    // create_time is in seconds and is scaled to milliseconds, so "60" becomes
                    // 60000. A value that fails to parse leaves the time text empty.
                    postDate = Long.parseLong(post.create_time) * 1000;
                    dateText = IntUtils.formatTime(postDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // faceimg is a path appended to a fixed host. Without it the avatar is cleared, so a
            // recycled row does not keep an earlier image.
            if (post.faceimg != null) {
                String face = "http://www.media-host.example" + post.faceimg;
                ImageLoader.getInstance().loadImage(avatar, face);
            } else {
                avatar.setImageDrawable(null);
            }

            time.setText(dateText);
            nameView.setText(nameText);
            titleView.setText(titleText);
            commentNum.setText(commentText);
            commentNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_detail_self_media_comment, 0, 0, 0);
            presenter.updateDingView(zanNum, post);
            zanNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.clickDing(zanNum, post);
                }
            });

            MediaListFragment.bindCategoryLabels(context, post.tags, labelOne, labelTwo, labelThree);
            // When content2 is missing, content1 is copied into the post itself, so later binds of
            // the same post already have it.
            if (post.content2 == null) {
                post.content2 = post.content1;
            }
            // The binder is constructed only for its effect on the holder, and the instance is not
            // kept.
            new SectionViewBinder(holder, post.content2, post.tupian);
            final String title = nameText;
            holder.getView(R.id.ll_ecosphere_content_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is stored in the static
                    // PostLikeEvent.selectedPosition before the result is posted.
                    PostLikeEvent.selectedPosition = position;
                    CreatePostSearchActivity.SearchResult result = new CreatePostSearchActivity.SearchResult();
                    result.text = title;
                    result.post = post;
                    // The result carries the post title as its text, the post itself and a fixed
                    // type string.
                    result.type = "zimeiti";
                    EventBus.getDefault().post(result);
                }
            });
        }
    }

}
