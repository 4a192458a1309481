/*
 * Shows up to four hot media posts on the home page, each as a preview image with a title.
 * loadData requests four items from ZimeitiApi's list call. onSuccess fills the slots and hides
 * the unused ones, and onFailure hides the whole section. Either callback posts
 * HomeLoadFinishEvent unless pause came first. The preview image is bound by
 * PopularMediaFragment.bindMediaPreview, and a tapped slot opens media detail for the post at its
 * tagged index.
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
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.find.FindMediaActivity;
import tv.v51.android.ui.media.MediaDetailActivity;

/**
 * description: 首页热听卡片
 */
public class HomeHotVoiceCard extends ContextBinder implements View.OnClickListener,
    ApiCallback<List<PostBean>> {
  
  private View mRoot;
  /**
   * Parallel slot arrays holding four entries, matching the limit set in loadData.
   */
  private ViewGroup mVoiceContainers[] = new ViewGroup[4];
  private ImageView mVoiceImages[] = new ImageView[4];
  private TextView mVoiceNames[] = new TextView[4];
  private boolean mPaused;
  private List<PostBean> mPosts;
  
  
  @Override
  public void bindView(View root) {
    super.bindView(root);
    
    ViewFinder.find(root, R.id.tv_main_home_hot_voice_more).setOnClickListener(this);
    mRoot = ViewFinder.find(root, R.id.rl_main_home_hot_voice);
    
    for (int i = 0; i < mVoiceContainers.length; i++) {
      int id = root.getContext().getResources().getIdentifier("include_main_home_voice" + (i + 1), "id", context.getPackageName());
      // Unlike the other hot cards, slots are looked up from root rather than from the section
      // view.
      mVoiceContainers[i] = ViewFinder.find(root, id);
      mVoiceContainers[i].setTag(Integer.valueOf(i));
      mVoiceContainers[i].setOnClickListener(this);
      mVoiceImages[i] = ViewFinder.find(mVoiceContainers[i], R.id.iv_main_home_voice);
      mVoiceNames[i] = ViewFinder.find(mVoiceContainers[i], R.id.tv_main_home_voice);
    }
    
    
  }
  
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_main_home_hot_voice_more) {
      FindMediaActivity.start(context, null);
    } else {
      Integer index = (Integer) v.getTag();
      // Only a tap on a slot that has a post in the last list opens detail; any other tap does
      // nothing.
      if (mPosts != null && index < mPosts.size()) {
        PostBean post = mPosts.get(index);
        MediaDetailActivity.start(context, 0, post, post.id);
      }
    }
  }
  
  public void loadData() {
    mPaused = false;
    ZimeitiApi.ListParams params = new ZimeitiApi.ListParams();
    params.limit = "4";
    params.needcut = "1";
    params.ifpai = "1";
    ZimeitiApi.request("list", this, params);
  }
  
  public void pause() {
    mPaused = true;
  }
  
  @Override
  public void onSuccess(List<PostBean> data) {
    if (!mPaused) {
      mPosts = data;
      if (mPosts != null && !mPosts.isEmpty()) {
        mRoot.setVisibility(View.VISIBLE);
        int count = mPosts.size();
        // Assumes at most four posts; slots from count to 3 are then made INVISIBLE, so three
        // posts hide only slot 3.
        for (int i = 0; i < count; i++) {
          PostBean post = mPosts.get(i);
          mVoiceContainers[i].setVisibility(View.VISIBLE);
          mVoiceNames[i].setText(post.title);
          PopularMediaFragment.bindMediaPreview(post, mVoiceImages[i], null);
        }
        for (int i = count; i < mVoiceImages.length; i++) {
          mVoiceContainers[i].setVisibility(View.INVISIBLE);
        }
      }
      // Sent for empty or null data too, whenever the card is not paused.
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
