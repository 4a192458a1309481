/*
 * Drives the bottom part of the daily listening header: a vertical list of banners and a row of up
 * to three products. setBannerList must come before bindView, which installs the banner adapter,
 * and setCategory before requestDaily. requestDaily sends two separate requests, banners answered
 * by this object and products answered by a freshly built callback. Each result that arrives while
 * not paused posts one MusicLoadEvent, so one requestDaily accounts for two of MusicHomeFragment's
 * pending loads. Product slots carry their list index as a view tag, which onClick uses to pick
 * the product to open.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.BannerBean;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;

/**
 * 每日听-最下面的一部分
 */
public class MusicDailyPresenter extends ContextBinder implements View.OnClickListener, ApiCallback<List<BannerBean>> {

    /**
     * Set by onPause and cleared by requestDaily; both callbacks check it and return without
     * touching views or posting events.
     */
    private boolean paused;

    private String category; // 分类ID
    private RecyclerView bannerList;
    private DailyBannerAdapter bannerAdapter;

    private ViewGroup dailyContainer;
    private LinearLayout dailyItem1, dailyItem2, dailyItem3;
    private ImageView dailyImage1, dailyImage2, dailyImage3;

    /**
     * Products from the latest non-empty product result; the slot tags index into this list.
     */
    private List<ProductBean> products;

    private ApiCallback<ListProductBean> productCallback;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        dailyContainer = ViewFinder.find(view, R.id.ll_daily_in_content);
        dailyItem1 = ViewFinder.find(view, R.id.ll_v51_music_daily_in_1);
        dailyItem2 = ViewFinder.find(view, R.id.ll_v51_music_daily_in_2);
        dailyItem3 = ViewFinder.find(view, R.id.ll_v51_music_daily_in_3);
        dailyImage1 = ViewFinder.find(view, R.id.iv_v51_music_daily_in_1);
        dailyImage2 = ViewFinder.find(view, R.id.iv_v51_music_daily_in_2);
        dailyImage3 = ViewFinder.find(view, R.id.iv_v51_music_daily_in_3);

        dailyItem1.setOnClickListener(this);
        dailyItem2.setOnClickListener(this);
        dailyItem3.setOnClickListener(this);

        // bannerList comes from setBannerList, so that call has to happen first or this line fails
        // on a null list.
        bannerList.setLayoutManager(new LinearLayoutManager(context));
        bannerAdapter = new DailyBannerAdapter(context);
        bannerList.setAdapter(bannerAdapter);
    }

    public void requestDaily() {
        paused = false;
        // Banner request for the category; its result arrives in this class's onSuccess or
        // onFailure.
        IndexApi.request("weiindex", this, category);

        productCallback = new ApiCallback<ListProductBean>() {
            @Override
            public void onSuccess(ListProductBean productBean) {
                if (paused) {
                    return;
                }

                // A null result, a null list or an empty list hides the whole product container.
                if (productBean != null && productBean.list != null && !productBean.list.isEmpty()) {

                    dailyContainer.setVisibility(View.VISIBLE);
                    products = productBean.list;
                    ProductBean product1 = productBean.list.get(0);
                    // Slot 1 is always filled when the list is non-empty. Tags hold the list index
                    // for onClick. Example: two products tag the slots 0, 1 and null, and slot 3's
                    // image turns INVISIBLE, keeping its space in the row while its clicks are
                    // ignored.
                    dailyItem1.setTag(0);
                    ImageLoader.getInstance().loadImage(dailyImage1, ImageUrlBuilder.build(product1.proimg));

                    int size = productBean.list.size();
                    if (size > 1) {
                        ProductBean product2 = productBean.list.get(1);
                        dailyItem2.setTag(1);
                        dailyImage2.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadImage(dailyImage2, ImageUrlBuilder.build(product2.proimg));
                    } else {
                        dailyItem2.setTag(null);
                        dailyImage2.setVisibility(View.INVISIBLE);
                    }
                    if (size > 2) {
                        ProductBean product3 = productBean.list.get(2);
                        dailyItem3.setTag(2);
                        dailyImage3.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadImage(dailyImage3, ImageUrlBuilder.build(product3.proimg));
                    } else {
                        dailyItem3.setTag(null);
                        dailyImage3.setVisibility(View.INVISIBLE);
                    }
                } else {
                    dailyContainer.setVisibility(View.GONE);
                }

                EventBus.getDefault().post(new MusicHomeFragment.MusicLoadEvent());
            }

            @Override
            public void onFailure(ApiError apiError) {
                if (paused) {
                    return;
                }

                dailyContainer.setVisibility(View.GONE);
                EventBus.getDefault().post(new MusicHomeFragment.MusicLoadEvent());
            }
        };

        IndexApi.ListproductParams params = new IndexApi.ListproductParams();
        params.cate1 = category;
        // At most three products are requested, one per slot, and only the first three of a longer
        // list would be shown.
        params.limit = "3";
        params.ifpai = "1";
        params.ifin = "1";
        IndexApi.request("listproduct", productCallback, params);
    }

    public void onPause() {
        paused = true;
    }

    /**
     * A non-empty list replaces the adapter data; a null or empty list keeps whatever the adapter
     * already shows.
     */
    @Override
    public void onSuccess(List<BannerBean> data) {
        if (paused) {
            return;
        }

        if (data != null && data.size() > 0) {
            bannerAdapter.setData(data);
        }

        EventBus.getDefault().post(new MusicHomeFragment.MusicLoadEvent());
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (paused) {
            return;
        }

        // A failure still posts the event so the home fragment's count can reach zero.
        EventBus.getDefault().post(new MusicHomeFragment.MusicLoadEvent());
    }

    /**
     * Must be called before bindView, which reads this field.
     */
    public void setBannerList(RecyclerView bannerList) {
        this.bannerList = bannerList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_v51_music_daily_in_1:
            case R.id.ll_v51_music_daily_in_2:
            case R.id.ll_v51_music_daily_in_3:
                // The tag is the products index written by the product callback, or null for an
                // empty slot.
                Integer index = (Integer) v.getTag();
                // 没有商品的位置不响应点击
                if (index == null) {
                    break;
                }
                ProductBean product = products.get(index);
                ProductDetailActivity.startById(context, product.id, product.useid);
                break;
        }
    }

    /**
     * Sizes banners once from the screen: width is the screen width minus 12 dp on each side, and
     * height comes from ScreenUtils.getBannerHeight for that width. Example: 1080 px wide at 3x
     * density gives 1080 - 36 * 2 = 1008 px.
     */
    private static class DailyBannerAdapter extends BaseRecyclerAdapter<BannerBean> {
        private int bannerWidth;
        private int bannerHeight;

        public DailyBannerAdapter(Context context) {
            super(context, R.layout.item_v51_music_daily_in);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenW = dm.widthPixels;
            int symW = screenW - IntUtils.dp2px(context, 12) * 2;
            bannerWidth = symW;

            int symH = ScreenUtils.getBannerHeight(symW);
            bannerHeight = symH;
        }

        @Override
        protected void bindItem(ViewHolder viewHolder, final BannerBean banner, int position) {
            RoundedImageView iv_daily_in = viewHolder.getView(R.id.iv_daily_in);
            TextView tv_daily_in_content = viewHolder.getView(R.id.tv_daily_in_content);

            // The height is written only when it differs, so a row already at banner height keeps
            // its layout params untouched.
            int itemImgH = iv_daily_in.getLayoutParams().height;
            if (itemImgH != bannerHeight) {
                iv_daily_in.getLayoutParams().height = bannerHeight;
            }

            if (banner != null) {
                String url = ImageUrlBuilder.build(banner.pic);
                ImageLoader.getInstance().loadImageWithColorPlaceholder(iv_daily_in, url);
                tv_daily_in_content.setText(banner.title);
                iv_daily_in.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For web banners the id is the last path segment of url, cut at its last
                        // ".html": a url ending in "/123.html" opens product "123". A url with no
                        // "/" or no ".html" makes the click do nothing.
                        if ("web".equals(banner.type)) {
                            if (banner.url != null) {
                                int index = banner.url.lastIndexOf("/");
                                if (index > -1) {
                                    String urlTag = banner.url.substring(index + 1);
                                    index = urlTag.lastIndexOf(".html");
                                    if (index > -1) {
                                        urlTag = urlTag.substring(0, index);
                                        ProductDetailActivity.startById(context, urlTag, null);
                                    }
                                }
                            }
                        } else if ("app".equals(banner.type)) {
                            // App banners route by ctype: goods opens the product with id did,
                            // zimeitis opens media detail and quanzis opens post detail, both with
                            // a PostBean holding only did as its id; any other ctype or type does
                            // nothing.
                            if ("goods".equals(banner.ctype)) {
                                ProductDetailActivity.startById(context, banner.did, null);
                            } else if ("zimeitis".equals(banner.ctype)) {
                                PostBean post = new PostBean();
                                post.id = banner.did;
                                MediaDetailActivity.start(context, 0, post, post.id);
                            } else if ("quanzis".equals(banner.ctype)) {
                                PostBean post = new PostBean();
                                post.id = banner.did;
                                PostDetailActivity.startWithoutArcType(context, 0, post);
                            }
                        }
                    }
                });
            }
        }
    }
}
