/*
 * Hosts the search page for one category: it builds an index presenter and five cards, gives each
 * the category id from the arguments, and binds them all to one inflated layout. initData and the
 * swipe-to-refresh listener both start the same five loads and reset a countdown to 5. Each
 * VoiceLoadFinishEvent for this category counts it down, and at zero the fragment marks its data
 * as initialized, swaps the loading view for the content and stops the refresh spinner. The
 * fragment listens on the default EventBus from onCreateView until onDestroyView.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.LazyFragment;
import tv.v51.android.view.CommonLayout;

public class SearchCategoryFragment extends LazyFragment {

    private static final String categoryArgKey = "cate1_id";

    private SearchIndexPresenter indexPresenter;
    private VoiceShortcutCard shortcutCard;
    private VoiceSelfMediaCard selfMediaCard;
    private VoiceCircleCard circleCard;
    private VoiceEcologicalCard ecologicalCard;
    private VoiceFeaturedProductsCard featuredProductsCard;

    private CommonLayout commonLayout;
    private SwipeRefreshLayout refreshLayout;

    private String cateId;
    /**
     * One count for each presenter expected to post a VoiceLoadFinishEvent; shortcutCard is
     * not loaded and is not counted.
     */
    private int pendingLoads;

    /**
     * Stores the category id in the arguments, where onCreateView reads it back; getArguments() is
     * used there without a null check, so this factory is the expected way to build the fragment.
     */
    public static SearchCategoryFragment newInstance(String category) {
        SearchCategoryFragment fragment = new SearchCategoryFragment();
        Bundle args = new Bundle();
        args.putString(categoryArgKey, category);
        fragment.setArguments(args);
        return fragment;
    }

    public SearchCategoryFragment() {
        indexPresenter = new SearchIndexPresenter();
        shortcutCard = new VoiceShortcutCard();
        selfMediaCard = new VoiceSelfMediaCard();
        circleCard = new VoiceCircleCard();
        ecologicalCard = new VoiceEcologicalCard();
        featuredProductsCard = new VoiceFeaturedProductsCard();
        // Set here and again on each initData and refresh; it has to equal the number of loads started in
        // initData and onRefresh.
        pendingLoads = 5;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so finish events are handled only
        // while this view exists.
        EventBus.getDefault().register(this);
        View view = inflater.inflate(R.layout.fragment_v51_voice, container, false);
        // cateId must be non-null, because onVoiceLoadFinishEvent calls equals on it.
        cateId = getArguments().getString(categoryArgKey);
        indexPresenter.setCategory(cateId);
        shortcutCard.setCategory(cateId);
        selfMediaCard.setCategory(cateId);
        circleCard.setCategory(cateId);
        ecologicalCard.setCategory(cateId);
        featuredProductsCard.setCategory(cateId);
        commonLayout = ViewFinder.findView(view, R.id.common_layout);
        indexPresenter.bindView(view);
        shortcutCard.bindView(view);
        selfMediaCard.bindView(view);
        circleCard.bindView(view);
        ecologicalCard.bindView(view);
        featuredProductsCard.bindView(view);

        refreshLayout = ViewFinder.findView(view, R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset and load sequence as initData but without showLoading, so the current
                // content stays visible under the spinner while the loads run.
                pendingLoads = 5;
                indexPresenter.resume();
                selfMediaCard.loadData();
                circleCard.loadData();
                ecologicalCard.loadData();
                featuredProductsCard.loadData();
            }
       });

        return view;
    }

    @Override
    public void initData() {
        commonLayout.showLoading();
        pendingLoads = 5;
        indexPresenter.resume();
        selfMediaCard.loadData();
        circleCard.loadData();
        ecologicalCard.loadData();
        featuredProductsCard.loadData();
    }

    @Override
    public void cancelInit() {
        // Stops the index presenter and the same four cards that initData starts; shortcutCard has
        // no load started here, so it is left alone.
        indexPresenter.pause();
        selfMediaCard.cancel();
        circleCard.cancel();
        ecologicalCard.cancel();
        featuredProductsCard.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceLoadFinishEvent(VoiceLoadFinishEvent event) {
        // Other category fragments post to the same default bus, so only events tagged with this
        // fragment's id are counted. Example: a refresh sets 5, and the fifth matching event
        // brings it to 0 and shows the content; any later matching event takes it below zero and
        // repeats the same three calls.
        if (cateId.equals(event.catId)) {
            pendingLoads--;
            if (pendingLoads <= 0) {
                setDataInitialized(true);
                commonLayout.showContent();
                refreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Carries the category id so that each subscriber can ignore finishes meant for another
     * category.
     */
    public static class VoiceLoadFinishEvent {

        public String catId;

        public VoiceLoadFinishEvent(String category) {
            catId = category;
        }

    }
}
