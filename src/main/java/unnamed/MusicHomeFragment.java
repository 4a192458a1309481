/*
 * Assembles the daily listening home page: four presenters bind to one shared header view, which
 * is then added above the banner list. initData and a pull to refresh start the index banners, the
 * course categories and the daily banners and products, and each of these posts a MusicLoadEvent
 * when done. The fragment counts the events down from 4 and only at zero shows the content and
 * stops the spinner. cancelInit pauses the three loading presenters so results arriving later are
 * dropped.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.LazyFragment;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

/**
 * 每日听首页
 */
public class MusicHomeFragment extends LazyFragment {

    private static final String CATE1_ID_ARG = "cate1_id";

    private MusicIndexPresenter indexPresenter = new MusicIndexPresenter();
    /**
     * Bound to the header but never asked to load or pause by this fragment.
     */
    private MusicFragment musicPresenter = new MusicFragment();
    private MusicCoursePresenter courseCategoryPresenter = new MusicCoursePresenter();
    private MusicDailyPresenter dailyPresenter = new MusicDailyPresenter();

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;

    // 尚未完成的加载数，全部完成后才结束刷新
    private int pendingLoads = 4;

    public static MusicHomeFragment newInstance(String cate1) {
        MusicHomeFragment fragment = new MusicHomeFragment();

        Bundle args = new Bundle();
        args.putString(CATE1_ID_ARG, cate1);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before any request can post, and unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);
        String category = getArguments().getString(CATE1_ID_ARG);

        indexPresenter.setCategory(category);
        dailyPresenter.setCategory(category);

        commonLayout = ViewFinder.find(view, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_ededed));
        // 将以下View绑定到头
        View headerView = inflater.inflate(R.layout.item_v51_music_header, container, false);
        indexPresenter.bindView(headerView);
        musicPresenter.bindView(headerView);
        courseCategoryPresenter.bindView(headerView);

        RecyclerView recyclerView = ViewFinder.find(view, R.id.recycler_view);
        // The banner list must be set before dailyPresenter.bindView, which gives the RecyclerView
        // its adapter; the header is added to that adapter below, so getAdapter() would return
        // null if this order changed.
        dailyPresenter.setBannerList(recyclerView);
        dailyPresenter.bindView(headerView);


        refreshLayout = ViewFinder.find(view, R.id.common_content);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset to the four sources before they restart: index banners, course categories,
                // daily banners and daily products.
                pendingLoads = 4;
                indexPresenter.resume();
                courseCategoryPresenter.requestCategories();
                dailyPresenter.requestDaily();
            }
        });

        // 将头部View添加到列表
        ((BaseRecyclerAdapter) recyclerView.getAdapter()).addHeaderView(headerView);
        return view;
    }

    @Override
    public void initData() {
        setDataInitialized(true);
        commonLayout.showLoading();
        indexPresenter.resume();
        courseCategoryPresenter.requestCategories();
        dailyPresenter.requestDaily();
    }

    @Override
    public void cancelInit() {
        indexPresenter.pause();
        courseCategoryPresenter.onPause();
        dailyPresenter.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载完毕后，更新ui
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicLoadFinishEvent(MusicLoadEvent event) {
        // Each source decrements once; only the last one switches the layout to its content and
        // stops the refresh spinner.
        pendingLoads--;
        if (pendingLoads > 0) {
            return;
        }

        setDataInitialized(true);
        commonLayout.showContent();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Empty marker event; only its arrival is counted.
     */
    public static class MusicLoadEvent {
    }
}
