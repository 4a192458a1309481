/*
 * Shows a user's self-media posts in a two-column grid that loads lazily, page by page.
 * newInstance stores the user id in the arguments, and onCreateView reads it back and wires up the
 * list, the adapter and the shared app-bar scroll helper. initData hands the list to a
 * ListPresenter whose onLoadMore requests each page for that user. While the view exists the
 * fragment is registered on the default EventBus, so like events are passed with the adapter to
 * PostLikeEvent's helper.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.PostDingPresenter;
import tv.v51.android.ui.eco.view.GridSpacingItemDecoration;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

public class EcoerSelfMediaFragment extends LazyFragment {

    public static EcoerSelfMediaFragment newInstance(String userId) {
        EcoerSelfMediaFragment fragment = new EcoerSelfMediaFragment();
        Bundle b = new Bundle();
        b.putString(userIdKey, userId);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // userId has to be set here, before initData runs, because the presenter's onLoadMore
        // reads it for every page request.
        userId = getArguments().getString(userIdKey);

        View view = inflater.inflate(R.layout.common_recycle_view, container, false);
        layout = ViewFinder.find(view, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

        list = ViewFinder.find(view, R.id.common_content);
        list.addItemDecoration(new GridSpacingItemDecoration(getContext()));
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The shop and sphere lists use the same helper. GridLayoutManager extends
        // LinearLayoutManager, so this grid gets the helper's re-expand behaviour.
        ShopFragment.setupAppBarScroll(getActivity(), list);

        adapter = new SelfMediaAdapter(getActivity());
        list.setAdapter(adapter);

        // Registration is paired with unregister in onDestroyView, so a recreated view registers
        // once rather than twice, which EventBus rejects.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        // The pageIndex and pageSize read in onLoadMore belong to this presenter.
        postPresenter.load(layout, list, adapter);
    }

    @Override
    public void cancelInit() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        // Delivery runs on the main thread, so the helper can change the adapter directly.
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    private ListPresenter<PostBean> postPresenter = new ListPresenter<PostBean>() {
        @Override
        public void onLoadMore() {
            String token = UserSession.getInstance().getToken(getContext());
            // Requests one page of this user's posts with the current session token, and passes
            // the presenter itself as the callback.
            ZimeitiApi.request("newlist", this, userId, token, pageIndex, pageSize);
        }
    };

    private static class SelfMediaAdapter extends BaseRecyclerAdapter<PostBean> {

        private PostDingPresenter likePresenter;

        public SelfMediaAdapter(Activity activity) {
            super(activity, R.layout.item_ecoer_detail_self_media);
            likePresenter = new PostDingPresenter(activity);
        }

        @Override
        protected void bindItem(ViewHolder vh, final PostBean post, final int position) {
            ImageView avatar = vh.getView(R.id.iv_post_avatar);
            ImageView art = vh.getView(R.id.iv_post_media);
            TextView name = vh.getView(R.id.tv_post_name);
            TextView likeCount = vh.getView(R.id.tv_post_good);
            TextView commentCount = vh.getView(R.id.tv_post_comment);

            PopularMediaFragment.bindMediaPreview(post, avatar, art);
            name.setText(post.title);
            // A missing or empty comment count shows as "0" instead of an empty label.
            if (TextUtils.isEmpty(post.commentcount)) {
                commentCount.setText("0");
            } else {
                commentCount.setText(post.commentcount);
            }

            // The like view is refreshed from the post on every bind. Taps on the count go through
            // the same presenter with the same view.
            likePresenter.updateDingView(likeCount, post);
            likeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePresenter.clickDing(likeCount, post);
                }
            });

            vh.getView(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is set before the detail screen starts, so the static field holds the
                    // opened row's adapter index while that screen is showing.
                    PostLikeEvent.selectedPosition = position;
                    MediaDetailActivity.start(context, 0, post, post.id);
                }
            });
        }
    }

    private static final String userIdKey = "user_id";

    private String userId;

    private SelfMediaAdapter adapter;

    private CommonLayout layout;
    private RecyclerView list;
}
