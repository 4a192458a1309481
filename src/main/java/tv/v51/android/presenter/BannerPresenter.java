/*
 * Runs a banner carousel. bindView loads the slide animations, finds the container, indicator and
 * flipper, hooks up fling and tap gestures, and sets the height. Subclasses implement loadBanners,
 * which resume calls; results arrive through onSuccess or onFailure, and both end by calling the
 * subclass's refreshUi. pause sets a flag so that late results are dropped. Auto flips use the
 * right-in/left-out pair. A backward fling switches to the left-in/right-out pair, and
 * onAnimationEnd restores the forward pair and syncs the indicator. A tap maps the current child
 * to its banner and opens a web link, product, media or post detail.
 */
package tv.v51.android.presenter;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.BannerBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.main.view.BannerFlipper;
import tv.v51.android.ui.main.view.BannerIndicator;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.ScreenUtils;
import unnamed.UrlOpener;
import unnamed.ViewFinder;

public abstract class BannerPresenter extends ContextBinder implements View.OnClickListener,
    Animation.AnimationListener, ApiCallback<List<BannerBean>> {

  /**
   * This is the auto-flip interval in milliseconds given to the flipper.
   */
  private static final int FLIP_INTERVAL_MS = 3000;

  /**
   * Set by pause and cleared by resume; while it is set, API results are ignored.
   */
  private boolean stopped;
  private View bannerContainer;
  private BannerFlipper bannerFlipper;
  private BannerIndicator indicator;
  /**
   * The list is in the same order as the flipper's children, which onClick relies on to map a
   * tapped view to its banner.
   */
  private List<BannerBean> banners;

  private Animation leftInAnim;
  private Animation rightOutAnim;
  private Animation rightInAnim;
  private Animation leftOutAnim;

  public void resume() {
    stopped = false;
    loadBanners();
  }

  public void pause() {
    stopped = true;
  }

  @Override
  public void bindView(View view) {
    super.bindView(view);
    // Order matters: initViews installs the animations that initAnimations loads, and both
    // initGestures and adjustHeight use the flipper that initViews finds.
    initAnimations();
    initViews(view);
    initGestures();
    adjustHeight();
  }

  private void initAnimations() {
    leftInAnim = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
    rightOutAnim = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
    rightInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
    leftOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);

  }

  private void initViews(View view) {
    bannerContainer = ViewFinder.find(view, R.id.fl_home_banner);
    indicator = ViewFinder.find(bannerContainer, R.id.indicator);
    bannerFlipper = ViewFinder.find(bannerContainer, R.id.vf_banner_player);

    bannerFlipper.setFlipInterval(FLIP_INTERVAL_MS);
    bannerFlipper.setInAnimation(rightInAnim);
    bannerFlipper.setOutAnimation(leftOutAnim);
    // The listener is attached only to the two in-animations, so onAnimationEnd runs once per flip
    // rather than also for the out-animation.
    rightInAnim.setAnimationListener(this);
    leftInAnim.setAnimationListener(this);
    bannerFlipper.setAutoStart(true);
  }

  private void initGestures() {
    // The scaled paging touch slop is the minimum horizontal distance a fling must cover to count
    // as a page change.
    final int touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // When the finger moves left past the slop, the next banner shows with the forward
        // animations; when it moves right, the previous one shows with the backward pair. Flipping
        // is stopped around the manual step and then restarted.
        if (e1.getX() - e2.getX() > touchSlop) {
          bannerFlipper.setInAnimation(rightInAnim);
          bannerFlipper.setOutAnimation(leftOutAnim);
          bannerFlipper.stopFlipping();
          bannerFlipper.showNext();
          bannerFlipper.startFlipping();
        } else if (e2.getX() - e1.getX() > touchSlop) {
          bannerFlipper.setInAnimation(leftInAnim);
          bannerFlipper.setOutAnimation(rightOutAnim);
          bannerFlipper.stopFlipping();
          bannerFlipper.showPrevious();
          bannerFlipper.startFlipping();
        }
        // The fling is reported as consumed even when it is shorter than the slop and nothing
        // changes.
        return true;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        if (bannerFlipper != null) {
          View currentView = bannerFlipper.getCurrentView();
          if (currentView != null) {
            onClick(currentView);
          }
        }
        return true;
      }

    });
    bannerFlipper.setDetector(detector);
  }

  private void adjustHeight() {
    int[] size = getScreenSize();
    // The height comes from the second element of getScreenSize, which subclasses may override to
    // change the banner height.
    final int height = size[1];
    bannerFlipper.getLayoutParams().height = height;
    bannerContainer.getLayoutParams().height = height;
    bannerContainer.requestLayout();
  }

  protected int[] getScreenSize() {
    return ScreenUtils.getSize();
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // The indicator is synced after each in-animation finishes, whether the flip was automatic or
    // manual.
    int current = bannerFlipper.getDisplayedChild();
    indicator.setSelection(current);
    // After a backward flip the forward pair is restored, so the next auto flip moves forward
    // again.
    if (animation == leftInAnim) {
      bannerFlipper.setInAnimation(rightInAnim);
      bannerFlipper.setOutAnimation(leftOutAnim);
    }
  }

  @Override
  public void onClick(View currentView) {
    // The index of the tapped child selects the banner at the same index; the size check guards
    // against children without a matching banner.
    for (int i = 0, count = bannerFlipper.getChildCount(); i < count; i++) {
      if (currentView == bannerFlipper.getChildAt(i)) {
        if (i < banners.size()) {
          BannerBean bean = banners.get(i);
          if ("web".equals(bean.type)) {
            UrlOpener.open(context, bean.url);
          } else if ("app".equals(bean.type)) {
            if ("goods".equals(bean.ctype)) {
              ProductDetailActivity.startById(context, bean.did, null);
            } else if ("zimeitis".equals(bean.ctype)) {
              PostBean mTemPostBean = new PostBean();
              mTemPostBean.id = bean.did;
              MediaDetailActivity.start(context, 0, mTemPostBean, mTemPostBean.id);
            } else if ("quanzis".equals(bean.ctype)) {
              PostBean mTemPostBean = new PostBean();
              mTemPostBean.id = bean.did;
              PostDetailActivity.startWithoutArcType(context, 0, mTemPostBean);
            }

          }
        }
        break;
      }
    }

  }

  @Override
  public void onSuccess(List<BannerBean> list) {
    if (stopped) {
      return;
    }
    banners = list;
    if (list == null || list.isEmpty()) {
      bannerContainer.setVisibility(View.GONE);
    } else {
      bannerContainer.setVisibility(View.VISIBLE);
      // With a single banner the indicator is hidden and auto flipping is turned off, so the lone
      // slide stays put.
      if (list.size() <= 1) {
        indicator.setVisibility(View.GONE);
        bannerFlipper.stopFlipping();
        bannerFlipper.setAutoStart(false);
      } else {
        indicator.setVisibility(View.VISIBLE);
        bannerFlipper.setAutoStart(true);
        bannerFlipper.startFlipping();
      }
      indicator.setCount(list.size());
      indicator.setSelection(0);
      // All children are rebuilt, one per banner in list order, which keeps child index i matched
      // to banners.get(i).
      bannerFlipper.removeAllViews();
      for (int i = 0; i < list.size(); i++) {
        View bannerItem =
            LayoutInflater.from(context)
                .inflate(R.layout.item_main_home_banner, bannerFlipper, false);
        bannerFlipper.addView(bannerItem);
        ImageView imageView = ViewFinder.find(bannerItem, R.id.iv_main_home_banner);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().loadImageWithColorPlaceholder(imageView,
            ImageUrlBuilder.build(list.get(i).pic));
      }
    }
    refreshUi();
  }

  @Override
  public void onFailure(ApiError error) {
    if (stopped) {
      return;
    }
    bannerContainer.setVisibility(View.GONE);
    refreshUi();
  }

  protected abstract void loadBanners();

  protected abstract void refreshUi();

}
