/*
 * Shows a popular-media screen: a header with a banner area and a row of featured users requested
 * with a limit of 7, above a two-column grid of posts. Three loads start together on first display
 * and on each pull-to-refresh: the ZuiConfigPresenter banner, the user row from loadUsers and the
 * HotlistPresenter grid. Completion is counted through MediaLoadedEvent posts on EventBus. Only
 * when pendingLoads reaches zero is the content shown, the spinner stopped and the fragment marked
 * initialized. Like events are forwarded to the grid adapter, and bindMediaPreview picks a post's
 * preview image and media-type icon.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.HotlistPresenter;
import tv.v51.android.presenter.PostDingPresenter;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.eco.EcoerListActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.GridSpacingDecoration;
import tv.v51.android.view.SquareImageView;

public class PopularMediaFragment extends LazyFragment implements View.OnClickListener {

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout headerLayout;
    private ViewGroup userLayout;

    private PopularAdapter popularAdapter;
    /**
     * Counts the loads that have not yet reported; onMediaLoadFinishEvent decrements it and each
     * refresh sets it back to 3. Example: after the users and the banner report it is 1, and the
     * third event takes it to 0 and reveals the content.
     */
    private int pendingLoads = 3;
    /**
     * Created with the fragment and bound to the header in initViews; it is resumed when loading
     * starts and paused in cancelInit.
     */
    private ZuiConfigPresenter headerPresenter = new ZuiConfigPresenter();
    private HotlistPresenter popularPresenter = new HotlistPresenter();

    /**
     * Held in a field and replaced by a new callback on every loadUsers call.
     */
    private ApiCallback<List<UserBean>> userCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before any load is started, so this subscriber is already listening when
        // MediaLoadedEvent posts arrive.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The hotlist presenter is released along with the views it was initialized with.
        popularPresenter.destroy();
    }

    private void initViews(View view) {
        commonLayout = ViewFinder.find(view, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));

        // Inflated without a parent because the adapter takes it as a header view instead of it
        // being attached here.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_media_popular_header, null);
        headerPresenter.bindView(header);
        headerLayout = ViewFinder.find(header, R.id.ll_media_popular_head);
        ViewFinder.find(header, R.id.iv_more_head).setOnClickListener(this);
        userLayout = ViewFinder.find(header, R.id.ll_media_popular_user);

        RecyclerView recyclerView = ViewFinder.find(view, R.id.recycler_view);
        recyclerView.addItemDecoration(new GridSpacingDecoration(getActivity(), 10, 8));
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        // Position 0 is the header added below, so it spans both columns while each post takes
        // one.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(manager);
        popularAdapter = new PopularAdapter(getActivity());
        popularAdapter.addHeaderView(header);
        recyclerView.setAdapter(popularAdapter);
        // Given the same layout, list and adapter that the grid uses; its requests are started by
        // refresh() in initData and in onRefresh.
        popularPresenter.init(commonLayout, recyclerView, popularAdapter);

        popularPresenter.initPopularViews(header);

        refreshLayout = ViewFinder.find(view, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter is reset before any load starts, so a fast response is counted
                // against the new round.
                pendingLoads = 3;
                headerPresenter.resume();
                loadUsers();
                popularPresenter.refresh();
            }
        });
    }

    @Override
    public void initData() {
        // Unlike a refresh, the first load shows the loading state, which stays until the counter
        // reaches zero.
        commonLayout.showLoading();
        headerPresenter.resume();
        loadUsers();
        popularPresenter.refresh();
    }

    @Override
    public void cancelInit() {
        // Pausing the header presenter is the only work done when initialization is cancelled; the
        // user and grid requests are left alone.
        headerPresenter.pause();
    }

    private void loadUsers() {
        userCallback = new ApiCallback<List<UserBean>>() {

            @Override
            public void onSuccess(List<UserBean> data) {
                // The completion event is posted before the row is built, and onFailure posts it
                // as well, so each users response counts once toward pendingLoads.
                EventBus.getDefault().post(new MediaLoadedEvent());
                userLayout.setVisibility(View.VISIBLE);
                headerLayout.removeAllViews();
                // A null or empty list leaves the user row visible but with no entries.
                if (data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        final UserBean user = data.get(i);
                        // Items are appended to headerLayout, which is cleared above before each
                        // set is added.
                        View headItem = LayoutInflater.from(getActivity()).inflate(
                                R.layout.item_fragment_media_popular_head, headerLayout, false);

                        TextView name = ViewFinder.find(headItem, R.id.tv_media_popular_name_item);
                        ImageView vipIcon = ViewFinder.find(headItem, R.id.iv_media_popular_vip_item);
                        CircularImageView head = ViewFinder.find(headItem, R.id.civ_media_popular_head_item);

                        String nameStr = user.username == null ? "" : user.username;
                        String ifguan = user.ifguan == null ? "0" : user.ifguan;
                        ImageLoader.getInstance().loadImage(head, ImageUrlBuilder.build(user.faceimg));
                        name.setText(nameStr);

                        // Same badge priority as the post rows: ifguan 1, then ifzhuan "1" or "2",
                        // then a non-"0" ifmaster, then ifvip 1; otherwise the badge is hidden.
                        int ifguan_int = IntUtils.parseInt(user.ifguan);
                        String ifmaster = user.ifmaster == null ? "0" : user.ifmaster;
                        String ifzhuan = user.ifzhuan == null ? "0" : user.ifzhuan;
                        int ifvip = IntUtils.parseInt(user.ifvip);
                        if (ifguan_int == 1) {
                            vipIcon.setVisibility(View.VISIBLE);
                            vipIcon.setImageResource(R.drawable.ic_ecoer_vip_red);
                        }
                        else if ("1".equals(ifzhuan)) {
                            vipIcon.setVisibility(View.VISIBLE);
                            vipIcon.setImageResource(R.drawable.vip_zhuan);
                        }
                        else if ("2".equals(ifzhuan)) {
                            vipIcon.setVisibility(View.VISIBLE);
                            vipIcon.setImageResource(R.drawable.vip_zhuan_2);
                        } else {
                            if ("0".equals(ifmaster)) {
                                if (ifvip == 1) {
                                    vipIcon.setVisibility(View.VISIBLE);
                                    vipIcon.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                                } else {
                                    vipIcon.setVisibility(View.GONE);
                                }
                            } else {
                                vipIcon.setVisibility(View.VISIBLE);
                                vipIcon.setImageResource(R.drawable.ic_ecoer_master_blue);
                            }
                        }


                        // user is final within each iteration, so each avatar opens its own user's
                        // detail screen.
                        headItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EcoerDetailActivity.start(getActivity(), user.id);
                            }
                        });
                        headerLayout.addView(headItem);
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // On failure the whole user row is hidden, yet the event is still posted so the
                // counter can reach zero.
                userLayout.setVisibility(View.GONE);
                EventBus.getDefault().post(new MediaLoadedEvent());
            }

        };
        IndexApi.ShenglistParams params = new IndexApi.ShenglistParams();
        // Asks for 7 users with ifpai "1", both sent as strings.
        params.limit = String.valueOf(7);
        params.ifpai = "1";
        IndexApi.request("shenglist", userCallback, params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaLoadFinishEvent(MediaLoadedEvent event) {
        // Reset to three on each refresh; the <= check keeps later completions also ending the
        // refresh.
        pendingLoads--;
        if (pendingLoads <= 0) {
            // This is the only place the fragment is marked initialized, and it happens only after
            // all loads have reported.
            setDataInitialized(true);
            commonLayout.showContent();
            refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        PostLikeEvent.onLikeEvent(popularAdapter, event);
    }

    /**
     * A marker event with no fields, posted by loadUsers and by ZuiConfigPresenter.refreshUi and
     * counted in onMediaLoadFinishEvent.
     */
    public static class MediaLoadedEvent {
    }

    @Override
    public void onClick(View v) {
        // Only the header's more button is registered with this listener; it opens the full user
        // list with the home title and "-1".
        switch (v.getId()) {
            case R.id.iv_more_head:
                EcoerListActivity.start(getActivity(),
                        getActivity().getString(R.string.main_home_ecoer), "-1");
                break;
        }
    }

    /**
     * Chooses the preview image and the type icon. A non-empty tupian is used as the image
     * outright. content2 is then scanned: the first video or audio section ends the scan and
     * supplies its thumb, while image sections supply a url only until something is set. Example:
     * sections image "a" then video "v" give imgSrc "v" and the video icon.
     */
    public static void bindMediaPreview(PostBean item, ImageView img, ImageView type) {
        boolean init = false;
        if (!TextUtils.isEmpty(item.tupian)) {
            init = true;
            ImageLoader.getInstance().loadImage(img, ImageUrlBuilder.build(item.tupian));
        }
        String imgSrc = null;
        boolean isVideo = false;
        boolean isAudio = false;
        if (item.content2 != null) {
            // type may be null; it is made visible only when content2 exists, and otherwise its
            // visibility is left as it was.
            if (type != null) {
                type.setVisibility(View.VISIBLE);
            }
            for (SectionBean section : item.content2) {
                if ("video".equals(section.type)) {
                    isVideo = true;
                    imgSrc = section.thumb;
                    break;
                } else if ("audio".equals(section.type)) {
                    isAudio = true;
                    imgSrc = section.thumb;
                    break;
                } else if ("image".equals(section.type)) {
                    // The imgSrc == null check keeps the first image url, so later images never
                    // replace it.
                    if (!TextUtils.isEmpty(section.url) && imgSrc == null) {
                        imgSrc = section.url;
                    }
                }
            }
        }
        if (type != null) {
            if (isVideo) {
                type.setImageResource(R.drawable.ic_ecoer_detail_self_media_video);
            } else if (isAudio) {
                type.setImageResource(R.drawable.ic_ecoer_detail_self_media_audio);
            } else {
                // Cleared when there is neither video nor audio, so a reused row does not keep an
                // earlier post's icon.
                type.setImageDrawable(null);
            }
        }
        // imgSrc is loaded only when there was no tupian, and it is still null if content2 was
        // null or had no usable section.
        if (!init) {
            ImageLoader.getInstance().loadImage(img, ImageUrlBuilder.build(
                    imgSrc));
        }
    }

    /**
     * An inner (non-static) class, so its click handler can call the fragment's getActivity().
     */
    private class PopularAdapter extends BaseRecyclerAdapter<PostBean> {
        private PostDingPresenter likePresenter;

        public PopularAdapter(Context context) {
            super(context, R.layout.item_fragment_media_popular);
            likePresenter = new PostDingPresenter(context);
        }

        @Override
        protected void bindItem(BaseRecyclerAdapter.ViewHolder holder, final PostBean item, final int position) {
            LinearLayout layout = holder.getView(R.id.ll_media_popular_item);
            CircularImageView head = holder.getView(R.id.civ_media_popular_head);
            ImageView vipIcon = holder.getView(R.id.iv_media_popular_vip);
            final TextView name = holder.getView(R.id.tv_media_popular_name);
            SquareImageView pic = holder.getView(R.id.siv_media_popular_pic);
            ImageView type = holder.getView(R.id.iv_media_popular_type);
            TextView content = holder.getView(R.id.tv_media_popular_content);
            final TextView zan = holder.getView(R.id.tv_media_popular_zan_num);
            TextView msg = holder.getView(R.id.tv_media_popular_msg_num);

            String nameStr = item.username == null ? "" : item.username;
            // Counts default to "0" when absent; the like presenter then updates the like count
            // view below.
            String zanStr = item.ding == null ? "0" : item.ding;
            String msgStr = item.pinglunnum == null ? "0" : item.pinglunnum;
            name.setText(nameStr);
            zan.setText(zanStr);
            msg.setText(msgStr);

            ImageLoader.getInstance().loadImage(head, ImageUrlBuilder.build(item.faceimg));
            // Passing the type view lets bindMediaPreview show the video or audio icon.
            bindMediaPreview(item, pic, type);
            likePresenter.updateDingView(zan, item);
            zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePresenter.clickDing(zan, item);
                }
            });

            int ifguan = IntUtils.parseInt(item.ifguan);
            String ifmaster = item.ifmaster == null ? "0" : item.ifmaster;
            String ifzhuan = item.ifzhuan == null ? "0" : item.ifzhuan;
            int ifvip = IntUtils.parseInt(item.ifvip);
            if (ifguan == 1) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.ic_ecoer_vip_red);
            }
            else if ("1".equals(ifzhuan)) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.vip_zhuan);
            }
            else if ("2".equals(ifzhuan)) {
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ifmaster)) {
                    if (ifvip == 1) {
                        vipIcon.setVisibility(View.VISIBLE);
                        vipIcon.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        vipIcon.setVisibility(View.GONE);
                    }
                } else {
                    vipIcon.setVisibility(View.VISIBLE);
                    vipIcon.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            content.setText(item.title);
            GridLayoutManager.LayoutParams p = (GridLayoutManager.LayoutParams) layout.getLayoutParams();
            if (position % 2 == 1) {
                p.setMargins(0, 0, 0, 0);
            } else {
                p.setMargins(0, 0, 0, 0);
            }
            layout.setLayoutParams(p);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped row's position in the shared static before opening the
                    // detail screen, as the list fragment does.
                    PostLikeEvent.selectedPosition = position;
                    MediaDetailActivity.start(getActivity(), 0, item, item.id);
                }
            });
        }

    }
}
