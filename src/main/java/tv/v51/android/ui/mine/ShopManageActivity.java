/*
 * Shows the current user's shop header (name as the title, banner and avatar) above a two-page
 * pager of ShopManageFragment lists. The first page is created with true and the second with
 * false. The user name comes from the UserBean extra, while the shop itself is fetched by the
 * signed-in user id. The edit and preview buttons do nothing until that fetch has filled shop.
 * Editing returns new values through onActivityResult, which patches shop and redraws the header
 * through refreshShopInfo.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.CommonApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ShopBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.eco.view.EcoerDetailTab;
import tv.v51.android.ui.mine.shopmanage.ShopManageFragment;
import tv.v51.android.ui.shop.activity.EcoerShopDetailActivity;
import tv.v51.android.ui.shop.activity.EditShopActivity;

import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.ImageUrlBuilder;
import unnamed.ViewFinder;

/**
 * 店铺管理
 */
public class ShopManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code checked in onActivityResult to pick up the edit screen's result.
     */
    private static final int REQUEST_EDIT_SHOP = 11;

    private static final String KEY_USER = "user";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private ImageView backgroundView;
    private ImageView avatarView;
    private ShopBean shop;
    private BaseApiCallback<ShopBean> shopRequest;

    /**
     * A user must be given, because initUserInfo reads its username without a null check.
     */
    public static void start(Context ctx, UserBean user) {
        Intent starter = new Intent(ctx, ShopManageActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!(ctx instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        starter.putExtra(KEY_USER, user);
        ctx.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title starts blank, with a white title and back icon, and is set to the shop name
        // once the shop has loaded.
        presenter.setTitle("");
        presenter.setTitleColor(Color.WHITE);
        presenter.setLeftIconRes(R.drawable.ic_back_white);

        initUserInfo();

        initTabs();

        loadShop();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_manage;
    }

    private void initUserInfo() {
        backgroundView = ViewFinder.find(this, R.id.iv_shop_background);
        avatarView = ViewFinder.find(this, R.id.iv_user_avatar);
        TextView userNameView = ViewFinder.find(this, R.id.tv_shop_user_name);
        View editView = ViewFinder.find(this, R.id.btn_shop_manage_edit);
        View previewView = ViewFinder.find(this, R.id.btn_shop_manage_preview);

        editView.setOnClickListener(this);
        previewView.setOnClickListener(this);

        UserBean user = getIntent().getParcelableExtra(KEY_USER);
        userNameView.setText(user.username);
    }

    private void initTabs() {
        EcoerDetailTab ecoerDetailTab = ViewFinder.find(this, R.id.tab);
        ecoerDetailTab.setItems(new int[]{R.string.mine_shop_manage_own_product, R.string.mine_shop_manage_distribution_product});

        ViewPager pager = ViewFinder.find(this, R.id.vp_shop_manage);
        // The off-screen limit equals the tab count, so both pages stay alive while swiping. The
        // pager's page count comes from the same tab.
        int limit = ecoerDetailTab.getTabCount();
        pager.setOffscreenPageLimit(limit);
        pager.setAdapter(new ShopManagePagerAdapter(getSupportFragmentManager(), limit));

        ecoerDetailTab.setViewPager(pager);
    }

    private void loadShop() {
        shopRequest = new BaseApiCallback<ShopBean>(this, "") {
            @Override
            public void onSuccess(ShopBean shopBean) {
                super.onSuccess(shopBean);
                shop = shopBean;

                refreshShopInfo();
            }
        };

        String uid = UserSession.getInstance().getUserId(this);
        // On success the shop is stored and the header is drawn. Failures are left to
        // BaseApiCallback.
        CommonApi.request("getShopById", shopRequest, uid, "0");
    }

    private void refreshShopInfo() {
        // 名字、背景、头像
        if (shop.shop_name != null) {
            presenter.setTitle(shop.shop_name);
        }
        if (shop.shop_banner != null) {
            ImageLoader.getInstance().loadShopBanner(backgroundView, ImageUrlBuilder.build(shop.shop_banner));
        }
        if (shop.shop_img != null) {
            if (shop.shop_img.startsWith("file://")) {
                ImageLoader.getInstance().loadImage(avatarView, shop.shop_img.substring(7));
            } else {
                ImageLoader.getInstance().loadImage(avatarView, ImageUrlBuilder.build(shop.shop_img));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons need the fetched shop, so clicks before it loads are ignored.
        if (shop == null) {
            return;
        }

        if (view.getId() == R.id.btn_shop_manage_edit) {
            EditShopActivity.startEditShop(this, REQUEST_EDIT_SHOP, shop);
        } else if (view.getId() == R.id.btn_shop_manage_preview) {
            EcoerShopDetailActivity.startShopDetail(this, null, shop.userid);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Banner, notice and avatar are overwritten even when the extra is absent, which gives
        // null. refreshShopInfo then skips loading that image. Only the name keeps its old value
        // when the new one is empty.
        if (requestCode == REQUEST_EDIT_SHOP && resultCode == RESULT_OK) {
            String name = data.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                shop.shop_name = name;
            }
            String banner = data.getStringExtra("banner");
            shop.shop_banner = banner;

            String service = data.getStringExtra("notice");
            shop.shop_notice = service;

            String avatar = data.getStringExtra("avatar");
            shop.shop_img = avatar;

            refreshShopInfo();
        }
    }

    private static class ShopManagePagerAdapter extends FragmentPagerAdapter {
        private int pageCount;

        public ShopManagePagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        /**
         * Position 0 gets the fragment built with true and position 1 the one built with false, in
         * the order of the two tab labels. Any other position gets a blank Fragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    fragment = ShopManageFragment.newInstance(true);
                    break;
                case 1:
                    fragment = ShopManageFragment.newInstance(false);
                    break;
                default:
                    fragment = new Fragment();
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed when notifyDataSetChanged is
         * called.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
