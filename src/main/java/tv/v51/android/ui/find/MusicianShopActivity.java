/*
 * Shows a two-column grid of shops for the music type that ActivityUtils returns, paged in through
 * the "newshoplist" request. onCreate sets the title and styles the container and grid. It then
 * hands them with the adapter to a ListPresenter whose onLoadMore builds each request from the
 * presenter's own pageIndex and pageSize. Each cell shows the shop avatar, a banner taken from the
 * shop's child item, the name and at most one status badge, and opens the shop detail screen when
 * tapped.
 */
package tv.v51.android.ui.find;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.CommonApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ShopBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.shop.activity.EcoerShopDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.GridSpacingDecoration;

import unnamed.ActivityUtils;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.ViewFinder;

public class MusicianShopActivity extends BaseActivity {
    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    /**
     * Only onLoadMore is overridden, so results and errors are handled entirely by ListPresenter's
     * defaults.
     */
    private ListPresenter<ShopBean> listPresenter = new ListPresenter<ShopBean>() {
        @Override
        public void onLoadMore() {
            CommonApi.ShoplistParams params = new CommonApi.ShoplistParams();
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(pageSize);
            // The music type is read again on every page request rather than once at start.
            params.cate1 = ActivityUtils.getMusicType();
            CommonApi.request("newshoplist", this, params);
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, MusicianShopActivity.class);
        // CLEAR_TOP brings an existing instance forward and finishes the activities above it.
        // NEW_TASK is added only when the caller is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.showBackTitleRes(R.string.musician_shop);

        CommonLayout layout = ViewFinder.findView(this, R.id.common_layout);
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));
        // Here common_content is used as the RecyclerView itself, because getLayoutId returns
        // activity_common_list and not the refreshable layout.
        RecyclerView recyclerView = ViewFinder.findView(this, R.id.common_content);
        // Horizontal padding comes from the common_margin dimension; GridSpacingDecoration with 10
        // and 10 sets the gaps between cells.
        int padding = getResources().getDimensionPixelSize(R.dimen.common_margin);
        recyclerView.setPadding(padding, 0, padding, 0);
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, 10, 10));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        ShopAdapter adapter = new ShopAdapter(this);
        recyclerView.setAdapter(adapter);

        listPresenter.load(layout, recyclerView, adapter);
    }


    /**
     * Static nested class; its click handler uses the context field inherited from
     * BaseRecyclerAdapter.
     */
    private static class ShopAdapter extends BaseRecyclerAdapter<ShopBean> {

        public ShopAdapter(Context context) {
            super(context, R.layout.item_musician_shop);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ShopBean shop, int position) {
            ImageView iv_shop_avatar = holder.getView(R.id.iv_shop_avatar);
            ImageView iv_shop_vip = holder.getView(R.id.iv_shop_vip);
            TextView tv_shop_name = holder.getView(R.id.tv_shop_name);
            ImageView iv_shop_banner = holder.getView(R.id.iv_shop_banner);

            ImageLoader.getInstance().loadImage(iv_shop_avatar,
                    ImageUrlBuilder.build(shop.shop_img));
            // With no child item, null is passed through ImageUrlBuilder as the banner address.
            String shopBanner = shop.child == null ? null : shop.child.proimg;
            ImageLoader.getInstance().loadImage(iv_shop_banner, ImageUrlBuilder.build(shopBanner));
            tv_shop_name.setText(shop.shop_name);

            // Same badge order as the media grid. An ifguan of 1 always gives the red badge
            // whatever the other flags say; otherwise ifzhuan "1" or "2", then a non-"0" ifmaster,
            // then ifvip 1 decide.
            int ifguan = IntUtils.parseInt(shop.ifguan);
            String ifmaster = shop.ifmaster == null ? "0" : shop.ifmaster;
            String ifzhuan = shop.ifzhuan == null ? "0" : shop.ifzhuan;
            int ifvip = IntUtils.parseInt(shop.ifvip);

            // Badge priority: official, then zhuan level, then master, then vip
            if (ifguan == 1) {
                iv_shop_vip.setVisibility(View.VISIBLE);
                iv_shop_vip.setImageResource(R.drawable.ic_ecoer_vip_red);
            } else {
                if ("1".equals(ifzhuan)) {
                    iv_shop_vip.setVisibility(View.VISIBLE);
                    iv_shop_vip.setImageResource(R.drawable.vip_zhuan);
                } else if ("2".equals(ifzhuan)) {
                    iv_shop_vip.setVisibility(View.VISIBLE);
                    iv_shop_vip.setImageResource(R.drawable.vip_zhuan_2);
                } else if ("0".equals(ifmaster)) {
                    if (ifvip == 1) {
                        iv_shop_vip.setVisibility(View.VISIBLE);
                        iv_shop_vip.setImageResource(R.drawable.ic_ecoer_vip_yellow);
                    } else {
                        // Recycled holders need the badge hidden explicitly, or the previous
                        // shop's badge would remain.
                        iv_shop_vip.setVisibility(View.GONE);
                    }
                } else {
                    iv_shop_vip.setVisibility(View.VISIBLE);
                    iv_shop_vip.setImageResource(R.drawable.ic_ecoer_master_blue);
                }
            }

            holder.getView(R.id.rl_shop_musician).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the detail by the shop owner's userid, with null as the second
                            // argument.
                            EcoerShopDetailActivity.startShopDetail(context, null, shop.userid);
                        }
                    });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }
}
