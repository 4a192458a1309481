/*
 * Lists audio entries for the signed-in user, either collected or recently viewed, depending on a
 * boolean argument. Rows offer playback and collect toggling, and the viewed list also allows
 * deletion by long press. newInstance stores the flag, onCreateView reads it and builds the
 * adapter, and initData starts a paged load whose onLoadMore picks the API call by that flag. A
 * single PostAudioPlayer inside the adapter drives every row and is released when the fragment is
 * hidden or destroyed. Collect and delete requests change the bean and row only in their success
 * callbacks.
 */
package unnamed;

import android.app.Activity;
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

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.VisitedAudioBean;
import tv.v51.android.model.VisitedAudioListBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerDecoration;

public class MineAudioListFragment extends LazyFragment {

    /**
     * Argument key for the collected flag, written by newInstance and read in onCreateView.
     */
    private static final String KEY_IS_COLLECTED = "is_collected";
    private CommonLayout layout;
    private RecyclerView recyclerView;
    private VisitedAudioAdapter adapter;
    /**
     * Set in onCreateView from the arguments and read by onLoadMore, so loading has to start after
     * the view exists.
     */
    private boolean collected;
    /**
     * Paged loader that passes itself as the API callback. pageIndex and pageSize come from the
     * presenter.
     */
    private PagedListPresenter<VisitedAudioListBean, VisitedAudioBean> presenter =
            new PagedListPresenter<VisitedAudioListBean, VisitedAudioBean>() {
        @Override
        public void onLoadMore() {
            String token = UserSession.getInstance().getToken(getActivity());
            // A true flag requests "musicCollectList" and a false one "musicViewsList", with the
            // same token and paging arguments either way.
            if (collected) {
                UserApi.request("musicCollectList", this, token, pageIndex, pageSize);
            } else {
                UserApi.request("musicViewsList", this, token, pageIndex, pageSize);
            }
        }
    };

    /**
     * Keeps the flag in the fragment arguments, which the framework restores when it re-creates
     * the fragment.
     */
    public static MineAudioListFragment newInstance(boolean collected) {
        MineAudioListFragment instance = new MineAudioListFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_COLLECTED, collected);
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_recycle_view, container, false);
        layout = ViewFinder.find(view, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));
        recyclerView = ViewFinder.find(view, R.id.common_content);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Read before the adapter is built, because the adapter decides from it whether to create
        // the delete dialog.
        collected = getArguments().getBoolean(KEY_IS_COLLECTED);
        adapter = new VisitedAudioAdapter(getActivity(), collected);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * A visibility hint can arrive before onCreateView, while adapter is still null, which is why
     * the null check is needed. Only hiding stops the audio.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser && adapter != null) {
            adapter.releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releasePlayer();
        }
    }

    /**
     * There is no pending work to cancel.
     */
    @Override
    public void cancelInit() {

    }

    @Override
    public void initData() {
        setDataInitialized(false);
        presenter.load(layout, recyclerView, adapter);
    }

    /**
     * Every row shares the same player, and long-press deletion is wired only for the viewed list.
     */
    private static class VisitedAudioAdapter extends BaseRecyclerAdapter<VisitedAudioBean> {

        /**
         * A single player for all rows; it keeps track of the holder it is currently drawing on.
         */
        private PostAudioPlayer player;
        private BaseApiCallback<Void> cancelCallback;
        private BaseApiCallback<Void> addCallback;
        private boolean collected;
        private BaseApiCallback<Void> deleteCallback;
        /**
         * Created only when the flag is false, which is also the only case where bindItem wires
         * the long press that uses it.
         */
        private ConfirmDialog deleteDialog;

        public VisitedAudioAdapter(Activity activity, boolean collected) {
            super(activity, R.layout.item_mine_visited_audio);
            player = new PostAudioPlayer(activity);
            this.collected = collected;
            if (!this.collected) {
                deleteDialog = new ConfirmDialog(activity, activity.getString(R.string.common_dialog_delete_message));
            }
        }

        /**
         * Called by the fragment on hide and destroy so playback does not continue off-screen.
         */
        public void releasePlayer() {
            player.reset();
        }

        @Override
        protected void bindItem(final ViewHolder holder, final VisitedAudioBean bean, final int position) {

            ((TextView) holder.getView(R.id.tv_audio_name)).setText(bean.yinname);

            ImageView audioCover = holder.getView(R.id.ic_post_detail_audio);
            ImageLoader.getInstance().loadImage(audioCover, ImageUrlBuilder.build(bean.pic));
            // The URL has to be set before bind, because bind compares it with what the shared
            // audio player holds to decide whether this row shows live progress.
            player.setAudioUrl(bean.path, false);

            player.bind(holder);
            holder.getView(R.id.ic_post_detail_audio_play_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set again on click, because binding other rows has since pointed the player
                    // at their URLs.
                    player.setAudioUrl(bean.path, false);
                    player.togglePlay(holder);
                }
            });

            if (!collected) {
                holder.getView(R.id.ll_mine_visited_audio).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The listener is replaced on each long press, so Confirm deletes the bean
                        // of the row just pressed and not an earlier one.
                        deleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                deleteDialog.dismiss();
                                deleteItem(position, bean);
                            }

                            @Override
                            public void onCancel() {
                                deleteDialog.dismiss();
                            }
                        });

                        // Avoids showing the shared dialog a second time while it is already open.
                        if(!deleteDialog.isShowing()) {
                            deleteDialog.show();
                        }
                        // Returning true consumes the long press, so no click is handled after it.
                        return true;
                    }
                });
            }

            final ImageView collectView = holder.getView(R.id.iv_mine_visited_audio_collect);
            boolean isCollected = IntUtils.parseInt(bean.collectstatus) == 1;
            collectView.setImageResource(isCollected ?
                    R.drawable.ic_mine_visited_audio_star_red : R.drawable.ic_mine_visited_audio_star);

            collectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = UserSession.getInstance().getToken(context);
                    // Read again at click time rather than reused from bind, so a second tap after
                    // a successful change goes the other way: "1" cancels, then "0" adds.
                    boolean isCollected = IntUtils.parseInt(bean.collectstatus) == 1;
                    if (isCollected) {
                        // Casts context to Activity, which the adapter receives from its
                        // constructor.
                        cancelCallback = new BaseApiCallback<Void>((Activity) context, "") {
                            @Override
                            public void onSuccess(Void data) {
                                super.onSuccess(data);
                                bean.collectstatus = "0";
                                collectView.setImageResource(R.drawable.ic_mine_visited_audio_star);
                            }
                        };
                        UserApi.request("cancelMusicCollect", cancelCallback, token, bean.id);
                    } else {
                        addCallback = new BaseApiCallback<Void>((Activity) context, "") {
                            @Override
                            public void onSuccess(Void data) {
                                super.onSuccess(data);
                                bean.collectstatus = "1";
                                collectView.setImageResource(R.drawable.ic_mine_visited_audio_star_red);
                            }
                        };
                        UserApi.request("addMusicCollect", addCallback, token, bean.id);
                    }
                }
            });
        }

        /**
         * The row is removed by its bean once the server confirms the deletion.
         */
        private void deleteItem(final int position, final VisitedAudioBean bean) {
            // Unlike the collect callbacks, this one passes a loading string resource instead of
            // an empty message.
            deleteCallback = new BaseApiCallback<Void>((Activity) context, R.string.common_loading) {
                @Override
                public void onSuccess(Void data) {
                    super.onSuccess(data);
                    // Removes by bean rather than the bind-time position, so a shifted list
                    // still loses the right entry.
                    VisitedAudioAdapter.this.data.remove(bean);
                    notifyDataSetChanged();
                }
            };

            String token = UserSession.getInstance().getToken(context);
            UserApi.request("delMusicViews", deleteCallback, token, bean.id);
            // Refreshes straight away, before the server answers; the row itself is removed only
            // in onSuccess.
            notifyDataSetChanged();
        }
    }
}
