/*
 * Builds the home screen from a banner and four cards, all bound to the inflated view in
 * onCreateView. initData and pull-to-refresh start the same four loads (the banner resume plus
 * three card loads). A counter set to four is decremented for each HomeLoadFinishEvent received on
 * the main thread, and when it reaches zero the fragment is marked initialized, the loading state
 * switches to content and the refresh spinner stops. The shortcut card's auto scroll follows
 * resume, pause and visibility.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.LazyFragment;
import tv.v51.android.view.CommonLayout;

public class HomeFragment extends LazyFragment {

    private HomeBannerPresenter banner = new HomeBannerPresenter();
    private HomeShortcutCard shortcutCard = new HomeShortcutCard();
    private HomeHotMusicCard hotMusicCard = new HomeHotMusicCard();
    private HomeHotVoiceCard hotVoiceCard = new HomeHotVoiceCard();
    private HomeHotSphereCard hotSphereCard = new HomeHotSphereCard();

    private CommonLayout commonLayout;
    private SwipeRefreshLayout swipeRefreshLayout;

    // number of sections that still have to report a finished load
    private int pendingLoads = 4;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This registration pairs with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sets the translucent status flag on the whole activity window, not only on this
            // fragment's view.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        commonLayout = ViewFinder.find(view, R.id.common_layout);
        swipeRefreshLayout = ViewFinder.find(view, R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter is reset before the loads start so that four new finish events are
                // needed; as they arrive it goes 3, 2, 1, 0, and at zero the spinner is hidden.
                pendingLoads = 4;
                banner.resume();
                hotMusicCard.loadData();
                hotVoiceCard.loadData();
                hotSphereCard.loadData();
            }
        });

        banner.bindView(view);
        shortcutCard.bindView(view);
        hotMusicCard.bindView(view);
        hotVoiceCard.bindView(view);
        hotSphereCard.bindView(view);

        return view;
    }

    @Override
    public void initData() {
        // The loading state stays until the counter in onHomeLoadFinishEvent reaches zero.
        commonLayout.showLoading();

        banner.resume();
        hotMusicCard.loadData();
        hotVoiceCard.loadData();
        hotSphereCard.loadData();
    }

    @Override
    public void cancelInit() {
        // Only the banner and the three loading cards are paused; the shortcut card's auto scroll
        // is handled by the lifecycle methods below.
        banner.pause();
        hotMusicCard.pause();
        hotVoiceCard.pause();
        hotSphereCard.pause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the first full load, the visibility hint leaves auto scroll alone.
        if (dataInitialized) {
            shortcutCard.setAutoScroll(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shortcutCard.setAutoScroll(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        shortcutCard.setAutoScroll(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeLoadFinishEvent(HomeLoadFinishEvent event) {
        pendingLoads--;
        // Because the check uses <=, extra events after zero still re-show the content rather than
        // being skipped.
        if (pendingLoads <= 0) {
            setDataInitialized(true);
            commonLayout.showContent();
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Carries no data; only the number of posted events matters.
     */
    public static class HomeLoadFinishEvent {
    }
}
