/*
 * Shows up to four ecosphere entries on the home page, each with an image, a circle name and a
 * user name. loadData asks QuanZiApi's catelist for at most four posts. onSuccess fills one slot
 * per post and makes the unused ones INVISIBLE, while onFailure hides the section with GONE. Both
 * callbacks post HomeLoadFinishEvent unless pause was called first. Tapping a slot opens that
 * post's content list through its index tag, and the more link opens the timeline list.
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
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.ecosphere.EcosphereContentListActivity;
import tv.v51.android.ui.ecosphere.EcosphereListActivity;

/**
 * description: 首页热门生态圈卡片
 */
public class HomeHotSphereCard extends ContextBinder implements View.OnClickListener,
    ApiCallback<List<PostBean>> {
  
  private View mRoot;
  /**
   * Four parallel slot arrays, sized to match the limit of 4 requested in loadData.
   */
  private ViewGroup mSphereContainers[] = new ViewGroup[4];
  private ImageView mAvatarImages[] = new ImageView[4];
  private TextView mSphereNames[] = new TextView[4];
  private TextView mUserNames[] = new TextView[4];
  private boolean mPaused;
  
  /**
   * Replaced on every unpaused success, even by null, after which every slot tap does nothing.
   */
  private List<PostBean> mPosts;
  
  
  @Override
  public void bindView(View root) {
    super.bindView(root);
    
    ViewFinder.find(root, R.id.tv_main_home_hot_sphere_more).setOnClickListener(this);
    mRoot = ViewFinder.find(root, R.id.rl_main_home_hot_sphere);
    
    for (int i = 0; i < mSphereContainers.length; i++) {
      int id = root.getContext().getResources().getIdentifier("include_main_home_sphere" + (i + 1), "id", context.getPackageName());
      // Slots are searched inside mRoot, with ids resolved by the names include_main_home_sphere1
      // to 4.
      mSphereContainers[i] = ViewFinder.find(mRoot, id);
      mSphereContainers[i].setTag(Integer.valueOf(i));
      mSphereContainers[i].setOnClickListener(this);
      mAvatarImages[i] = ViewFinder.find(mSphereContainers[i], R.id.iv_user_avatar);
      mSphereNames[i] = ViewFinder.find(mSphereContainers[i], R.id.tv_sphere_name);
      mUserNames[i] = ViewFinder.find(mSphereContainers[i], R.id.tv_user_name);
    }
    
    
  }
  
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_main_home_hot_sphere_more) {
      EcosphereListActivity.start(context,
          "", context.getString(R.string.ecoer_detail_timeline));
    } else {
      Integer index = (Integer) v.getTag();
      // Ignores taps before any data arrives, and taps on a slot past the end of the list, such as
      // slot 3 when only three posts came back.
      if (mPosts == null || index >= mPosts.size()) {
        return;
      }
      PostBean post = mPosts.get(index);
      EcosphereContentListActivity.launch(context, post);
    }
  }
  
  public void loadData() {
    mPaused = false;
    QuanZiApi.EcoListParams params = new QuanZiApi.EcoListParams();
    params.limit = "4";
    params.ifpai = "1";
    QuanZiApi.request("catelist", this, params);
  }
  
  public void pause() {
    mPaused = true;
  }
  
  @Override
  public void onSuccess(List<PostBean> data) {
    if (!mPaused) {
      this.mPosts = data;
      if (this.mPosts != null && !this.mPosts.isEmpty()) {
        mRoot.setVisibility(View.VISIBLE);
        int count = mPosts.size();
        // Relies on no more than four posts, matching the array size; the next loop hides slots
        // count to 3.
        for (int i = 0; i < count; i++) {
          PostBean post = mPosts.get(i);
          mSphereContainers[i].setVisibility(View.VISIBLE);
          mSphereNames[i].setText(post.quanname);
          mUserNames[i].setText(post.username);
          ImageLoader.getInstance().loadImage(mAvatarImages[i], ImageUrls.resolve(post.quanimg));
        }
        for (int i = count; i < mAvatarImages.length; i++) {
          mSphereContainers[i].setVisibility(View.INVISIBLE);
        }
      }
      // Posted for null and empty results too, as long as the card was not paused.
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
