/*
 * Runs a keyword search and shows the results across three swipeable pages: media posts, products
 * and circle posts. Tab labels switch between the pages and highlight the current one.
 * onActivityCreated wires the tabs and pager, creates the callback and sends the first request
 * with the keyword from the arguments. Later keywords arrive as SearchEvent on the EventBus. Each
 * response is poured into lists owned by this fragment, the pager hands those lists to its child
 * pages as arguments, and notifyDataSetChanged makes the pages rebuild from them.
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
import android.support.v4.view.PagerAdapter;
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

public class SearchFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Stays true until the first SearchEvent arrives. It decides whether a response appends into
     * the lists or clears and refills them.
     */
    private boolean firstLoad = true;
    private ViewPager pager;
    private TextView mediaTab;
    private TextView circleTab;
    private TextView productTab;
    private CommonLayout layout;
    private Context context;
    private String keyword;

    /**
     * These list objects are never replaced, only cleared and refilled, because the pages'
     * arguments point at them.
     */
    private List<PostBean> circleList = new ArrayList<>();
    private List<PostBean> mediaList = new ArrayList<>();
    private List<UserBean> userList = new ArrayList<>();
    private List<ProductBean> productList = new ArrayList<>();
    private ApiCallback<SearchBean> searchCallback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.create_search_view_pager, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getContext();
        View decorView = getView();
        pager = ViewFinder.findView(decorView, R.id.common_content);
        // A limit of 3 covers all three pages, so none is destroyed while the user swipes.
        pager.setOffscreenPageLimit(3);
        layout = ViewFinder.findView(decorView, R.id.common_layout);
        mediaTab = ViewFinder.findView(decorView, R.id.tv_search_media);
        productTab = ViewFinder.findView(decorView, R.id.tv_search_product);
        circleTab = ViewFinder.findView(decorView, R.id.tv_search_circle);
        mediaTab.setOnClickListener(this);
        productTab.setOnClickListener(this);
        circleTab.setOnClickListener(this);
        pager.addOnPageChangeListener(this);

        Bundle bundle = getArguments();
        // The initial keyword is kept in a field because getItem passes it on to the media page.
        keyword =  bundle.getString("argument");

        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), 3);
        pager.setAdapter(adapter);
        searchCallback = new ApiCallback<SearchBean>() {
            @Override
            public void onSuccess(SearchBean result) {
                // The first result fills the initial list objects. Later results refill the same
                // list objects in place, because earlier pages were built from those references.
                if (firstLoad) {
                    if (result.quanzilist != null) {
                        circleList.addAll(result.quanzilist);
                    }
                    if (result.content != null) {
                        mediaList.addAll(result.content);
                    }
                    if (result.user != null) {
                        userList.addAll(result.user);
                    }
                    if (result.product != null) {
                        productList.addAll(result.product);
                    }
                } else {
                    mediaList.clear();
                    if (result.content != null) {
                        mediaList.addAll(result.content);
                    }
                    userList.clear();
                    if (result.user != null) {
                        userList.addAll(result.user);
                    }
                    productList.clear();
                    if (result.product != null) {
                        productList.addAll(result.product);
                    }
                    circleList.clear();
                    if (result.quanzilist != null) {
                        circleList.addAll(result.quanzilist);
                    }
                }
                // Combined with POSITION_NONE in the adapter, this makes the pager remove and
                // re-add every page, so each page reads its list again.
                adapter.notifyDataSetChanged();
                layout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                // On failure the lists keep their previous contents and the error state covers the
                // pager.
                layout.showError();
            }
        };
        requestSearch(keyword);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with register in onCreateView, so SearchEvents are handled only while the view
        // exists.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchListEvent(SearchEvent event) {
        // From here on, responses replace the lists instead of appending to them. The keyword is
        // saved before the request, so a media page built later receives the new term.
        firstLoad = false;
        keyword = event.keyword;
        requestSearch(event.keyword);
    }

    @Override
    public void onClick(View v) {
        // Tabs map to pages in this order: media 0, product 1, circle 2. getItem and
        // onPageSelected use the same order.
        switch (v.getId()) {
            case R.id.tv_search_media:
                pager.setCurrentItem(0);
                break;
            case R.id.tv_search_product:
                pager.setCurrentItem(1);
                break;
            case R.id.tv_search_circle:
                pager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Tab colors follow the selected page, so both swiping and tapping a tab update the
        // highlight.
        switch (position) {
            case 0:
                highlightTab(mediaTab, productTab, circleTab);
                break;
            case 1:
                highlightTab(productTab, mediaTab, circleTab);
                break;
            case 2:
                highlightTab(circleTab, mediaTab, productTab);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void highlightTab(TextView highlight, TextView disable1, TextView disable2) {
        // The first tab argument is colored red and the other two grey.
        highlight.setTextColor(ContextCompat.getColor(context, R.color.red_e84064));
        disable1.setTextColor(ContextCompat.getColor(context, R.color.black_646464));
        disable2.setTextColor(ContextCompat.getColor(context, R.color.black_646464));
    }

    /**
     * Needs layout and searchCallback, which are both set in onActivityCreated. It sends the
     * current user id, the keyword and a fixed "1", and the result arrives through searchCallback.
     */
    public void requestSearch(String keyword) {
        layout.showLoading();
        String uid = UserSession.getInstance().getUserId(getContext());
        SearchApi.request("hotsearch", searchCallback, uid, keyword, "1");
    }

    public static class SearchEvent {
        public String keyword;
    }

    /**
     * Builds pages on demand from the fragment's lists. The page count is fixed when the adapter
     * is constructed, and it is three here.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        private int count;

        public TabPagerAdapter(FragmentManager fm, int count) {
            super(fm);
            this.count = count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            switch (position) {
                case 0:
                    fragment = new MediaFragment();
                    // These casts hold because the fields are created as ArrayList instances.
                    bundle.putParcelableArrayList("argument", (ArrayList<? extends Parcelable>) mediaList);
                    bundle.putString("search_keyword", keyword);
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    fragment = new ProductFragment();
                    bundle.putParcelableArrayList("argument", (ArrayList<? extends Parcelable>) productList);
                    fragment.setArguments(bundle);
                    break;

                case 2:
                    fragment = new EcosphereFragment();
                    bundle.putParcelableArrayList("argument", (ArrayList<? extends Parcelable>) circleList);
                    fragment.setArguments(bundle);
                    break;

            }
            return fragment;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed is what lets notifyDataSetChanged refresh the pages.
            return PagerAdapter.POSITION_NONE;
        }
    }

}
