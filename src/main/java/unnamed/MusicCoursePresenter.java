/*
 * Loads the course categories and shows them as a carousel in the music home header, hiding the
 * section when the list is empty or the request fails. bindView must run before requestCategories,
 * and each successful result installs a new layout manager and adapter. Every result that arrives
 * while not paused posts one MusicLoadEvent so MusicHomeFragment can count it as finished, while
 * onPause makes later results do nothing. When the carousel's center item changes, the adapter
 * rebinds so only that item hides its cover overlay.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.CateBean;
import tv.v51.android.ui.course.CourseHomeActivity;
import tv.v51.android.view.BaseRecyclerAdapter;

/**
 * 文集（我的课程）
 */
public class MusicCoursePresenter extends ContextBinder implements ApiCallback<List<CateBean>> {

    /**
     * Set by onPause and cleared by requestCategories; while set, results neither touch views nor
     * post a MusicLoadEvent.
     */
    private boolean paused;

    private ViewGroup container;
    private RecyclerView categoryList;
    /**
     * Held in a field so setupCarousel can remove this same instance before adding it again.
     */
    private final RecyclerView.OnScrollListener centerScrollListener =
            new com.azoft.carousellayoutmanager.CenterScrollListener();

    @Override
    public void bindView(View view) {
        super.bindView(view);
        container = ViewFinder.find(view, R.id.ll_course_content);
        categoryList = ViewFinder.find(view, R.id.rv_v51_music_course_category);
    }

    public void requestCategories() {
        paused = false;
        IndexApi.request("jiao1", this);
    }

    public void onPause() {
        paused = true;
    }

    @Override
    public void onSuccess(List<CateBean> categories) {
        if (paused) {
            return;
        }

        if (categories != null && categories.size() > 0) {
            // 配置轮播
            final CategoryAdapter adapter = new CategoryAdapter(context, (ArrayList<CateBean>) categories);

            // The cast above requires the callback to deliver an ArrayList. Each successful
            // request replaces the previous layout manager and adapter on the same RecyclerView.
            setupCarousel(categoryList, new CarouselLayoutManager(0, true), adapter);
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }

        // Posted after a success whether or not any categories came back.
        EventBus.getDefault().post(new MusicHomeFragment.MusicLoadEvent());
    }

    @Override
    public void onFailure(ApiError apiError) {
        if (paused) {
            return;
        }

        container.setVisibility(View.GONE);
        EventBus.getDefault().post(new MusicHomeFragment.MusicLoadEvent());
    }

    /**
     * 配置无限滚动View
     */
    private void setupCarousel(RecyclerView recyclerView, CarouselLayoutManager layoutManager, final CategoryAdapter adapter) {
        layoutManager.setPostLayoutListener(new CarouselTransformer());
        layoutManager.setMaxVisibleItems(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);

        // enable center post scrolling
        recyclerView.removeOnScrollListener(centerScrollListener);
        // Removing first makes this repeatable: however many requests succeed, the RecyclerView
        // keeps exactly one copy of this scroll listener.
        recyclerView.addOnScrollListener(centerScrollListener);

        // update the selected index when the center item changes
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(int position) {
                // Rebinds every row so only the new center position hides its tv_cover overlay.
                adapter.selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private static class CategoryAdapter extends BaseRecyclerAdapter<CateBean> {

        /**
         * Position of the centered item; 0 until the layout manager reports a change.
         */
        private int selectedIndex = 0;

        public CategoryAdapter(Context context, ArrayList<CateBean> datas) {
            super(context, R.layout.item_v51_music_course_category, datas);
        }

        @Override
        protected void bindItem(ViewHolder holder, final CateBean cate, int position) {
            RoundedImageView iv_course_category = holder.getView(R.id.iv_course_category);
            TextView tv_cover = holder.getView(R.id.tv_cover);
            TextView tv_course_category_name = holder.getView(R.id.tv_course_category_name);
            ImageLoader.getInstance().loadImage(iv_course_category, ImageUrlBuilder.build(cate.pic));
            tv_course_category_name.setText(cate.classifyname);
            if (selectedIndex == position) {
                tv_cover.setVisibility(View.GONE);
            } else {
                tv_cover.setVisibility(View.VISIBLE);
            }

            iv_course_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns when requireLogin reports false; only a passing check opens the
                    // course home with this category's name and id.
                    if (!UserSession.requireLogin(context)) {
                        return;
                    }
                    CourseHomeActivity.start(context, cate.classifyname, cate.id);
                }
            });
        }
    }

    /**
     * Shrinks items with distance d = |itemPositionToCenterDiff| from the center: scale = (1 -
     * atan(d + 1) * 2 / pi) * 2 + 0.25, capped at 1. For d = 0 this is 1.25, capped to 1; d = 1
     * gives about 0.84 and d = 2 about 0.66. Each item is then shifted by half the width it lost,
     * in the direction of its offset, with no rotation.
     */
    public class CarouselTransformer implements CarouselLayoutManager.PostLayoutListener {

        @Override
        public com.azoft.carousellayoutmanager.ItemTransformation transformChild(@NonNull View child, float itemPositionToCenterDiff, int orientation) {
            float minScaleOffset = 0.25f;

            double showPercent = (float) ((-StrictMath.atan(
                    (Math.abs(itemPositionToCenterDiff) + 1))
                    * 2 / Math.PI + 1) * 2) + minScaleOffset;

            float scale = showPercent > 1f ? 1f : (float) showPercent;
            float translationX = (1 - scale) * child.getMeasuredWidth() / 2
                    * Math.signum(itemPositionToCenterDiff);
            float rotationY = 0f;

            return new com.azoft.carousellayoutmanager.ItemTransformation(scale, scale, translationX, rotationY);
        }
    }
}
