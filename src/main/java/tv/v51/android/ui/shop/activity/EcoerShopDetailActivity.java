/*
 * Shows a shop page: a collapsing banner header with avatar, name, product count, notice and two
 * verification badges, plus a ShopFragment for the shop's content below. startShopDetail passes
 * either a full ShopBean or only a user id. When the bean is present, onCreate binds at once;
 * otherwise it fetches the shop with getShopById and binds in the callback. bindShop fills every
 * view, swaps in the fragment, and hooks an AppBarLayout listener that switches the toolbar back
 * icon between white and dark as the header collapses.
 */
package tv.v51.android.ui.shop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.CommonApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.ShopBean;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.ScreenUtils;
import unnamed.ShopFragment;
import unnamed.ViewFinder;

public class EcoerShopDetailActivity extends BaseActivity {
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_SHOP = "shop";

    private ImageView detailAvatarView;
    private ImageView shopAvatarView;
    private TextView shopNameView;
    private TextView productNumView;
    private TextView shopNoticeView;
    private View dividerView;
    private ImageView realNameBadge;
    private ImageView offlineBadge;

    private BaseApiCallback<ShopBean> shopRequest;

    private String userId;
    private ShopBean shop;

    public static void startShopDetail(Context context, ShopBean shop, String userId) {
        Intent i = new Intent(context, EcoerShopDetailActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra(EXTRA_SHOP, shop);
        i.putExtra(EXTRA_USER_ID, userId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = ViewFinder.findView(this, R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the navigation arrow, which starts white; the offset listener added in bindShop
        // changes it later.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Either extra may be missing; a null shop leads to the network load below, which uses
        // userId.
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        shop = getIntent().getParcelableExtra(EXTRA_SHOP);

        detailAvatarView = ViewFinder.findView(this, R.id.iv_shop_detail_avatar);//banner
        shopAvatarView = ViewFinder.findView(this, R.id.iv_shop_avatar);
        shopNameView = ViewFinder.findView(this, R.id.tv_shop_name);
        productNumView = ViewFinder.findView(this, R.id.tv_shop_product_num);
        shopNoticeView = ViewFinder.findView(this, R.id.tv_shop_notice);
        dividerView = ViewFinder.findView(this, R.id.line);
        realNameBadge = ViewFinder.findView(this, R.id.iv_auth_realname);
        offlineBadge = ViewFinder.findView(this, R.id.iv_auth_offline);

        int[] screenSize = ScreenUtils.getScreenSize();
        // The banner's height is set to the second value from getScreenSize before any image is
        // loaded into it.
        detailAvatarView.getLayoutParams().height = screenSize[1];
        if (shop != null) {
            bindShop();
        } else {
            shopRequest = new BaseApiCallback<ShopBean>(this, R.string.common_loading) {
                @Override public void onSuccess(ShopBean shop) {
                    // The response can arrive after the activity is gone; skipping it then avoids
                    // filling destroyed views and committing a fragment.
                    if (!isDestroyed()) {
                        super.onSuccess(shop);
                        // Stores the loaded bean in the field, because bindShop reads the field
                        // and not a parameter.
                        EcoerShopDetailActivity.this.shop = shop;
                        bindShop();
                    }
                }
            };
            // The literal "1" is sent as-is after the user id.
            CommonApi.request("getShopById",
                    shopRequest, userId, "1");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecoer_shop;
    }

    /**
     * Needs shop to be non-null; it runs once, either from onCreate or from the load callback.
     */
    private void bindShop() {
        detailAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance()
                .loadShopBanner(detailAvatarView, ImageUrlBuilder.buildUrl(shop.shop_banner));

        ImageLoader.getInstance().loadImage(shopAvatarView,
                ImageUrlBuilder.buildUrl(shop.shop_img));

        shopNameView.setText(shop.shop_name);

        // A missing or empty pronum is shown as a count of "0".
        if (TextUtils.isEmpty(shop.pronum)) {
            productNumView.setText(getString(R.string.ecoer_detail_shop_product_count, "0"));
        } else {
            productNumView.setText(getString(R.string.ecoer_detail_shop_product_count, shop.pronum));
        }

        // 店铺公告
        if (TextUtils.isEmpty(shop.shop_notice)) {
            // An empty notice hides both the notice text and the divider line under it.
            shopNoticeView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            shopNoticeView.setText(shop.shop_notice);
        }

        // Each badge is made visible only when its status is exactly "2"; otherwise it keeps the
        // visibility set in the layout.
        if ("2".equals(shop.sfstatus)) {
            realNameBadge.setVisibility(View.VISIBLE);
        }

        if ("2".equals(shop.shitistatus)) {
            offlineBadge.setVisibility(View.VISIBLE);
        }

        // commitAllowingStateLoss lets the commit go through even when the load callback fires
        // after the activity state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, ShopFragment.newInstance(shop)).commitAllowingStateLoss();

        final AppBarLayout appBarLayout = ViewFinder.findView(this, R.id.appbar);
        final Toolbar toolbar = ViewFinder.findView(this, R.id.toolbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Switches to the dark icon once the header is within one toolbar height of fully
                // collapsed. For example, with a scroll range of 600 and a toolbar of 150, offsets
                // of -450 and below give ic_back, while -449 keeps the white icon.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - toolbar.getHeight()) {
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                } else {
                    toolbar.setNavigationIcon(R.drawable.ic_back_white);
                }
            }
        });
    }
}
