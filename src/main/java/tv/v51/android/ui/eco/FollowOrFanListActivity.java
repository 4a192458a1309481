/*
 * Shows one user's follow list or fan list, chosen by an Intent flag, and lets the list's owner
 * follow or unfollow from it. start packs the user id, list type and a starting count into the
 * Intent. onCreate reads them, shows the count in the title, and hands a RecyclerView and a
 * FollowListAdapter to a ListPresenter whose onLoadMore sends the list request. When results
 * arrive, the title switches to the number of returned items. Later follow changes in the adapter
 * either flip a row's icon (fan list) or remove the row and recount (follow list).
 */
package tv.v51.android.ui.eco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ImageUrlBuilder;
import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.ViewFinder;
import unnamed.IntUtils;

/**
 * 关注或粉丝列表页面
 */
public class FollowOrFanListActivity extends BaseActivity {

    public static final String EXTRA_USER_ID = "user_id"; // 列表所属用户的id
    public static final String EXTRA_IS_FOLLOW = "is_follow"; // 是否是关注列表
    public static final String EXTRA_COUNT = "count"; // 关注或粉丝数量

    private String userId;
    private boolean isFollow;
    /**
     * Set by the first successful load, so onStart only resets the list once data has been shown.
     */
    private boolean dataLoaded;

    /**
     * 启动当前页面
     *
     * @param context Context
     * @param userId  列表所属用户的id
     * @param isFollow 列表的类型 true表示关注列表，false表示粉丝列表
     * @param count 关注或粉丝数量
     */
    public static void start(Context context, String userId,int count, boolean isFollow) {
        Intent intent = new Intent(context, FollowOrFanListActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android rejects the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_IS_FOLLOW, isFollow);
        intent.putExtra(EXTRA_COUNT,count);
        context.startActivity(intent);
    }

    @InjectView
    private ToolbarPage headerPresenter = new ToolbarPage();

    private ListPresenter<UserBean> listPresenter = new ListPresenter<UserBean>(Integer.MAX_VALUE) {
        @Override
        public void onLoadMore() {
            // Both list types use the same request name; the owner's id goes in the first slot for
            // the follow list and in the second slot for the fan list, and the other slot is null.
            if (isFollow) { // 加载关注列表
                OrderApi.request("guanzhulist", this, userId, null);
            } else { // 加载粉丝列表
                OrderApi.request("guanzhulist", this, null, userId);
            }
        }

        @Override
        public void onSuccess(List<UserBean> s) {
            super.onSuccess(s);
            // Marks data as loaded, then replaces the title count from the Intent with the number
            // of returned rows; for example, 7 users gives a title with 7.
            dataLoaded = true;
            if (s!=null){
                updateTitle(s.size());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        isFollow = getIntent().getBooleanExtra(EXTRA_IS_FOLLOW, false);
        // Shows the caller's count right away, defaulting to 0 when the extra is missing, until
        // the first load replaces it.
        updateTitle(getIntent().getIntExtra(EXTRA_COUNT, 0));

        CommonLayout layout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView contentView = ViewFinder.find(this, R.id.common_content);
        contentView.addItemDecoration(new DividerDecoration(this));
        contentView.setLayoutManager(new LinearLayoutManager(this));

        FollowListAdapter adapter = new FollowListAdapter(this, isFollow, userId);
        contentView.setAdapter(adapter);
        // Loading starts only after the adapter and layout manager are attached to the
        // RecyclerView.
        listPresenter.load(layout, contentView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    /**
     * The same count is formatted into a different title string depending on the list type.
     */
    private void updateTitle(int count) {
        if (isFollow) {
            headerPresenter.showBackTitle(getString(R.string.follow_list_title, count));
        } else {
            headerPresenter.showBackTitle(getString(R.string.fan_list_title, count));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 已加载过数据时重置列表状态
        if (dataLoaded) {
            // onStart also runs before the first load finishes, but dataLoaded is false then, so
            // the reset only happens on later returns to the page.
            listPresenter.resetState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any list request still pending when the page is destroyed.
        listPresenter.cancelLoad();
    }

    private class FollowListAdapter extends BaseRecyclerAdapter<UserBean> {

        /**
         * Decides how a follow tap is handled: in the follow list the row is removed, in the fan
         * list its icon is flipped.
         */
        private boolean isFollowList; // true表示关注列表，否则是粉丝列表
        /**
         * The list is compared with the logged-in id to decide whether rows get a follow tap
         * handler.
         */
        private String currentUserId; // 当前列表所属用户的id
        /**
         * Replaced by a new callback on every tap.
         */
        private BaseApiCallback<StringResultBean> followRequest; // 取消或关注某主播回调

        public FollowListAdapter(Activity context, boolean isFollowList, String userId) {
            super(context, R.layout.item_follow_or_fan_list);
            this.isFollowList = isFollowList;
            this.currentUserId = userId;
        }

        @Override
        protected void bindItem(ViewHolder holder, final UserBean user, final int position) {

            ImageView faceImg = holder.getView(R.id.iv_ecoer_avatar);
            ImageView vipImg = holder.getView(R.id.iv_ecoer_vip_level);
            TextView usernameTxt = holder.getView(R.id.tv_ecoer_name);
            TextView introTxt = holder.getView(R.id.tv_ecoer_intro);
            final ImageView followImg = holder.getView(R.id.iv_ecoer_follow_status);
            View typeIcon = holder.getView(R.id.tv_ecoer_type);
            // The type icon is hidden on every row.
            typeIcon.setVisibility(View.GONE);

            String faceUrl = ImageUrlBuilder.build(user.faceimg);
            ImageLoader.getInstance().loadImage(faceImg, faceUrl);

            // Uses the same badge priority as the detail screen: ifguan, then ifzhuan, then
            // ifmaster, then ifvip.
            int ifguan = IntUtils.parseInt(user.ifguan);
            String ifmaster = user.ifmaster == null ? "0" : user.ifmaster;
            String ifzhuan = user.ifzhuan == null ? "0" : user.ifzhuan;
            int ifvip = IntUtils.parseInt(user.ifvip);
            if (ifguan == 1) {
                vipImg.setVisibility(View.VISIBLE);
                vipImg.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifzhuan)) {
                vipImg.setVisibility(View.VISIBLE);
                vipImg.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifzhuan)) {
                vipImg.setVisibility(View.VISIBLE);
                vipImg.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ifmaster)) {
                    if (ifvip == 1) {
                        vipImg.setVisibility(View.VISIBLE);
                        vipImg.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        vipImg.setVisibility(View.GONE);
                    }
                } else {
                    vipImg.setVisibility(View.VISIBLE);
                    vipImg.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            usernameTxt.setText(user.username);
            usernameTxt.requestLayout();

            // Rows without an intro collapse that line instead of showing empty text.
            if (!TextUtils.isEmpty(user.intro)) {
                introTxt.setVisibility(View.VISIBLE);
                introTxt.setText(user.intro);
            } else {
                introTxt.setVisibility(View.GONE);
            }

            // A mutual follow takes priority over the list type. The first two branches clear any
            // tap handler, and the owner check below can attach one again.
            if ("1".equals(user.iftwoway)) { //互相关注
                followImg.setOnClickListener(null);
                followImg.setImageResource(R.drawable.ic_ecoer_follow_each);
            } else if (isFollowList) { // 在关注列表
                followImg.setOnClickListener(null);
                followImg.setImageResource(R.drawable.ic_ecoer_followed);
            } else { // 在粉丝列表
                followImg.setImageResource(R.drawable.ic_ecoer_follow);
            }

            // 进入主播的详情页面
            holder.getView(R.id.rl_ecoer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Follow-list rows carry the followed user as shopuserid and fan-list rows
                    // carry the fan as fansid, so the id passed depends on the list type.
                    EcoerDetailActivity.start(context, isFollowList ? user.shopuserid : user.fansid);
                }
            });

            String loginId = UserSession.getInstance().getUserId(context);
            // Only the owner's own list gets a tap handler, and it is attached even to rows
            // cleared above. For example, in the owner's follow list, tapping the "followed" icon
            // unfollows that user.
            if (currentUserId.equals(loginId)) { // 在用户自身ID的列表才需要有关注或取消的功能
                followImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleFollow(position, user, followImg); // 关注或者取消关注
                    }
                });
            }
        }

        /**
         * 关注或者取消
         * @param position 列表点击的位置
         * @param user UserBean
         * @param followImg 列表关注或取消关注按钮
         */
        private void toggleFollow(final int position, final UserBean user, final ImageView followImg) {
            // Reads isFollowList when the reply arrives to choose between changing the row's icon
            // and removing the row.
            followRequest = new BaseApiCallback<StringResultBean>((Activity) context, "") {
                @Override
                public void onSuccess(StringResultBean stringResultBean) {
                    super.onSuccess(stringResultBean);
                    // In the fan list the row stays, and iftwoway and the icon flip locally: "1"
                    // becomes "0" with the follow icon, and anything else becomes "1" with the
                    // mutual icon.
                    if (!isFollowList) {
                        if ("1".equals(user.iftwoway)) { // 已经是关注这个主播，点击之后取消关注
                            user.iftwoway = "0";
                            followImg.setImageResource(R.drawable.ic_ecoer_follow);
                        } else { // 之前没有关注这个主播，点击之后变为已经关注的样子
                            user.iftwoway = "1";
                            followImg.setImageResource(R.drawable.ic_ecoer_follow_each);
                        }
                    } else {
                        // 如果是关注列表点击“已关注”那就是取消关注这个主播，列表里面需要删除这个主播。
                        FollowListAdapter.this.removeItem(position);
                        // After the row is removed, the title shows the remaining row count; for
                        // example, 5 rows drop to 4.
                        updateTitle(getItemCount());
                    }
                }
            };

            // 获取token信息
            String token = UserSession.getInstance().getToken(context);
            // Sends the user's id when it is present, otherwise the list-specific id: fansid in
            // the fan list and shopuserid in the follow list.
            if (!isFollowList) { // 粉丝列表关注主播 ，传递主播的id
                OrderApi.request("guanzhu", followRequest, token, user.id == null ? user.fansid : user.id);
            } else { // 关注列表取消关注主播。传递主播的id
                OrderApi.request("guanzhu", followRequest, token, user.id == null ? user.shopuserid : user.id);
            }
        }
    }
}
