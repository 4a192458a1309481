/*
 * Shows up to three featured tiles for one category, built either from shops or from products, and
 * opens the matching detail page on tap. bindView reads voiceCategory and must run before loadData
 * and any tap, since both branch on whether it equals category; setCategory comes first of all.
 * loadData builds one callback for the chosen branch. That callback turns the answer into
 * FeaturedItem entries for showItems and keeps the raw list in shops or products for onClick.
 * showItems sizes the tiles after the first image is laid out, and every answer not suppressed by
 * cancel ends by posting a VoiceLoadFinishEvent.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.ShopBean;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;

/**
 * Shows three featured tiles: shops when the category is the voice category, otherwise
 * products, each with its own callback.
 */
public class VoiceFeaturedProductsCard extends ContextBinder implements View.OnClickListener {

    private String category;
    /**
     * Set in bindView from ActivityUtils; comparing it with category decides the title, the count
     * views, the request and the click target.
     */
    private String voiceCategory;
    private View sectionLayout;

    private ViewGroup[] itemLayouts = new ViewGroup[3];
    private ImageView[] itemImages = new ImageView[3];
    private TextView[] itemNames = new TextView[3];
    private TextView[] itemCounts = new TextView[3];

    /**
     * Each load fills only the list of its own branch, and onClick reads the list of that same
     * branch.
     */
    private List<ProductBean> products;
    private List<ShopBean> shops;

    /**
     * Each loadData call replaces the field for its branch with a new callback instance.
     */
    private ApiCallback<ListProductBean> productCallback;
    private ApiCallback<List<ShopBean>> shopCallback;

    private boolean cancelled;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        voiceCategory = ActivityUtils.getVoiceCate();
        sectionLayout = ViewFinder.find(rootView, R.id.ll_v51_voice_featured_products);

        TextView titleView = ViewFinder.find(rootView, R.id.tv_51_voice_featured_products);
        // The voice category swaps the title text; otherwise the layout's title stays.
        if (voiceCategory.equals(category)) {
            titleView.setText(context.getString(R.string.v51_voice_recommend_the_host));
        }

        for (int i = 0; i < itemLayouts.length; i++) {
            // Ids come by name; for example, i = 2 resolves include_v51_voice_featured_products3.
            int resId = rootView.getContext().getResources()
                                          .getIdentifier("include_v51_voice_featured_products" + (i + 1),
                                                         "id", context.getPackageName());
            itemLayouts[i] = ViewFinder.find(rootView, resId);
            itemLayouts[i].setTag(i);
            itemLayouts[i].setOnClickListener(this);
            itemImages[i] = ViewFinder.find(itemLayouts[i], R.id.iv_v51_voice_featured_products);
            itemNames[i] = ViewFinder.find(itemLayouts[i], R.id.tv_v51_voice_featured_products_name);
            itemCounts[i] = ViewFinder.find(itemLayouts[i], R.id.tv_v51_voice_featured_products_count);
            // Count views show the price, which shop items never set, so they are hidden in the
            // voice category and shown otherwise.
            if (voiceCategory.equals(category)) {
                itemCounts[i].setVisibility(View.GONE);
            } else {
                itemCounts[i].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Must match the branch used in loadData. A tap before the answer, or on a tile past the
        // list, does nothing.
        if (voiceCategory.equals(category)) {
            if (shops == null || position >= shops.size()) {
                return;
            }
            ShopBean shop = shops.get(position);
            EcoerDetailActivity.start(context, shop.userid);
        } else {
            if (products == null || position >= products.size()) {
                return;
            }
            ProductBean product = products.get(position);
            ProductDetailActivity.startById(context, product.id, product.useid);
        }
    }

    public void loadData() {
        cancelled = false;
        if (voiceCategory.equals(category)) {
            // The callback reads cancelled when the answer arrives, so a cancel issued after this
            // call still suppresses the result.
            shopCallback = new ApiCallback<List<ShopBean>>() {
                @Override
                public void onSuccess(List<ShopBean> beanList) {
                    if (cancelled) {
                        return;
                    }

                    // Kept before the count check so onClick works on the latest shop answer.
                    shops = beanList;

                    // A null list is treated like an empty one, as in the product branch.
                    int count = beanList == null ? 0 : beanList.size();
                    if (count > 0) {
                        List<FeaturedItem> featuredItems = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            // Shop tiles copy only the name and image; price stays null.
                            FeaturedItem featuredItem = new FeaturedItem();
                            ShopBean shop = beanList.get(i);
                            featuredItem.title = shop.shop_name;
                            featuredItem.imageUrl = shop.shop_img;
                            featuredItems.add(featuredItem);
                        }
                        if (featuredItems.size() > 0) {
                            showItems(featuredItems);
                        }
                    } else {
                        sectionLayout.setVisibility(View.GONE);
                    }
                    EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
                }

                @Override
                public void onFailure(ApiError error) {
                    if (cancelled) {
                        return;
                    }
                    sectionLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
                }
            };
            CommonApi.ShoplistParams params = new CommonApi.ShoplistParams();
            params.cate1 = category;
            params.limit = "3";
            params.ifpai = "1";
            // The limit of 3 matches the three tile slots; shopCallback, not this card, receives
            // the answer.
            CommonApi.request("shoplist", shopCallback, params, null);
        } else {
            productCallback = new ApiCallback<ListProductBean>() {
                @Override
                public void onSuccess(ListProductBean listProductBean) {
                    if (cancelled) {
                        return;
                    }

                    // Only a non-null answer with a non-empty list updates products and the tiles;
                    // anything else hides the section.
                    if (listProductBean != null && listProductBean.list != null
                            && !listProductBean.list.isEmpty()) {
                        products = listProductBean.list;
                        List<FeaturedItem> featuredItems = new ArrayList<>();
                        for (int i = 0; i < products.size(); i++) {
                            FeaturedItem featuredItem = new FeaturedItem();
                            ProductBean product = products.get(i);
                            featuredItem.title = product.proname;
                            featuredItem.imageUrl = product.proimg;
                            // Product tiles carry the price, which showItems formats through
                            // R.string.common_money into the count view.
                            featuredItem.price = product.price;
                            featuredItems.add(featuredItem);
                        }
                        if (featuredItems.size() > 0) {
                            showItems(featuredItems);
                        }
                    } else {
                        sectionLayout.setVisibility(View.GONE);
                    }
                    EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
                }

                @Override
                public void onFailure(ApiError error) {
                    if (cancelled) {
                        return;
                    }
                    sectionLayout.setVisibility(View.GONE);
                    EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
                }
            };

            IndexApi.ListproductParams params = new IndexApi.ListproductParams();
            params.cate1 = category;
            params.limit = "3";
            // The product branch uses IndexApi's listproduct with the same limit of three.
            IndexApi.request("listproduct", productCallback, params);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * items must hold at most three entries, because slots are indexed only up to
     * itemLayouts.length; a null or empty list leaves the views unchanged.
     */
    private void showItems(final List<FeaturedItem> items) {
        if (items != null && !items.isEmpty()) {
            sectionLayout.setVisibility(View.VISIBLE);
            // Waits for a layout pass so the first image has a real width, then removes the
            // listener so sizing happens once per showItems call.
            itemImages[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    itemImages[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = itemImages[0].getWidth();

                    int count = items.size();
                    for (int i = 0; i < count; i++) {
                        itemLayouts[i].setVisibility(View.VISIBLE);
                        itemImages[i].getLayoutParams().width = width;
                        // Tiles are square: a first image 200 pixels wide makes every image 200 by
                        // 200.
                        itemImages[i].getLayoutParams().height = width;
                        FeaturedItem item = items.get(i);
                        String price = item.price;
                        // For shop items the format argument is null, but their count views were
                        // set to GONE in bindView.
                        itemCounts[i].setText(context.getString(R.string.common_money, price));
                        itemNames[i].setText(item.title);
                        ImageLoader.getInstance().loadImage(itemImages[i], ImageUrlBuilder.build(item.imageUrl));
                    }

                    // Unused slots become INVISIBLE so the row keeps its layout; two items leave
                    // slot 2 hidden.
                    for (; count < itemImages.length; count++) {
                        itemLayouts[count].setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Neutral tile data that lets shops and products share showItems.
     */
    public static class FeaturedItem {
        public String title; // 店铺名/商品名
        public String imageUrl; // 店铺图/商品图
        public String price; // 商品价格
    }
}
