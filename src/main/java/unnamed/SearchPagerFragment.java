/*
 * Runs a keyword search and shows its four result groups in a ViewPager with clickable tabs. The
 * first search uses the keyword from the arguments, and each later SearchEvent on the default
 * EventBus starts a new one. A successful result fills four lists owned by this fragment and
 * handed to the pages; notifyDataSetChanged then makes the adapter remove and re-add every page.
 * The tabs follow the pager through onPageSelected. Loading, content and error states are shown on
 * a CommonLayout.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseFragment;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.ProductBean;
import tv.v51.android.model.SearchBean;
import tv.v51.android.model.UserBean;
import tv.v51.android.view.CommonLayout;

public class SearchPagerFragment extends BaseFragment
        implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * True only until the first SearchEvent; it decides whether the existing lists are cleared
     * before results are copied into them.
     */
    private boolean initialLoad = true;
    private CommonLayout layout;

    private ViewPager pager;
    private TextView mediaTab;
    private TextView ecoTab;
    private TextView productTab;
    private TextView circleTab;
    private Context context;

    /**
     * Each page's arguments are built from one of these lists in getItem: content for page 0, user
     * for 1, product for 2 and quanzi for 3.
     */
    private List<PostBean> quanziList = new ArrayList<>();
    private List<PostBean> contentList = new ArrayList<>();
    private List<UserBean> userList = new ArrayList<>();

    private List<ProductBean> productList = new ArrayList<>();

    private String keyword;
    /**
     * The media page's arguments. Pages are re-attached, not rebuilt, so a new keyword reaches the
     * page only through this same Bundle.
     */
    private Bundle mediaArgs;

    private ApiCallback<SearchBean> resultCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.search_view_pager, container, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getContext();
        View view = getView();
        pager = ViewFinder.findView(view, R.id.common_content);
        // With 4 pages, a limit of 3 keeps every page alive once it is created, so switching tabs
        // does not rebuild them.
        pager.setOffscreenPageLimit(3);
        layout = ViewFinder.findView(view, R.id.common_layout);
        mediaTab = ViewFinder.findView(view, R.id.tv_search_media);
        ecoTab = ViewFinder.findView(view, R.id.tv_search_eco);
        productTab = ViewFinder.findView(view, R.id.tv_search_product);
        circleTab = ViewFinder.findView(view, R.id.tv_search_circle);
        mediaTab.setOnClickListener(this);
        ecoTab.setOnClickListener(this);
        productTab.setOnClickListener(this);
        circleTab.setOnClickListener(this);

        pager.addOnPageChangeListener(this);

        Bundle arguments = getArguments();
        keyword = arguments.getString("argument");

        // The page count is fixed at 4, matching the four cases in getItem, onClick and
        // onPageSelected.
        final SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager(), 4);
        pager.setAdapter(adapter);

        resultCallback = new ApiCallback<SearchBean>() {
            @Override
            public void onSuccess(SearchBean obj) {
                // On the first load the results are added to the empty lists; after that
                // they are cleared and refilled in place, so the list objects held by this
                // fragment stay the same.
                if (initialLoad) {
                    if (obj.quanzi != null) {
                        quanziList.addAll(obj.quanzi);
                    }

                    if (obj.content != null) {
                        contentList.addAll(obj.content);
                    }

                    if (obj.user != null) {
                        userList.addAll(obj.user);
                    }

                    if (obj.product != null) {
                        productList.addAll(obj.product);
                    }

                } else {
                    contentList.clear();
                    if (obj.content != null) {
                        contentList.addAll(obj.content);
                    }

                    userList.clear();
                    if (obj.user != null) {
                        userList.addAll(obj.user);
                    }

                    productList.clear();
                    if (obj.product != null) {
                        productList.addAll(obj.product);
                    }

                    quanziList.clear();
                    if (obj.quanzi != null) {
                        quanziList.addAll(obj.quanzi);
                    }
                }

                // Because getItemPosition returns POSITION_NONE, this call removes and re-adds
                // every page, and their views are rebuilt from the refreshed lists.
                adapter.notifyDataSetChanged();
                layout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                // A failure only shows the error state; the lists keep the previous results.
                layout.showError();
            }
        };

        // The callback must exist before this first search, because search passes resultCallback
        // to the request.
        search(keyword);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchListEvent(SearchEvent event) {
        // Clearing initialLoad makes the next result replace the lists' contents instead of adding
        // to them.
        initialLoad = false;
        keyword = event.keyword;
        // mediaArgs is null until the pager has created page 0. In that case getItem reads the
        // updated keyword field when it creates the page.
        if (mediaArgs != null) {
            mediaArgs.putString("search_keyword", keyword);
        }
        search(event.keyword);
    }

    @Override
    public void onClick(View v) {
        // The tab ids map to pages 0 media, 1 eco, 2 product and 3 circle, the same order used by
        // getItem and onPageSelected.
        switch (v.getId()) {
            case R.id.tv_search_circle:
                pager.setCurrentItem(3);
                break;
            case R.id.tv_search_eco:
                pager.setCurrentItem(1);
                break;
            case R.id.tv_search_product:
                pager.setCurrentItem(2);
                break;
            case R.id.tv_search_media:
                pager.setCurrentItem(0);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The first argument to highlightTab is the selected tab; the other three get the grey
        // color, in any order.
        switch (position) {
            case 0:
                highlightTab(mediaTab, ecoTab, productTab, circleTab);
                break;
            case 1:
                highlightTab(ecoTab, mediaTab, productTab, circleTab);
                break;
            case 2:
                highlightTab(productTab, ecoTab, mediaTab, circleTab);
                break;
            case 3:
                highlightTab(circleTab, ecoTab, mediaTab, productTab);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void highlightTab(TextView t1, TextView t2, TextView t3, TextView t4) {
        t1.setTextColor(ContextCompat.getColor(context, R.color.red_e84064));
        t2.setTextColor(ContextCompat.getColor(context, R.color.black_646464));
        t3.setTextColor(ContextCompat.getColor(context, R.color.black_646464));
        t4.setTextColor(ContextCompat.getColor(context, R.color.black_646464));
    }

    /**
     * Only keyword is read, in onSearchListEvent.
     */
    @SuppressWarnings({ "WeakerAccess", "unused" })
    public static class SearchEvent {
        public String keyword;
    }

    public void search(String keyword) {
        // Loading is shown on every search, including a new-keyword search over existing results.
        layout.showLoading();
        String userId = UserSession.getInstance().getUserId(getContext());
        // The request sends the user id from UserSession together with the keyword.
        SearchApi.request("hotsearch", resultCallback, userId, keyword, "1");
    }

    private class SearchPagerAdapter extends FragmentPagerAdapter {

        private int pageCount;

        @SuppressWarnings("SameParameterValue")
        public SearchPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new Bundle that holds one result list under "argument". Page 0
            // also gets the keyword, and its Bundle is kept in mediaArgs for later keyword
            // changes. A position outside 0..3 returns null.
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            switch (position) {
                case 3:
                    fragment = new PostListFragment();
                    // These casts hold because each list field is created as an ArrayList.
                    bundle.putParcelableArrayList("argument", (ArrayList<? extends
                            Parcelable>) quanziList);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new UserListFragment();
                    bundle.putParcelableArrayList("argument", (ArrayList<? extends
                            Parcelable>) userList);
                    fragment.setArguments(bundle);
                    break;
                case 0:
                    fragment = new SearchMediaFragment();
                    bundle.putParcelableArrayList("argument", (ArrayList<? extends
                            Parcelable>) contentList);
                    bundle.putString("search_keyword", keyword);
                    fragment.setArguments(bundle);
                    mediaArgs = bundle;
                    break;
                case 2:
                    fragment = new SearchProductFragment();
                    bundle.putParcelableArrayList("argument", (ArrayList<? extends
                            Parcelable>) productList);
                    fragment.setArguments(bundle);
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE for every page makes notifyDataSetChanged remove and re-add all pages
            // instead of keeping them.
            return POSITION_NONE;
        }
    }
}
