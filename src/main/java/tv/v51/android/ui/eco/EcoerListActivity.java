/*
 * Shows a paged list of users from IndexApi, filtered by the category passed to start.
 * ListPresenter drives the paging, calling onLoadMore with its current pageIndex and pageSize and
 * receiving the results itself. EcoerAdapter binds each user's avatar, level badge, type label and
 * intro, and opens EcoerDetailActivity when a row is tapped. onDestroy cancels any load still
 * running.
 */
package tv.v51.android.ui.eco;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ImageLoader;
import unnamed.MusicFragment;
import unnamed.ImageUrlBuilder;
import unnamed.ViewFinder;
import unnamed.IntUtils;

public class EcoerListActivity extends BaseActivity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CATE1 = "cate1";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private String category;

    /**
     * The anonymous presenter passes itself as the request callback, so pages it loads go back
     * into its own list handling.
     */
    private ListPresenter<UserBean> listPresenter = new ListPresenter<UserBean>() {
        @Override
        public void onLoadMore() {
            IndexApi.ShenglistParams params = new IndexApi.ShenglistParams();

            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(pageSize);

            // A category of "-1" sends ifpai "1" and leaves cate1 unset. Any other value, such as
            // "7", is sent as cate1.
            if ("-1".equals(category)) {
                params.ifpai = "1";
            } else {
                params.cate1 = category;
            }

            IndexApi.request("shenglist", this, params);
        }
    };

    public static void start(Context context, String title, String cate1) {
        Intent intent = new Intent(context, EcoerListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CATE1, cate1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        category = getIntent().getStringExtra(EXTRA_CATE1);
        presenter.showBackTitle(title);

        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView rvContent = ViewFinder.find(this, R.id.common_content);

        rvContent.addItemDecoration(new DividerDecoration(this));
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        EcoerAdapter adapter = new EcoerAdapter(this);
        rvContent.setAdapter(adapter);

        // From here on, the presenter owns the list: it switches the layout's states and feeds
        // pages into the adapter.
        listPresenter.load(commonLayout, rvContent, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An in-flight page request is cancelled so it does not deliver into a destroyed activity.
        listPresenter.cancelLoad();
    }

    private static class EcoerAdapter extends BaseRecyclerAdapter<UserBean> {

        public EcoerAdapter(Context context) {
            super(context, R.layout.item_ecoer_list);
        }

        @Override
        protected void bindItem(ViewHolder holder, final UserBean user, int position) {
            final ImageView ivEcoerAvatar = holder.getView(R.id.iv_ecoer_avatar);
            ImageView ivEcoerVipLevel = holder.getView(R.id.iv_ecoer_vip_level);
            TextView tvEcoerName = holder.getView(R.id.tv_ecoer_name);
            TextView tvEcoerType = holder.getView(R.id.tv_ecoer_type);
            TextView tvEcoerWechat = holder.getView(R.id.tv_ecoer_wechat);
            TextView tvEcoerIntro = holder.getView(R.id.tv_ecoer_intro);

            //头像
            String avatarUrl = ImageUrlBuilder.build(user.faceimg);
            ImageLoader.getInstance().loadImage(ivEcoerAvatar, avatarUrl);
            //升级信息  （判断层次，逐级向下）
            int ifguan = IntUtils.parseInt(user.ifguan);
            // Null ifmaster and ifzhuan become "0", so the checks below can compare strings
            // without null tests.
            String ifmaster = user.ifmaster == null ? "0" : user.ifmaster;
            String ifzhuan = user.ifzhuan == null ? "0" : user.ifzhuan;
            int ifvip = IntUtils.parseInt(user.ifvip);
            // The first match wins: ifguan 1 gives red; ifzhuan "1" or "2" give their own badges;
            // any ifmaster other than "0" gives blue; ifvip 1 gives yellow; otherwise the badge is
            // hidden. For example, ifguan 0, ifzhuan "2" and ifvip 1 show vip_zhuan_2, and ifvip
            // is never checked.
            if (ifguan == 1) {
                ivEcoerVipLevel.setVisibility(View.VISIBLE);
                ivEcoerVipLevel.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else if ("1".equals(ifzhuan)) {
                ivEcoerVipLevel.setVisibility(View.VISIBLE);
                ivEcoerVipLevel.setImageResource(R.drawable.vip_zhuan);
            } else if ("2".equals(ifzhuan)) {
                ivEcoerVipLevel.setVisibility(View.VISIBLE);
                ivEcoerVipLevel.setImageResource(R.drawable.vip_zhuan_2);
            } else {
                if ("0".equals(ifmaster)) {
                    if (ifvip == 1) {
                        ivEcoerVipLevel.setVisibility(View.VISIBLE);
                        ivEcoerVipLevel.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        ivEcoerVipLevel.setVisibility(View.GONE);
                    }
                } else {
                    ivEcoerVipLevel.setVisibility(View.VISIBLE);
                    ivEcoerVipLevel.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }
            tvEcoerName.setText(user.username);
            tvEcoerName.requestLayout();
            //音乐人or播客
            boolean hasStar = false;
            // if2 is checked before if32, so a user with both set to "1" shows only the musician
            // label.
            if ("1".equals(user.if2)) {
                tvEcoerType.setText(R.string.ecoer_list_musician);
                tvEcoerType.setTextColor(ContextCompat.getColor(context, R.color.blue_51b6f6));
                tvEcoerType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_musician, 0, 0, 0);
                tvEcoerType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicFragment.openMusicianPost(context);
                    }
                });
                hasStar = true;
            } else if ("1".equals(user.if32)) {
                tvEcoerType.setText(R.string.ecoer_list_podcasts);
                tvEcoerType.setTextColor(ContextCompat.getColor(context, R.color.yellow_f3ca24));
                tvEcoerType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ecoer_podcasts, 0, 0, 0);
                tvEcoerType.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicFragment.openPodcastPost(context);
                    }
                });
                hasStar = true;
            }
            // When neither flag is "1" the label is hidden, so a click listener left from an
            // earlier row in this recycled view cannot be tapped.
            tvEcoerType.setVisibility(hasStar ? View.VISIBLE : View.GONE);
            //个人介绍
            if (!TextUtils.isEmpty(user.intro)) {
                tvEcoerIntro.setVisibility(View.VISIBLE);
                tvEcoerIntro.setText(user.intro);
            } else {
                tvEcoerIntro.setVisibility(View.GONE);
            }

            // The whole row opens the detail page for this user's id. The type label handles its
            // own clicks.
            holder.getView(R.id.rl_ecoer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EcoerDetailActivity.start(context, user.id);
                }
            });
        }
    }

}
