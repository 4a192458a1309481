/*
 * Shows up to three shop products in the home page's hot product section, in three slots whose ids
 * are resolved by resource name. loadData requests at most three products for a fixed uid.
 * onSuccess fills one slot per item, hides the rest and posts HomeLoadFinishEvent, while onFailure
 * hides the section and posts the same event. pause makes both callbacks ignore a result that
 * arrives later. Each slot's tag is its fixed index, which onClick maps into the last received
 * list.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.ListProductBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.ui.common.ProductFilterActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;

/**
 * description: 首页热销商品卡片
 */
public class HomeHotProductCard extends ContextBinder implements View.OnClickListener,
    ApiCallback<ListProductBean> {
  
  private View mRoot;
  /**
   * The three arrays run in parallel: index i refers to the same product tile in each.
   */
  private ViewGroup mProductContainers[] = new ViewGroup[3];
  private ImageView mProductImages[] = new ImageView[3];
  private TextView mProductName[] = new TextView[3];
  private boolean mPaused;
  private List<ProductBean> mProducts;
  
  
  @Override
  public void bindView(View root) {
    super.bindView(root);
    
    ViewFinder.find(root, R.id.tv_main_home_hot_product_more).setOnClickListener(this);
    mRoot = ViewFinder.find(root, R.id.rl_main_home_hot_product);
    
    for (int i = 0; i < mProductContainers.length; i++) {
      // Resolves ids named include_main_home_product1 to 3 at runtime; the index tag set below is
      // fixed here, not per response.
      int id = root.getContext().getResources().getIdentifier("include_main_home_product" + (i + 1), "id", context.getPackageName());
      mProductContainers[i] = ViewFinder.find(mRoot, id);
      mProductContainers[i].setTag(Integer.valueOf(i));
      mProductContainers[i].setOnClickListener(this);
      mProductImages[i] = ViewFinder.find(mProductContainers[i], R.id.iv_main_home_voice);
      mProductName[i] = ViewFinder.find(mProductContainers[i], R.id.tv_main_home_voice);
    }
    
    
  }
  
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_main_home_hot_product_more) {
      ProductFilterActivity.start(context,
          context.getString(R.string.main_home_shop), null, "1338");
    } else {
      Integer index = (Integer) v.getTag();
      // Before any data arrives, or when fewer products came back than there are slots, a tapped
      // slot does nothing.
      if (mProducts == null || index >= mProducts.size()) {
        return;
      }
      ProductBean product = mProducts.get(index);
      ProductDetailActivity.startById(context, product.id, null);
    }
  }
  
  public void loadData() {
    mPaused = false;
    IndexApi.ListproductParams params = new IndexApi.ListproductParams();
    params.limit = "3";
    params.uid = "1338";
    params.ifpai = "1";
    IndexApi.request("listproduct", this, params);
  }
  
  public void pause() {
    mPaused = true;
  }
  
  @Override
  public void onSuccess(ListProductBean data) {
    // A null response posts no finish event, while an empty or null list inside a response still
    // does.
    if (!mPaused && data != null) {
      mProducts = data.list;
      if (mProducts != null && !mProducts.isEmpty()) {
        mRoot.setVisibility(View.VISIBLE);
        int count = mProducts.size();
        // Relies on the list holding at most three items, the limit asked for in loadData; with
        // two items, slot 2 is made INVISIBLE by the next loop.
        for (int i = 0; i < count; i++) {
          ProductBean product = mProducts.get(i);
          mProductContainers[i].setVisibility(View.VISIBLE);
          mProductName[i].setText(product.proname);
          ImageLoader.getInstance().loadImage(mProductImages[i], ImageUrls.resolve(product.proimg));
        }
        for (int i = count; i < mProductImages.length; i++) {
          mProductContainers[i].setVisibility(View.INVISIBLE);
        }
      }
      EventBus.getDefault().post(new HomeFragment.HomeLoadFinishEvent());
    }
  }
  
  @Override
  public void onFailure(ApiError error) {
    if (!mPaused) {
      mRoot.setVisibility(View.GONE);
      EventBus.getDefault().post(new HomeFragment.HomeLoadFinishEvent());
    }
  }
}
