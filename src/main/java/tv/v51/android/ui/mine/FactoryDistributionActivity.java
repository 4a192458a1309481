/*
 * Lists factory direct-sale shops in a paged RecyclerView. A PagedListPresenter subclass fetches
 * each page through UserApi with the session token and the presenter's pageIndex. In onCreate,
 * load() connects that presenter to the CommonLayout, the RecyclerView and the adapter. The
 * adapter binds each DistributionShopBean to a row showing an avatar, a name, a WeChat id, up to
 * three product pictures and a button that opens the shop detail.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.DistributionShopBean;
import tv.v51.android.model.ListDistributionShopBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.mine.distribution.DistributionShopDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerItemDecoration;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 工厂直营中心
 *
 * @see FactoryDistributionActivity.FactoryDistributionAdapter
 */
public class FactoryDistributionActivity extends BaseActivity {

    @InjectView
    private ToolbarPage titleBarPresenter = new ToolbarPage();
    /**
     * Inside onLoadMore, this is the presenter itself, so it serves as the request callback, and
     * pageIndex is the presenter's own field rather than the activity's.
     */
    private PagedListPresenter<ListDistributionShopBean, DistributionShopBean> listPresenter
            = new PagedListPresenter<ListDistributionShopBean, DistributionShopBean>() {
        @Override
        public void onLoadMore() {
            UserApi.request("factoryDistribution", this,
                    UserSession.getInstance().getToken(FactoryDistributionActivity.this), pageIndex);
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, FactoryDistributionActivity.class);
        // If an instance of this page is already in the task, the activities above it are closed
        // and that instance is brought forward instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) { //如果不是Activity启动需要配置以下
            // Starting from a non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarPresenter.showBackTitleRes(R.string.mine_factory_distribution);

        CommonLayout layout = ViewFinder.findView(this, R.id.common_layout);
        RecyclerView recyclerView = ViewFinder.findView(this, R.id.common_content);

        // The divider, layout manager and adapter are all attached before load() is called, so the
        // presenter receives a fully configured list.
        recyclerView.addItemDecoration(new DividerItemDecoration(FactoryDistributionActivity.this));
        recyclerView.setLayoutManager(new LinearLayoutManager(FactoryDistributionActivity.this));
        FactoryDistributionAdapter adapter = new FactoryDistributionAdapter(this);
        recyclerView.setAdapter(adapter);
        listPresenter.load(layout, recyclerView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    /**
     * 工厂直营中心的列表适配器
     */
    private static class FactoryDistributionAdapter extends BaseRecyclerAdapter<DistributionShopBean> {

        public FactoryDistributionAdapter(Context context) {
            // Every row inflates item_factory_distribution, which must contain each view id looked
            // up in bindItem.
            super(context, R.layout.item_factory_distribution);
        }

        @Override
        protected void bindItem(final ViewHolder holder, final DistributionShopBean shop, int position) {

            // Rows are recycled, so each view's visibility and content is set on every bind; any
            // branch that shows a view has a matching branch that hides or clears it.
            ImageView ivEcoerAvatar = holder.getView(R.id.iv_ecoer_avatar);
            ImageView ivEcoerVipLevel = holder.getView(R.id.iv_ecoer_vip_level);
            TextView tvEcoerName = holder.getView(R.id.tv_ecoer_name);
            TextView tvEcoerWechat = holder.getView(R.id.tv_ecoer_wechat);
            ViewGroup llShopProductPictures = holder.getView(R.id.ll_shop_product_pictures);
            ImageView ivProductPicture1 = holder.getView(R.id.iv_product_picture1);
            ImageView ivProductPicture2 = holder.getView(R.id.iv_product_picture2);
            ImageView ivProductPicture3 = holder.getView(R.id.iv_product_picture3);

            //  列表数据绑定
            String url = ImageUrlBuilder.buildUrl(shop.shop_img);
            ImageLoader.getInstance().loadImage(ivEcoerAvatar, url);

            // Every shop gets the same visible yellow VIP badge; nothing in the bean changes it.
            ivEcoerVipLevel.setVisibility(View.VISIBLE);
            ivEcoerVipLevel.setImageResource(R.drawable.ic_ecoer_vip_yellow);
            tvEcoerName.setText(shop.shop_name);
            tvEcoerName.requestLayout();
            // An empty or null WeChat id removes the row entirely; a present one is shown.
            if (TextUtils.isEmpty(shop.weixinhao)) {
                tvEcoerWechat.setVisibility(View.GONE);
            } else {
                tvEcoerWechat.setVisibility(View.VISIBLE);
                tvEcoerWechat.setText(shop.weixinhao);
            }
            //  店铺的产品图片
            if (shop.childList == null || shop.childList.isEmpty()) {
                llShopProductPictures.setVisibility(View.GONE);
            } else {
                // Example: a shop with two products loads pictures 1 and 2 and clears picture 3,
                // so a recycled row never keeps an image from an earlier shop.
                llShopProductPictures.setVisibility(View.VISIBLE);
                // At most the first three products are shown; with fewer, the extra image views
                // are cleared.
                if (shop.childList.size() > 0) {
                    ImageLoader.getInstance().loadImage(ivProductPicture1,
                            ImageUrlBuilder.buildUrl(shop.childList.get(0).proimg));
                }
                if (shop.childList.size() > 1) {
                    ImageLoader.getInstance().loadImage(ivProductPicture2,
                            ImageUrlBuilder.buildUrl(shop.childList.get(1).proimg));
                } else {
                    ivProductPicture2.setImageDrawable(null);
                }
                if (shop.childList.size() > 2) {
                    ImageLoader.getInstance().loadImage(ivProductPicture3,
                            ImageUrlBuilder.buildUrl(shop.childList.get(2).proimg));
                } else {
                    ivProductPicture3.setImageDrawable(null);
                }
            }
            //  查看店铺
            holder.getView(R.id.btn_shop_have_a_look).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // context is the adapter's field that the constructor passes to the base
                    // class, and the whole shop bean is handed to the detail page.
                    DistributionShopDetailActivity.start(context, shop);
                }
            });
        }
    }
}
