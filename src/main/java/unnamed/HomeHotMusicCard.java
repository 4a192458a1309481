/*
 * Fills the home page's hot music section with up to three products: one large tile and two
 * smaller ones. loadData asks IndexApi for at most three items. The response arrives in onSuccess
 * or onFailure, which fill or hide the section and then post HomeLoadFinishEvent. pause sets a
 * flag that makes both callbacks drop a late result, event included. bindView must run first,
 * since it looks up every view and sizes the tiles, and each filled tile carries its list index as
 * a tag that onClick uses to open that product's detail page.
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
 * description: 首页热门音乐卡片
 */
public class HomeHotMusicCard extends ContextBinder implements View.OnClickListener,
    ApiCallback<ListProductBean> {

  /**
   * Outer section view; made VISIBLE when items arrive and GONE on failure.
   */
  private View mRoot;
  private ImageView mMusic1, mMusic2, mMusic3;
  private TextView mMusicName1, mMusicName2, mMusicName3;
  private ViewGroup mMusicContainer1, mMusicContainer2, mMusicContainer3;
  /**
   * Set by pause and cleared by loadData; while true, both callbacks do nothing at all.
   */
  private boolean mPaused;
  /**
   * List from the last shown response; the tile tags index into it.
   */
  private List<ProductBean> mProducts;
  
  @Override
  public void bindView(View root) {
    super.bindView(root);
    
    // 查找音乐界面
    ViewFinder.find(root, R.id.tv_main_home_hot_music_more).setOnClickListener(this);
    mRoot = ViewFinder.find(root, R.id.rl_main_home_hot_music);
    mMusicContainer1 = ViewFinder.find(root, R.id.fl_main_home_music_left);
    mMusic1 = ViewFinder.find(root, R.id.iv_main_home_music_left);
    mMusicName1 = ViewFinder.find(root, R.id.tv_main_home_music_left);
    mMusicContainer2 = ViewFinder.find(root, R.id.ll_main_home_music_top);
    mMusic2 = ViewFinder.find(root, R.id.iv_main_home_music_top);
    mMusicName2 = ViewFinder.find(root, R.id.tv_main_home_music_top);
    mMusicContainer3 = ViewFinder.find(root, R.id.ll_main_home_music_bottom);
    mMusic3 = ViewFinder.find(root, R.id.iv_main_home_music_bottom);
    mMusicName3 = ViewFinder.find(root, R.id.tv_main_home_music_bottom);
    
    mMusicContainer1.setOnClickListener(this);
    mMusicContainer2.setOnClickListener(this);
    mMusicContainer3.setOnClickListener(this);
    // The large tile is a square 40% of the screen width, so a 1080 px wide screen gives
    // Math.round(432.0) = 432 px.
    int contentWidth = (int) Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.4);
    mMusicContainer1.getLayoutParams().width = contentWidth;
    mMusicContainer1.getLayoutParams().height = contentWidth;
    mMusic1.getLayoutParams().width = contentWidth;
    mMusic1.getLayoutParams().height = contentWidth;
    // The two small images stack beside the large tile with a 10dp gap, so together they match its
    // height: with 432 px and 10dp at 30 px, each is (432 - 30) / 2 = 201 px.
    int miniWidth = (contentWidth - IntUtils.dpToPx(context, 10)) / 2;
    mMusic2.getLayoutParams().width = miniWidth;
    mMusic2.getLayoutParams().height = miniWidth;
    mMusic3.getLayoutParams().width = miniWidth;
    mMusic3.getLayoutParams().height = miniWidth;
  }
  
  /**
   * Clears the pause flag before the request goes out, so the answer to this request is shown
   * rather than dropped.
   */
  public void loadData() {
    mPaused = false;
    IndexApi.ListproductParams params = new IndexApi.ListproductParams();
    params.limit = "3";
    params.ifpai = "1";
    params.ifhot = "1";
    IndexApi.request("listproduct", this, params);
  }
  
  public void pause() {
    mPaused = true;
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_main_home_hot_music_more:
        ProductFilterActivity.start(context,
            context.getString(R.string.main_home_hot_music), ActivityUtils.getVoiceCate());
        break;
      
      case R.id.fl_main_home_music_left:
      case R.id.ll_main_home_music_top:
      case R.id.ll_main_home_music_bottom:
        // Tags are set only in onSuccess, so a tile tapped before data loads has a null tag and
        // the tap is ignored.
        Integer index = (Integer) v.getTag();
        if (index == null || mProducts == null) {
          break;
        }
        ProductBean product = mProducts.get(index);
        ProductDetailActivity.startById(context, product.id, null);
        break;
    }
  }
  
  @Override
  public void onSuccess(ListProductBean data) {
    // With a null or empty list the section keeps its current visibility, yet the finish event
    // below is still posted.
    if (!mPaused) {
      if (data != null && data.list != null && !data.list.isEmpty()) {
        mRoot.setVisibility(View.VISIBLE);
        mProducts = data.list;
        ProductBean product1 = data.list.get(0);
        mMusicName1.setText(product1.proname);
        mMusicContainer1.setTag(Integer.valueOf(0));
        ImageLoader.getInstance().loadImage(mMusic1, ImageUrls.resolve(product1.proimg));
        // Tile 1 is always filled; tile 2 shows only with two or more items and tile 3 only with
        // three, and unused tiles become INVISIBLE so the layout keeps their space. For example,
        // two items fill tiles 1 and 2 and hide tile 3.
        int count = data.list.size();
        if (count > 1) {
          ProductBean product2 = data.list.get(1);
          mMusicContainer2.setVisibility(View.VISIBLE);
          mMusicName2.setText(product2.proname);
          mMusicContainer2.setTag(Integer.valueOf(1));
          ImageLoader.getInstance().loadImage(mMusic2, ImageUrls.resolve(product2.proimg));
          if (count > 2) {
            ProductBean product3 = data.list.get(2);
            mMusicContainer3.setVisibility(View.VISIBLE);
            mMusicName3.setText(product3.proname);
            mMusicContainer3.setTag(Integer.valueOf(2));
            ImageLoader.getInstance().loadImage(mMusic3, ImageUrls.resolve(product3.proimg));
          } else {
            mMusicContainer3.setVisibility(View.INVISIBLE);
          }
        } else {
          mMusicContainer2.setVisibility(View.INVISIBLE);
          mMusicContainer3.setVisibility(View.INVISIBLE);
        }
      }
      
      // Posted after every unpaused success, empty or not.
      EventBus.getDefault().post(new HomeFragment.HomeLoadFinishEvent());
    }
  }
  
  @Override
  public void onFailure(ApiError error) {
    if (!mPaused) {
      // GONE removes the whole section from the layout, unlike the INVISIBLE used for single
      // unused tiles.
      mRoot.setVisibility(View.GONE);
      EventBus.getDefault().post(new HomeFragment.HomeLoadFinishEvent());
    }
  }
  
}
