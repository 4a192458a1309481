/*
 * Hosts five main tabs: a bottom tab bar built at once and a view pager built only after the
 * "config" request succeeds. loadConfig shows a loading state, saves the returned config and then
 * creates the pager. On failure it shows an error view, and tapping that view repeats the request.
 * Tab taps move the pager, except the fifth tab, which first requires login and otherwise puts the
 * bar back on the pager's page. A TabChangeEvent on the event bus lets other code switch tabs, and
 * for the second tab it forwards a page position to FindFragment.
 */
package tv.v51.android.ui.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ConfigBean;
import tv.v51.android.ui.main.view.BottomBar;
import tv.v51.android.view.CommonLayout;

import unnamed.ActivityUtils;
import unnamed.ApiError;
import unnamed.ExpertListFragment;
import unnamed.FindFragment;
import unnamed.HomeFragment;
import unnamed.MediaMainFragment;
import unnamed.MineFragment;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class MainActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    private BottomBar bottomBar;
    private ViewPager viewPager;
    private CommonLayout commonLayout;
    /**
     * Replaced by a new callback on every load attempt, including retries.
     */
    private ApiCallback<ConfigBean> configRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        // Must run before initBottomBar returns control, but the pager itself appears only in
        // onSuccess; tapping a tab while loading or after an error does not move any pager.
        loadConfig();
        initBottomBar();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Each retry re-finds the layout, sets the same error listener again and shows loading before
     * requesting.
     */
    private void loadConfig() {
        commonLayout = ViewFinder.findView(this, R.id.common_layout);
        commonLayout.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadConfig();
            }
        });
        commonLayout.showLoading();
        configRequest = new ApiCallback<ConfigBean>() {
            @Override
            public void onSuccess(ConfigBean configBean) {
                // Saved before initViewPager, so the config is stored before the adapter creates
                // any fragment.
                ActivityUtils.saveConfig(configBean);
                initViewPager();
                commonLayout.showContent();
            }

            @Override
            public void onFailure(ApiError apiError) {
                commonLayout.showError();
            }
        };
        CommonApi.request("config", configRequest);
    }

    /**
     * Five items added in the same order as the adapter's positions 0 to 4; the tab count set here
     * becomes the pager's page count.
     */
    private void initBottomBar() {
        bottomBar = ViewFinder.findView(this, R.id.bottom_bar);
        bottomBar.addBarItem(R.drawable.ic_main_tab_home_selector, R.string.main_bottom_bar_home);
        bottomBar.addBarItem(R.drawable.ic_main_tab_find_selector, R.string.main_bottom_bar_find);
        bottomBar.addBarItem(R.drawable.ic_main_tab_dynamic_selector, R.string.main_bottom_bar_dynamic);
        bottomBar.addBarItem(R.drawable.ic_main_tab_wenda_selector, R.string.main_bottom_bar_qa);
        bottomBar.addBarItem(R.drawable.ic_main_tab_my_selector, R.string.main_bottom_bar_my);
        bottomBar.addOnTabSelectedListener(this);
    }

    private void initViewPager() {
        viewPager = ViewFinder.findView(this, R.id.vp_main);
        // An offscreen limit equal to the tab count keeps all five pages alive once created, so
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(bottomBar.getTabCount());
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), bottomBar.getTabCount()));
        viewPager.setCurrentItem(0);
        // A tab tapped while there was no pager moved only the bar; the bar goes back to the first
        // tab so it matches the pager and "my" is never left selected past its login check.
        TabLayout.Tab firstTab = bottomBar.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // With no pager yet, a tap only changes the bar's selection, and initViewPager resets that
        // later.
        if (viewPager == null) {
            return;
        }
        int tabPosition = tab.getPosition();

        // Position 4 is the fifth bar item, backed by MineFragment. When login is refused,
        // selecting the pager's current tab undoes the bar change. That selection calls this
        // method again with a position other than 4, which sets the pager to the page it already
        // shows.
        if (tabPosition == 4 && !UserSession.requireLogin(this)) { // 检查未通过时恢复当前选中的tab
            int current = viewPager.getCurrentItem();
            TabLayout.Tab currentTab = bottomBar.getTabAt(current);
            if (currentTab != null) {
                currentTab.select();
            }
        } else {
            viewPager.setCurrentItem(tabPosition);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // 啥也不干
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tapping the tab that is already selected applies its position to the pager again.
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bottomBar is always set in onCreate, so it is non-null here.
        bottomBar.removeOnTabSelectedListener(this);
        EventBus.getDefault().unregister(this);
    }

    // 使用代码进行主Tab切换的事件
    public static class TabChangeEvent {
        /**
         * index is the bottom tab position; value is read only when index is 1, as the page
         * position inside FindFragment.
         */
        public int index, value;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChangeEvent(TabChangeEvent tabChangeEvent) {
        // getTabAt returns null for an index outside the bar, so such an event does nothing.
        // select goes through onTabSelected, so index 4 still gets the login check.
        TabLayout.Tab tab = bottomBar.getTabAt(tabChangeEvent.index);
        if (tab != null) {
            tab.select();
            if (tabChangeEvent.index == 1) {
                // 发个通知，让该页面切换到指定位置
                FindFragment.TabSelectEvent event = new FindFragment.TabSelectEvent();
                event.position = tabChangeEvent.value;
                EventBus.getDefault().post(event);
            }
        }
    }


    /**
     * The page count passed in is the bar's tab count, five, so getItem receives positions 0 to 4.
     */
    private static class MainPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;

        public MainPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // that position yet.
            LazyFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new FindFragment();
                    break;
                case 2:
                    fragment = new MediaMainFragment();
                    break;
                case 3:
                    fragment = new ExpertListFragment();
                    break;
                case 4:
                    fragment = new MineFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
