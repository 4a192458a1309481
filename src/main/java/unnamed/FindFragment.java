/*
 * Builds a category tab screen: the fragment inflates its layout and registers for events when the
 * view is created, wires the search icon once the activity exists, and builds the ViewPager and
 * TabLayout only when initData runs. Each category in the shared config becomes one page, and the
 * page's fragment type is chosen by comparing its cate1 with the music and voice types. Other code
 * can switch tabs by posting a TabSelectEvent, which is handled on the main thread. viewPager and
 * tabLayout stay null until setupTabs runs, so teardown and the event handler check for that.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ConfigBean;
import tv.v51.android.ui.find.search.SearchActivity;

public class FindFragment extends LazyFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This registration pairs with the unregister in onDestroyView; EventBus rejects
        // registering the same subscriber twice, so both calls must stay in matching lifecycle
        // methods.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_main_find, container, false);
        // KitKat and above use a layout that accounts for the translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On these versions the view inflated just above is discarded and replaced by this
            // one.
            view = inflater.inflate(R.layout.fragment_main_find_v19, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept so that onClick can start the search screen with it.
        context = getContext();
        ViewFinder.find(getView(), R.id.iv_find_search).setOnClickListener(this);
    }

    private void setupTabs() {
        List<ConfigBean.CateBean> cate = ActivityUtils.config.cate;
        viewPager = ViewFinder.find(getView(), R.id.vp_find);
        viewPager.setAdapter(new CatePagerAdapter(getChildFragmentManager(), cate));
        // A limit equal to the page count keeps every category page alive instead of recreating
        // its fragment after swiping away; with 6 categories all 6 stay attached.
        viewPager.setOffscreenPageLimit(cate.size());

        tabLayout = ViewFinder.find(getView(), R.id.tabs_find);
        // More than three tabs scroll, so 4 categories give a scrollable strip, while 1 to 3 fill
        // the width in fixed mode.
        if (cate.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);

        }
        tabLayout.setupWithViewPager(viewPager);
        // This listener is removed again in onDestroyView.
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        // The tabs are built only here, so the pager and tab strip stay empty until initData is
        // called.
        setupTabs();
    }

    @Override
    public void cancelInit() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // viewPager is null if initData never ran, so the removal is guarded.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_find_search:
                SearchActivity.start(context);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    private class CatePagerAdapter extends FragmentPagerAdapter {

        private List<ConfigBean.CateBean> cates;

        /**
         * The list is held by reference, so getCount and the titles read whatever it contains at
         * the time of the call.
         */
        public CatePagerAdapter(FragmentManager fm, List<ConfigBean.CateBean> cates) {
            super(fm);
            this.cates = cates;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return cates.get(position).name;
        }

        /**
         * Music is checked before voice, so a category matching both gets MusicHomeFragment, and
         * anything matching neither falls through to CategoryPostFragment; position indexes the
         * same list that supplies the titles and the count.
         */
        @Override
        public Fragment getItem(int position) {
            // 音乐分类显示每日听首页
            if (cates.get(position).cate1.equals(ActivityUtils.getMusicType())) {
                return MusicHomeFragment.newInstance(cates.get(position).cate1);
            }
            // 声乐分类显示分类首页（51之声）
            if (cates.get(position).cate1.equals(ActivityUtils.getVoiceCate())) {
                return SearchCategoryFragment.newInstance(cates.get(position).cate1);
            }
            return CategoryPostFragment.newInstance(cates.get(position).cate1);
        }

        @Override
        public int getCount() {
            return cates.size();
        }
    }

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFindTabChangeEvent(TabSelectEvent event) {
        // An out-of-range position gives a null tab and is ignored. tabLayout is only assigned in
        // setupTabs, so an event before initData is ignored.
        if (tabLayout == null)
            return;
        TabLayout.Tab tab = tabLayout.getTabAt(event.position);
        if (tab != null) {
            tab.select();
        }
    }

    public static class TabSelectEvent {
        /**
         * Index of the tab to select; an index outside the tab strip is ignored by the handler.
         */
        public int position;
    }
}
