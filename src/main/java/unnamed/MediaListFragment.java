/*
 * Shows a paged, pull-to-refresh list of media posts, fetched from one of two endpoints chosen by
 * the integer passed to newInstance. onCreateView reads that type, builds the list views and
 * registers for EventBus events. The anonymous ListPresenter then issues requests with its page
 * index and size, and its success and failure callbacks stop the refresh spinner. initData starts
 * the first load, and like events from elsewhere are forwarded to the adapter. MediaAdapter binds
 * each post row with its badge, tag labels and click targets, and the static bindCategoryLabels
 * helper fills up to three tag labels.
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

import tv.v51.android.api.OrderApi;
import tv.v51.android.api.ZimeitiApi;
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

public class MediaListFragment extends LazyFragment {

    /**
     * Argument key for the list type; 0 selects the OrderApi list and any other value selects the
     * ZimeitiApi list.
     */
    public static final String MEDIA_TYPE_KEY = "media_type";

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private MediaAdapter adapter;

    /**
     * Copied from the arguments in onCreateView and read by presenter.onLoadMore on every page
     * request.
     */
    private int mediaType;

    /**
     * Puts the type in the arguments bundle instead of a field, so Android keeps it when it
     * recreates the fragment, and onCreateView reads it back from there.
     */
    public static MediaListFragment newInstance(int type) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle arg = new Bundle();
        arg.putInt(MEDIA_TYPE_KEY, type);
        fragment.setArguments(arg);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A missing key yields 0, which selects the OrderApi list.
        mediaType = getArguments().getInt(MEDIA_TYPE_KEY, 0);
        View view = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);
        commonLayout = ViewFinder.find(view, R.id.common_layout);
        refreshLayout = ViewFinder.find(view, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hands control to the presenter; the spinner is cleared
                // later in its onSuccess or onFailure, not here.
                presenter.resetState();
            }
        });

        recyclerView = ViewFinder.find(view, R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MediaAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Registered once per view creation and unregistered in onDestroyView; greenrobot EventBus
        // rejects a second registration of the same subscriber, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter was handed the layout, list and adapter in initData, so its load is
        // cancelled as those views are torn down.
        presenter.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An anonymous inner class, so its callbacks can read mediaType and refreshLayout; it is
     * created with the fragment, but its callbacks rely on onCreateView having already set those
     * fields.
     */
    private ListPresenter<PostBean> presenter = new ListPresenter<PostBean>() {
        @Override
        public void onLoadMore() {
            // The session token is sent with both request variants.
            String token = UserSession.getInstance().getToken(getContext());
            if (mediaType == 0) {
                OrderApi.request("shouguanzilist", this, token, pageIndex, pageSize);
            } else {
                // The Zimeiti request takes all paging values as strings, so page 2 with size 20
                // is sent as "2" and "20"; needcut is always "1".
                ZimeitiApi.ListParams params = new ZimeitiApi.ListParams();
                params.page = String.valueOf(pageIndex);
                params.pagesize = String.valueOf(pageSize);
                params.needcut = "1";
                params.token = token;
                ZimeitiApi.request("list", this, params);
            }
        }

        @Override
        public void onSuccess(List<PostBean> data) {
            // Delegates to the base handling first, then clears the spinner, as onFailure also
            // does.
            super.onSuccess(data);
            stopRefresh();
        }

        @Override
        public void onFailure(ApiError error) {
            super.onFailure(error);
            stopRefresh();
        }

        // Checks first, so loads that were not started by a pull, such as the initial one, leave
        // the refresh layout alone.
        private void stopRefresh() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void initData() {
        // Flagged as initialized before the load begins, not when its result arrives.
        setDataInitialized(true);
        presenter.load(commonLayout, recyclerView, adapter);
    }

    @Override
    public void cancelInit() {

    }

    /**
     * Delivered on the main thread because the shared handler works on the adapter, which must
     * only be touched from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        PostLikeEvent.onLikeEvent(adapter, event);
    }

    /**
     * A static nested class, so it holds no reference to the fragment; it uses the Activity passed
     * in to launch screens and to build the like presenter.
     */
    private static class MediaAdapter extends BaseRecyclerAdapter<PostBean> {

        private PostDingPresenter zanPresenter;

        public MediaAdapter(Activity context) {
            super(context, R.layout.item_fragment_media_att_and_new);

            // One like presenter serves every row; each row hands it its own count view and post.
            zanPresenter = new PostDingPresenter(context);
        }

        private SectionViewBinder sectionPresenter;

        @Override
        protected void bindItem(BaseRecyclerAdapter.ViewHolder holder, final PostBean item, final int position) {
            CircularImageView head = holder.getView(R.id.civ_media_att_item_head);
            final TextView name = holder.getView(R.id.tv_media_att_item_title);
            ImageView vipIcon = holder.getView(R.id.iv_media_popular_vip);
            final TextView title = holder.getView(R.id.tv_media_att_item_name);
            final TextView label1 = holder.getView(R.id.tv_medai_att_item_label1);
            final TextView label2 = holder.getView(R.id.tv_medai_att_item_label2);
            final TextView label3 = holder.getView(R.id.tv_medai_att_item_label3);
            final TextView zan = holder.getView(R.id.tv_media_att_item_zan_num);
            TextView msg = holder.getView(R.id.tv_media_att_item_msg_num);
            TextView time = holder.getView(R.id.tv_media_att_item_time);

            // Badge priority: ifguan 1 wins, then ifzhuan "1" or "2", then an ifmaster other than
            // "0", then ifvip 1, and otherwise there is no badge. A null ifmaster or ifzhuan
            // counts as "0". For example, ifguan "0", ifzhuan null, ifmaster "1" and ifvip "1"
            // show the blue master badge, because the master check comes before the vip one.
            int ifguan = IntUtils.parseInt(item.ifguan);
            String ifmaster = item.ifmaster == null ? "0" : item.ifmaster;
            String ifzhuan = item.ifzhuan == null ? "0" : item.ifzhuan;
            int ifvip = IntUtils.parseInt(item.ifvip);
            // Every branch sets visibility explicitly because holders are reused and may still
            // carry a badge from an earlier row.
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

            ImageLoader.getInstance().loadImage(head, ImageUrlBuilder.build(item.faceimg));
            title.setText(item.title == null ? "" : item.title);
            name.setText(item.username == null ? "" : item.username);
            msg.setText(item.pinglunnum == null ? "0" : item.pinglunnum);

            // The count is shown through the like presenter rather than set directly, and clicks
            // go back to it with the same view and post.
            zanPresenter.updateDingView(zan, item);
            zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    zanPresenter.clickDing(zan, item);
                }
            });

            bindCategoryLabels(context, item.tags, label1, label2, label3);

            // create_time is in seconds; "1500000000" becomes the long 1500000000000 milliseconds
            // before formatting.
            time.setText(IntUtils.formatTime(IntUtils.parseLong(item.create_time) * 1000L));
            // Falls back to content1 by writing into the item itself, so later binds of the same
            // post find content2 already set.
            if (item.content2 == null) {
                item.content2 = item.content1;
            }
            sectionPresenter = new SectionViewBinder(holder, item.content2, item.tupian);


            holder.getView(R.id.ll_media_att_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped row in the shared static before the detail screen opens.
                    PostLikeEvent.selectedPosition = position;
                    MediaDetailActivity.start(context, 0, item, item.id);
                }
            });

        }


    }

    /**
     * Fills up to three labels from the first three tags, in order. A label is shown only when
     * every label before it is visible, so an empty name hides that label and all later ones:
     * names "A", "", "C" give label1 "A" while label2 and label3 are gone. A null or empty list
     * hides all three, and tags beyond the third are ignored.
     */
    public static void bindCategoryLabels(final Context ctx, List<CateBean> tags, final TextView label1, final TextView label2, final TextView label3) {
        if (tags == null || tags.isEmpty()) {
            label1.setVisibility(View.GONE);
            label2.setVisibility(View.GONE);
            label3.setVisibility(View.GONE);
        } else {
            int tagSize = tags.size();
            if (tagSize > 0) {
                String title = tags.get(0).classifyname;
                if (!TextUtils.isEmpty(title)) {
                    bindLabel(ctx, label1, title, tags.get(0).cateid);
                } else {
                    label1.setVisibility(View.GONE);
                    label2.setVisibility(View.GONE);
                    label3.setVisibility(View.GONE);
                }
            } else {
                label1.setVisibility(View.GONE);
                label2.setVisibility(View.GONE);
                label3.setVisibility(View.GONE);
            }

            // Reading label1's visibility chains the labels, so label2 is tried only if label1 was
            // just shown.
            if (tagSize > 1 && label1.getVisibility() == View.VISIBLE) {
                String title = tags.get(1).classifyname;
                if (!TextUtils.isEmpty(title)) {
                    bindLabel(ctx, label2, title, tags.get(1).cateid);
                } else {
                    label2.setVisibility(View.GONE);
                    label3.setVisibility(View.GONE);
                }
            } else {
                label2.setVisibility(View.GONE);
                label3.setVisibility(View.GONE);
            }

            // The same chaining applies here: label3 depends on label2 having been shown.
            if (tagSize > 2 && label2.getVisibility() == View.VISIBLE) {
                String title = tags.get(2).classifyname;
                if (!TextUtils.isEmpty(title)) {
                    bindLabel(ctx, label3, title, tags.get(2).cateid);
                } else {
                    label3.setVisibility(View.GONE);
                }
            } else {
                label3.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the label and binds a click that opens the label media list with this tag's name and
     * category id; the listener is replaced on every call, so a reused label opens its current
     * tag.
     */
    private static void bindLabel(final Context ctx, TextView label, final String title, final String cateId) {
        label.setVisibility(View.VISIBLE);
        label.setText(title);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LabelMediaListActivity.start(ctx, title, cateId);
            }
        });
    }


}
