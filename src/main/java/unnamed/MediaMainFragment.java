/*
 * Hosts a three-page ViewPager with three tab labels and a write button above it. onCreateView
 * only inflates the layout, choosing the v19 variant on API 19 and above. Views are looked up
 * later, when initData marks the data initialized and calls initViews on the view getView()
 * returns. Tab taps move the pager, and every page change, by tap or swipe, repaints the tab
 * colours through onPageSelected. The adapter builds the page fragments with the child fragment
 * manager, and onDestroyView detaches the page listener again.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.base.LazyFragment;
import tv.v51.android.ui.post.create.CreatePostActivity;

// 热门/最新/关注
public class MediaMainFragment extends LazyFragment implements ViewPager.OnPageChangeListener,
                                                               View.OnClickListener {

    /**
     * Post type passed to CreatePostActivity when the write button is tapped.
     */
    private static final String defaultPostType = "1";

    private TextView popularTab;
    private TextView newTab;
    private TextView attTab;

    private LinearLayout writeButton;

    private ViewPager pager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_media_main, container, false);
        if(Build.VERSION.SDK_INT >= 19) {
            rootView = inflater.inflate(R.layout.activity_media_main_v19, container, false);
        }
        return rootView;
    }

    @Override
    public void cancelInit() {
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        initViews();
    }

    /**
     * Must run after onCreateView, since each lookup searches the view returned by getView().
     */
    private void initViews() {
        View rootView = getView();
        popularTab = ViewFinder.find(rootView, R.id.tv_media_main_popular_title);
        newTab = ViewFinder.find(rootView, R.id.tv_media_main_new_title);
        attTab = ViewFinder.find(rootView, R.id.tv_media_main_att_title);
        writeButton = ViewFinder.find(rootView, R.id.ll_media_main_write);
        pager = ViewFinder.find(rootView, R.id.viewpager_media_main);
        // A limit of 2 with three pages keeps all of them alive: from page 0, pages 1 and 2 are
        // within two steps, and likewise from any other position, so switching tabs never rebuilds
        // a page.
        pager.setOffscreenPageLimit(2);

        popularTab.setOnClickListener(this);
        newTab.setOnClickListener(this);
        attTab.setOnClickListener(this);
        writeButton.setOnClickListener(this);

        pager.addOnPageChangeListener(this);
        // The child fragment manager scopes the page fragments to this fragment; the count of 3
        // must match the cases handled in MediaPagerAdapter.getItem.
        MediaPagerAdapter mediaPagerAdapter =
                new MediaPagerAdapter(getChildFragmentManager(), 3);
        pager.setAdapter(mediaPagerAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pager is only assigned in initViews, so it is still null if initData never ran before
        // the view is destroyed.
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
    }

    /**
     * Paints the first label in the red accent and the other two in grey; callers pass the
     * selected tab first.
     */
    private void highlightTab(TextView one, TextView two, TextView three) {
        one.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_e84064));
        two.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_646464));
        three.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_646464));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_media_main_popular_title:
                pager.setCurrentItem(0);
                break;
            case R.id.tv_media_main_new_title:
                pager.setCurrentItem(1);
                break;
            case R.id.tv_media_main_att_title:
                // The third tab only switches the page when a user is logged in; otherwise the tap
                // does nothing here.
                if (UserSession.getInstance().isLoggedIn(getContext())) {
                    pager.setCurrentItem(2);
                }
                break;
            case R.id.ll_media_main_write:
                // Post creation also requires a logged-in user and uses defaultPostType as the
                // type.
                if (UserSession.getInstance().isLoggedIn(getContext())) {
                    CreatePostActivity.startCreate(getActivity(), null, null, false, defaultPostType, null);
                }
                break;
            default:
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // no-op
    }

    @Override
    public void onPageSelected(int position) {
        // Positions map 0 to popularTab, 1 to newTab and anything else to attTab; for example,
        // position 2 highlights attTab and greys the other two.
        if (position == 0) {
            highlightTab(popularTab, newTab, attTab);
        } else if (position == 1) {
            highlightTab(newTab, popularTab, attTab);
        } else {
            highlightTab(attTab, popularTab, newTab);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // no-op
    }

    /**
     * FragmentStatePagerAdapter can destroy page fragments and ask for them again, so getItem
     * builds a new fragment on each call instead of keeping references.
     */
    private static class MediaPagerAdapter extends FragmentStatePagerAdapter {

        private int pageCount;

        public MediaPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 fall through to the default case and return null, so
            // pageCount must not exceed 3.
            LazyFragment fragment =null;
            switch (position) {
                case 0:
                    fragment = new PopularMediaFragment();
                    break;
                case 1:
                    // Pages 1 and 2 both use MediaListFragment, differing only in the argument: 1
                    // for the middle tab and 0 for the third.
                    fragment = MediaListFragment.newInstance(1);
                    break;
                case 2:
                    fragment = MediaListFragment.newInstance(0);
                    break;
                default:
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
}
