/*
 * Shows who rewarded a post, as a count label and a nine-column grid of avatars with badges,
 * filled from the "shanglist" request. Either constructor finds the two views under an activity or
 * a root view, starts the first request and attaches RewardAdapter. The callback created in
 * loadRewards is kept and reused by reload(). After a load it can post a
 * PostDetailActivity.PostLoadFinishEvent on the EventBus, governed by the autoRefresh flag.
 */
package tv.v51.android.presenter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.model.CommentBean;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.GridSpacingDecoration;
import tv.v51.android.view.SquareImageView;

import unnamed.ApiError;
import unnamed.AvatarHelper;
import unnamed.ImageLoader;
import unnamed.IntUtils;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * Description:打赏列表
 */
public class RewardListPresenter {

    /**
     * Created once in loadRewards; reload passes this same instance, so every load updates the
     * same adapter and label.
     */
    private ApiCallback<List<CommentBean>> callback;

    private RewardAdapter adapter;
    private TextView rewardNumView;


    private String targetId = "";
    private String ownerId = "";

    private Context context;

    /**
     * True by default; reload can turn it off, and then loads stop posting the finish event and a
     * failed load leaves the old list and count untouched.
     */
    private boolean autoRefresh = true;

    public RewardListPresenter(Activity activity, String targetId, String ownerId) {
        this.targetId = targetId;
        this.ownerId = ownerId;
        this.context = activity;
        initView(activity);
    }

    public RewardListPresenter(View view, String targetId, String ownerId) {
        this.targetId = targetId;
        this.ownerId = ownerId;
        this.context = view.getContext();
        initViewFromRoot(view);
    }

    /**
     * Sets the label to a count of 0 so it is not blank while the request is pending.
     */
    private void initView(Activity activity) {
        rewardNumView = ViewFinder.find(activity, R.id.tv_post_detail_reward_num);
        rewardNumView.setText(activity.getString(R.string.post_detail_reward_num, 0));

        loadRewards();

        RecyclerView recyclerView = ViewFinder.find(activity, R.id.rv_post_detail_reward_head);
        recyclerView.addItemDecoration(new GridSpacingDecoration(activity, 8, 10));
        // Nine columns with at most 18 items from the callback give up to two rows of avatars.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 9));
        adapter = new RewardAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same setup as initView, but resolves the views under a given root and takes strings from
     * that root's context.
     */
    private void initViewFromRoot(View view) {
        rewardNumView = ViewFinder.find(view, R.id.tv_post_detail_reward_num);
        rewardNumView.setText(context.getString(R.string.post_detail_reward_num, 0));

        loadRewards();

        RecyclerView recyclerView = ViewFinder.find(view, R.id.rv_post_detail_reward_head);
        recyclerView.addItemDecoration(new GridSpacingDecoration(context, 8, 10));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 9));
        adapter = new RewardAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void loadRewards() {

        callback = new ApiCallback<List<CommentBean>>() {
            @Override
            public void onSuccess(List<CommentBean> result) {
                if (result != null) {
                    // Over 18 results only the first 18 are shown: the copy loop adds indexes 0 to
                    // 17 and breaks. For 25 rewards the grid holds 18 avatars while the label
                    // still reports the full size, 25.
                    if (result.size() > 18) {
                        List<CommentBean> data = new ArrayList<>();
                        for (int i = 0; i < result.size(); i++) {
                            data.add(result.get(i));
                            if (i == 17) {
                                break;
                            }
                        }
                        adapter.setData(data);
                    } else {
                        adapter.setData(result);
                    }
                    rewardNumView.setText(context.getString(R.string.post_detail_reward_num, result.size()));
                }
                // Posted even when result is null, as long as autoRefresh is on.
                if(autoRefresh){
                    EventBus.getDefault().post(new PostDetailActivity.PostLoadFinishEvent());
                    L.e("ACTION_SHANGLIST API onApiResult 发送Eventbus成功");
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // Failure clears the list and resets the count only when autoRefresh is on; with
                // it off the previous data stays.
                if (autoRefresh) {
                    adapter.setData(new ArrayList<CommentBean>());
                    rewardNumView.setText(context.getString(R.string.post_detail_reward_num, 0));
                    EventBus.getDefault().post(new PostDetailActivity.PostLoadFinishEvent());
                    L.e("ACTION_SHANGLIST API onApiError 发送Eventbus成功");
                }
            }
        };

        IndexApi.request("shanglist", callback, ownerId, null, targetId,10000);
    }

    /**
     * Fetches again for a new targetId with the stored callback and the unchanged ownerId;
     * autoRefresh is saved first, so it governs how this reply is handled.
     */
    public void reload(String targetId, boolean autoRefresh) {
        this.targetId = targetId;
        this.autoRefresh = autoRefresh;
        IndexApi.request("shanglist", callback, ownerId, null, targetId,10000);
    }


    /**
     * Binds one avatar cell into the item_activity_select_pic layout, hiding its square picture
     * and showing the round head and the badge view.
     */
    private static class RewardAdapter extends BaseRecyclerAdapter<CommentBean> {

        private Context context;

        public RewardAdapter(Context context) {
            super(context, R.layout.item_activity_select_pic);
            this.context = context;
        }

        @Override
        protected void bindItem(ViewHolder holder, CommentBean postBean, int position) {
            RelativeLayout rl = holder.getView(R.id.reward_icon_relative);
            CircularImageView head = holder.getView(R.id.civ_sel_pic_item_head);
            SquareImageView pic = holder.getView(R.id.siv_sel_pic_item);
            ImageView iv_post_header_vip = holder.getView(R.id.iv_post_header_vip);

            AvatarHelper.setBorder(context, head, 9);

            pic.setVisibility(View.GONE);
            rl.setVisibility(View.VISIBLE);
            head.setVisibility(View.VISIBLE);

            //设置头像
            String headUrl = postBean.headpic == null ? "" : "http://www.media-host.example" + postBean.headpic;
            ImageLoader.getInstance().loadImage(head, headUrl);

            // A missing ifmaster or ifzhuan counts as "0"; ifguan and ifvip go through
            // IntUtils.parseInt.
            int ifguan = IntUtils.parseInt(postBean.ifguan);
            String ifmaster = postBean.ifmaster == null ? "0" : postBean.ifmaster;
            String ifzhuan = postBean.ifzhuan == null ? "0" : postBean.ifzhuan;
            int ifvip = IntUtils.parseInt(postBean.ifvip);

            // Badge precedence: ifguan 1 wins, then ifzhuan "1" or "2", then any ifmaster other
            // than "0" gets the blue master icon, and only a plain user falls through to ifvip.
            // Example: ifguan 0, ifzhuan null, ifmaster "0", ifvip 1 gives the yellow icon. Each
            // branch sets visibility, so a reused cell does not keep the previous badge.
            if (ifguan == 1) {
                //关
                iv_post_header_vip.setVisibility(View.VISIBLE);
                iv_post_header_vip.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else {
                if ("1".equals(ifzhuan)) {
                    //专1
                    iv_post_header_vip.setVisibility(View.VISIBLE);
                    iv_post_header_vip.setImageResource(R.drawable.vip_zhuan);
                } else if ("2".equals(ifzhuan)) {
                    //专2
                    iv_post_header_vip.setVisibility(View.VISIBLE);
                    iv_post_header_vip.setImageResource(R.drawable.vip_zhuan_2);
                } else {
                    if("0".equals(ifmaster)){
                        //普通用户
                        if (ifvip == 1) {
                            //加V
                            iv_post_header_vip.setVisibility(View.VISIBLE);
                            iv_post_header_vip.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                        } else {
                            //未加V
                            iv_post_header_vip.setVisibility(View.GONE);
                        }
                    } else {
                        iv_post_header_vip.setVisibility(View.VISIBLE);
                        iv_post_header_vip.setImageResource(R.drawable.ic_ecoer_master_blue);
                    }
                }
            }

        }
    }

}
