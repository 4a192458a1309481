/*
 * Builds the home page's row of five shortcut tiles, each one fifth of the screen wide, and steps
 * the row's scroll through precomputed offsets. setupShortcuts inflates the tiles, fills
 * scrollPositions and starts the cycle. scrollToNext scrolls, advances currentIndex and queues a
 * message, and ShortcutScrollHandler calls scrollToNext again three seconds later. A user scroll
 * stops the timer; when it ends, the first stored offset at or past the current position becomes
 * the next target and the timer restarts. A tapped tile's tag picks which screen or tab it opens.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.base.ContextBinder;
import tv.v51.android.ui.common.ActionAreaActivity;
import tv.v51.android.ui.common.ProductFilterActivity;
import tv.v51.android.ui.ecosphere.EcosphereListActivity;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.main.view.MyHorizontalScrollView;
import tv.v51.android.ui.sign.SignInActivity;

/**
 * description: 首页快捷方式卡片
 */
public class HomeShortcutCard extends ContextBinder implements View.OnClickListener {
  /**
   * Number of tiles that fit across the screen at once; itemWidth is the screen width divided by
   * this, so 1080 px gives 216 px per tile.
   */
  private static final int VISIBLE_COUNT = 5;
  private static final int AUTO_SCROLL_DELAY_MS = 3000;
  
  private int itemWidth;
  /**
   * Runs in parallel with labelIds: index i gives tile i's icon and label, and is also its click
   * tag.
   */
  private Integer[] iconIds = {
      R.drawable.ic_main_home_sign,
      R.drawable.ic_main_home_self_media,
      R.drawable.ic_main_home_active_area,
      R.drawable.ic_main_home_eco_timeline,
      R.drawable.ic_main_home_shop
  };
  
  private int[] labelIds = {
      R.string.main_home_sign, R.string.main_home_self_media, R.string.main_home_action_area,
      R.string.main_home_eco_timeline, R.string.main_home_shop,
  };
  
  /**
   * Created with the card; each message it receives triggers one scroll step.
   */
  private ShortcutScrollHandler scrollHandler = new ShortcutScrollHandler(this);
  
  
  private MyHorizontalScrollView scrollView;
  private int[] scrollPositions;
  private int currentIndex;
  
  @Override
  public void bindView(View root) {
    super.bindView(root);
    
    setupShortcuts(root);
  }
  
  private void setupShortcuts(View root) {
    itemWidth = context.getResources().getDisplayMetrics().widthPixels / VISIBLE_COUNT;
    LinearLayout container = ViewFinder.find(root, R.id.ll_main_home_shortcut);
    for (int i = 0; i < iconIds.length; i++) {
      View child = LayoutInflater.from(context).inflate(R.layout.item_main_home_shortcut, container, false);
      child.setTag(Integer.valueOf(i));
      child.setOnClickListener(this);
      child.getLayoutParams().width = itemWidth;
      
      TextView tvName = ViewFinder.find(child, R.id.tv_main_home_shortcut);
      tvName.setCompoundDrawablesWithIntrinsicBounds(0, iconIds[i], 0, 0);
      tvName.setText(labelIds[i]);
      
      container.addView(child);
    }
    
    // One offset for each step the row can scroll to; with five tiles and five visible this is 5 -
    // 5 + 1 = 1 entry.
    scrollPositions = new int[iconIds.length - VISIBLE_COUNT + 1];
    for (int i = 0; i < scrollPositions.length; i++) {
      // Every entry but the last is itemWidth times (i + 1), and the last is minus itemWidth times
      // i, so a single entry is 0 and each step scrolls back to the start.
      if (i != scrollPositions.length - 1) {
        scrollPositions[i] = itemWidth * (i + 1);
      } else {
        scrollPositions[i] = 0 - itemWidth * i;
      }
    }
    
    scrollView = ViewFinder.find(root, R.id.sv_main_home_shortcut);
    scrollView.setOnScrollStateListener(new MyHorizontalScrollView.OnScrollStateListener() {
      @Override
      public void onScrollStart() {
        stopAutoScroll();
      }
      
      @Override
      public void onScrollEnd() {
        int scrollX = scrollView.getScrollX();
        // Picks the first stored offset at or past the current scroll; if none qualifies,
        // currentIndex keeps its value.
        for (int i = 0; i < scrollPositions.length; i++) {
          if (scrollX <= scrollPositions[i]) {
            currentIndex = i;
            break;
          }
        }
        startAutoScroll();
      }
    });
    
    // Starts the cycle right after setup, so auto-scroll runs without any outside call to
    // startAutoScroll.
    scrollToNext();
  }
  
  /**
   * Scrolls to the current target, then advances it, wrapping to 0 after the last entry, and
   * queues the next step.
   */
  private void scrollToNext() {
    scrollView.smoothScrollTo(scrollPositions[currentIndex], 0);
    currentIndex++;
    if (currentIndex >= scrollPositions.length) {
      currentIndex = 0;
    }
    startAutoScroll();
  }
  
  @Override
  public void onClick(View v) {
    switch ((Integer) v.getTag()) {
      case 0: // 签到
        // When the user is not logged in, the tap does nothing.
        if (UserSession.getInstance().isLoggedIn(context)) {  // 已经登录,跳转到 签到页面
          SignInActivity.start(context);
        }
        break;
      
      case 1: // 自媒体
        // Asks the main screen to switch to tab index 2 instead of opening an activity.
        MainActivity.TabChangeEvent mEvent = new MainActivity.TabChangeEvent();
        mEvent.index=2;
        EventBus.getDefault().post(mEvent);
        break;
      
      case 2: // 活动专区
        ActionAreaActivity.start(context);
        break;
      
      case 3: // 圈人时间线
        EcosphereListActivity.start(context,
            "", context.getString(R.string.ecoer_detail_timeline));
        break;
      
      case 4: // 商城
        ProductFilterActivity.start(context,
            context.getString(R.string.main_home_shop), null, "1338");
        break;
    }
  }
  
  public void startAutoScroll() {
    // Each call queues one more delayed message, and stopAutoScroll removes all of them at once.
    scrollHandler.sendEmptyMessageDelayed(0, AUTO_SCROLL_DELAY_MS);
  }
  
  public void stopAutoScroll() {
    scrollHandler.removeMessages(0);
  }
  
  public void setAutoScroll(boolean isAutoScroll) {
    if (isAutoScroll) {
      startAutoScroll();
    } else {
      stopAutoScroll();
    }
  }
  
  private static class ShortcutScrollHandler extends Handler {
    /**
     * Held weakly so a pending message does not keep the card reachable; once the card is
     * collected, the step is skipped.
     */
    private WeakReference<HomeShortcutCard> activityRef;
    
    public ShortcutScrollHandler(HomeShortcutCard activity) {
      this.activityRef = new WeakReference<>(activity);
    }
    
    @Override
    public void handleMessage(Message msg) {
      HomeShortcutCard activity = activityRef.get();
      if (activity != null) {
        activity.scrollToNext();
      }
    }
  }
}
