/*
 * Lists the spheres tied to a user in a lazily paged vertical list with dividers. onCreateView
 * reads the user id and builds the list and adapter. Only on the viewer's own profile does it
 * register for content-count and hide events, whose subscribers pass each event with the adapter
 * to static helpers on the event classes. initData starts a ListPresenter whose onLoadMore
 * requests each page for that user. A tap stores the row position in both event classes' static
 * fields before the sphere's content list opens.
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
import android.widget.TextView;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.QuanZiApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.PostBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.ui.ecosphere.EcosphereContentListActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

public class SphereListFragment extends LazyFragment {

    public static SphereListFragment newInstance(String userId) {
        SphereListFragment fragment = new SphereListFragment();
        Bundle b = new Bundle();
        b.putString(userIdKey, userId);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // userId is read before the adapter and presenter use it. The adapter compares it with
        // each sphere's creator id to decide on the owner badge.
        userId = getArguments().getString(userIdKey);

        View view = inflater.inflate(R.layout.common_recycle_view, container, false);
        layout = ViewFinder.find(view, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

        list = ViewFinder.find(view, R.id.common_content);
        list.addItemDecoration(new DividerDecoration(getContext()));
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // This is the same helper the shop list uses. The LinearLayoutManager is set first so that
        // the helper attaches its scroll behaviour.
        ShopFragment.setupAppBarScroll(getActivity(), list);

        adapter = new SphereAdapter(getContext(), userId);
        list.setAdapter(adapter);

        // A null id from the session fails the check below, so no events are received when no user
        // is signed in.
        String myId = UserSession.getInstance().getUserId(getContext());
        // Content and hide events are only listened to on the user's own profile; onDestroyView
        // unregisters whenever a registration is active.
        if (myId != null && myId.equals(userId)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        postPresenter.load(layout, list, adapter);
    }

    @Override
    public void cancelInit() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check matches the conditional registration, because views on other users' profiles
        // never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpherePostNumChangeEventEVent(PostContentEvent event) {
        // Main-thread delivery lets the helper change the adapter directly.
        PostContentEvent.onContentNumEvent(adapter, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void SphereAttentionEvent(PostHideEvent event) {
        PostHideEvent.onHideEvent(adapter, event);
    }

    private ListPresenter<PostBean> postPresenter = new ListPresenter<PostBean>() {
        @Override
        public void onLoadMore() {
            QuanZiApi.EcoListParams param = new QuanZiApi.EcoListParams();
            param.page = String.valueOf(pageIndex);
            param.pagesize = String.valueOf(pageSize);
            param.uid = userId;
            // No session token is sent here; the uid alone selects whose spheres are listed, and
            // the presenter is passed as the callback.
            QuanZiApi.request("catelist", this, param);
        }
    };

    private static class SphereAdapter extends BaseRecyclerAdapter<PostBean> {

        public SphereAdapter(Context context, String userId) {
            super(context, R.layout.item_ecoer_detail_sphere);
            this.userId = userId;
        }

        @Override
        protected void bindItem(ViewHolder vh, final PostBean post, final int position) {
            ImageView avatar = vh.getView(R.id.iv_sphere_avatar);
            ImageView owner = vh.getView(R.id.iv_sphere_owner);
            TextView name = vh.getView(R.id.tv_sphere_name);
            TextView contentNum = vh.getView(R.id.tv_sphere_article_count);

            ImageLoader.getInstance().loadImage(avatar, ImageUrlBuilder.build(post.quanimg));
            name.setText(post.quanname);
            // Requests a new measure and layout of the name view after its text changes.
            name.requestLayout();
            // An empty or missing content count shows as "0".
            if (!TextUtils.isEmpty(post.contentnum)) {
                contentNum.setText(post.contentnum);
            } else {
                contentNum.setText("0");
            }

            // The owner badge is set visible or gone on every bind, so a recycled holder never
            // keeps the previous row's badge.
            if (userId.equals(post.creatid)) {
                owner.setVisibility(View.VISIBLE);
            } else {
                owner.setVisibility(View.GONE);
            }

            vh.getView(R.id.rl_item_ecoer_detail_sphere).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both static positions get the same index before the activity starts, so both
                    // event classes hold this row's index while the content list is open.
                    PostContentEvent.selectedPosition = position;
                    PostHideEvent.selectedPosition = position;
                    EcosphereContentListActivity.launch(context, post);
                }
            });
        }

        private String userId;
    }

    private static final String userIdKey = "user_id";

    private String userId;

    private SphereAdapter adapter;

    private CommonLayout layout;
    private RecyclerView list;
}
