/*
 * Shows one distribution shop passed in the launch intent, then pages its products into a list
 * through a presenter that requests the shop action with the shop's user id and the page index.
 * Tapping a row asks goodsdetails for that product and, if the reply arrives while the activity
 * still lives, builds a dialog from it. In the dialog the add action registers the product for the
 * user, and buying closes the dialog and hands the chosen tier's price and count, plus postage, to
 * the order screen. The open dialog is kept in a field so onDestroy can close it along with
 * cancelling the paged loading.
 */
package tv.v51.android.ui.mine.distribution;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.DistributionDetailBean;
import tv.v51.android.model.DistributionProductBean;
import tv.v51.android.model.DistributionShopBean;
import tv.v51.android.model.DistributionShopListBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.shop.activity.OrderActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerItemDecoration;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 工厂直营店铺: the shop's header and its distribution products page by page. A product opens its
 * details, where it can be added to the user's own distribution or bought in one of its three
 * quantity tiers.
 */
public class DistributionShopDetailActivity extends BaseActivity {
    /**
     * Key under which start puts the shop parcel and onCreate reads it back; onCreate uses the
     * shop without a null check, so launches go through start.
     */
    private static final String EXTRA_SHOP = "shop";

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private DistributionShopBean shop;

    /**
     * The presenter passes itself as the callback of each page request along with pageIndex; shop
     * must already be set, which onCreate does before calling load.
     */
    private PagedListPresenter<DistributionShopListBean, DistributionProductBean> listPresenter
            = new PagedListPresenter<DistributionShopListBean, DistributionProductBean>() {
        @Override
        public void onLoadMore() {
            UserApi.request("shop", this, UserSession.getInstance().getToken(DistributionShopDetailActivity.this),
                    shop.userid, pageIndex);
        }
    };

    /**
     * Callbacks of the latest detail and add requests; each new request replaces the field.
     */
    private BaseApiCallback<DistributionDetailBean> detailCallback;
    private BaseApiCallback<Void> addCallback;
    /**
     * The dialog last built by showProductDetail; the buy button and onDestroy both act on this
     * field.
     */
    private Dialog detailDialog;

    public static void start(Context context, DistributionShopBean shop) {
        Intent intent = new Intent(context, DistributionShopDetailActivity.class);
        // Android requires the new-task flag when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_SHOP, shop);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shop is read first because the title, the header views and every page request use
        // it.
        shop = getIntent().getParcelableExtra(EXTRA_SHOP);
        titleBar.showBackTitle(shop.shop_name);

        ImageLoader.getInstance().loadImage((ImageView) ViewFinder.find(this, R.id.iv_distribution_shop_avatar),
                ImageUrlBuilder.buildUrl(shop.shop_img));
        ((TextView) ViewFinder.find(this, R.id.tv_distribution_shop_name)).setText(shop.shop_name);
        TextView noticeView = ViewFinder.find(this, R.id.tv_distribution_shop_notice);
        // An empty or missing notice hides its line rather than leaving a blank gap.
        if (TextUtils.isEmpty(shop.shop_notice)) {
            noticeView.setVisibility(View.GONE);
        } else {
            noticeView.setText(shop.shop_notice);
        }

        CommonLayout layout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView recyclerView = ViewFinder.find(this, R.id.common_content);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ProductAdapter adapter = new ProductAdapter(this);
        recyclerView.setAdapter(adapter);
        listPresenter.load(layout, recyclerView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_distribution_shop_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the paged request and closes any open product dialog so it does not outlive the
        // activity's window.
        listPresenter.cancelLoad();
        if (detailDialog != null) {
            detailDialog.dismiss();
        }
    }

    private void loadProductDetail(String productId) {
        detailCallback = new BaseApiCallback<DistributionDetailBean>(this, R.string.common_loading) {
            @Override
            public void onSuccess(DistributionDetailBean detail) {
                super.onSuccess(detail);
                // The reply can come back after the activity is destroyed, when a dialog can no
                // longer be shown; a reply without a product shows nothing.
                if (!isDestroyed() && detail != null && detail.distributorproduct != null) {
                    showProductDetail(detail);
                }
            }
        };
        // Sends the user's token and the id of the tapped row's product.
        UserApi.request("goodsdetails", detailCallback, UserSession.getInstance().getToken(this), productId);
    }

    /**
     * Each tier sells jian1, jian5 or jian10 pieces at price, price1 or price2 a piece; the checked
     * tier is what buying orders. fenxiaosuccess "1" means the product is already in the user's
     * distribution, so it is not offered again.
     */
    private void showProductDetail(DistributionDetailBean detail) {
        final DistributionProductBean product = detail.distributorproduct;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_distribution_product, null);
        ImageLoader.getInstance().loadImage((ImageView) ViewFinder.find(view, R.id.iv_distribution_product_img),
                ImageUrlBuilder.buildUrl(product.proimg));
        ((TextView) ViewFinder.find(view, R.id.tv_distribution_product_name)).setText(product.proname);
        ((TextView) ViewFinder.find(view, R.id.tv_distribution_product_description)).setText(product.prodescription);
        ((TextView) ViewFinder.find(view, R.id.tv_distribution_product_postage))
                .setText(getString(R.string.distribution_product_postage, IntUtils.toSafeString(product.postage)));
        ((TextView) ViewFinder.find(view, R.id.tv_distribution_product_stock))
                .setText(getString(R.string.distribution_product_stock, IntUtils.toSafeString(product.stock)));

        // The three arrays are parallel: index 0 is jian1 at price, 1 is jian5 at price1, 2 is
        // jian10 at price2, and the buy handler reads the same index from counts and prices.
        final RadioButton[] tierButtons = {ViewFinder.<RadioButton>find(view, R.id.rb_distribution_tier1),
                ViewFinder.<RadioButton>find(view, R.id.rb_distribution_tier5),
                ViewFinder.<RadioButton>find(view, R.id.rb_distribution_tier10)};
        final String[] counts = {product.jian1, product.jian5, product.jian10};
        final String[] prices = {product.price, product.price1, product.price2};
        for (int i = 0; i < tierButtons.length; i++) {
            tierButtons[i].setText(getString(R.string.distribution_product_tier,
                    IntUtils.toSafeString(counts[i]), IntUtils.toSafeString(prices[i])));
        }
        // The first tier starts checked, so buying without touching the tiers orders tier 0.
        tierButtons[0].setChecked(true);

        View addButton = ViewFinder.find(view, R.id.btn_distribution_product_add);
        if ("1".equals(detail.fenxiaosuccess)) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // On success the tapped add button is hidden, so the same product cannot be
                    // added again from this dialog.
                    addCallback = new BaseApiCallback<Void>(DistributionShopDetailActivity.this, R.string.common_loading) {
                        @Override
                        public void onSuccess(Void result) {
                            super.onSuccess(result);
                            ToastUtils.show(DistributionShopDetailActivity.this, R.string.distribution_product_added);
                            v.setVisibility(View.GONE);
                        }
                    };
                    UserApi.request("addDistribut", addCallback,
                            UserSession.getInstance().getToken(DistributionShopDetailActivity.this), product.id);
                }
            });
        }
        ViewFinder.find(view, R.id.btn_distribution_product_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 0 and takes the last checked button; with the middle button checked
                // tier is 1, so the order uses price1 and jian5.
                int tier = 0;
                for (int i = 0; i < tierButtons.length; i++) {
                    if (tierButtons[i].isChecked()) {
                        tier = i;
                    }
                }
                // Closes the dialog before opening the order screen so it is not still showing on
                // return.
                detailDialog.dismiss();
                OrderActivity.startDistribution(DistributionShopDetailActivity.this, product.id,
                        IntUtils.parseFloat(prices[tier]), IntUtils.parseInt(counts[tier]), product.postage);
            }
        });

        // A fresh dialog each time; the field now points at it in place of any earlier one.
        detailDialog = new Dialog(this, R.style.CommonDialog);
        detailDialog.setContentView(view);
        detailDialog.show();
    }

    /**
     * A non-static inner class, so rows can call this activity's getString and loadProductDetail.
     */
    private class ProductAdapter extends BaseRecyclerAdapter<DistributionProductBean> {

        public ProductAdapter(Context context) {
            super(context, R.layout.item_distribution_product);
        }

        @Override
        protected void bindItem(ViewHolder holder, final DistributionProductBean product, int position) {
            // A list row shows only the base price and the commission; the other tiers appear in
            // the detail dialog.
            ImageLoader.getInstance().loadImage((ImageView) holder.getView(R.id.iv_distribution_product_img),
                    ImageUrlBuilder.buildUrl(product.proimg));
            ((TextView) holder.getView(R.id.tv_distribution_product_name)).setText(product.proname);
            ((TextView) holder.getView(R.id.tv_distribution_product_price))
                    .setText(getString(R.string.distribution_product_price, IntUtils.toSafeString(product.price)));
            ((TextView) holder.getView(R.id.tv_distribution_product_commission))
                    .setText(getString(R.string.distribution_product_commission, IntUtils.toSafeString(product.yongjin)));
            holder.getView(R.id.ll_distribution_product_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the id is passed; the dialog is built from the detail reply, not from
                    // this row's data.
                    loadProductDetail(product.id);
                }
            });
        }
    }
}
