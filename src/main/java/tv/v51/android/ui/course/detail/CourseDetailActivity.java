/*
 * Shows one course, received as a Parcelable extra, as a header plus a two-page tabbed pager.
 * onCreate gives the title and the course to the header presenter and then calls setupPager.
 * setupPager reads the same extras into fields that CoursePagerAdapter hands to its fragments.
 * Page 0 selects a chapter and page 1 shows the description, matching the order of tabTitles.
 */
package tv.v51.android.ui.course.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;
import tv.v51.android.ui.eco.view.EcoerDetailTab;

import unnamed.CourseHeaderPresenter;
import unnamed.SelectChapterFragment;
import unnamed.TrainingDescriptionFragment;
import unnamed.ViewFinder;

public class CourseDetailActivity extends BaseActivity {

    public static final String EXTRA_DETAIL_TITLE = "course_detail_title";
    public static final String EXTRA_DETAIL_DATA = "course_detail_data";

    @InjectView
    private CourseHeaderPresenter infoPresenter = new CourseHeaderPresenter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    /**
     * The course travels as a Parcelable extra, and onCreate and setupPager both read it back with
     * getParcelableExtra.
     */
    public static void start(Context context, String title, ThirdlyClassificationTutorialBean data) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_DETAIL_TITLE, title);
        intent.putExtra(EXTRA_DETAIL_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        String title = getIntent().getStringExtra(EXTRA_DETAIL_TITLE);
        ThirdlyClassificationTutorialBean data = getIntent().getParcelableExtra(EXTRA_DETAIL_DATA);

        infoPresenter.bindHeader(title, data);
        setupPager(getSupportFragmentManager());
    }

    /**
     * The extras are read into fields here because CoursePagerAdapter's getItem uses tutorialBean
     * and courseTitle, so they must be set before the adapter is attached.
     */
    public void setupPager(FragmentManager tfm) {
        tutorialBean = getIntent().getParcelableExtra(EXTRA_DETAIL_DATA);
        courseTitle = getIntent().getStringExtra(EXTRA_DETAIL_TITLE);

        EcoerDetailTab tab = ViewFinder.find(this, R.id.tab);
        tab.setItems(tabTitles);

        ViewPager pager = ViewFinder.find(this, R.id.vp_course_detail);
        // The offscreen limit equals the tab count, so both pages stay alive while the user
        // switches tabs.
        pager.setOffscreenPageLimit(tab.getTabCount());
        pager.setAdapter(new CoursePagerAdapter(tfm));

        tab.setViewPager(pager);
    }

    private class CoursePagerAdapter extends FragmentPagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 would return null, and getCount keeps the pager to
            // those two.
            LazyFragment fragment = null;

            if (position == 0) {
                fragment = SelectChapterFragment.newInstance(courseTitle, tutorialBean);
            } else if (position == 1) {
                fragment = TrainingDescriptionFragment.newInstance(tutorialBean);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private ThirdlyClassificationTutorialBean tutorialBean;
    private String courseTitle;
    /**
     * The titles are in getItem's order: index 0 for chapter selection, index 1 for training
     * description.
     */
    private int tabTitles[] = {R.string.course_detail_select_chapters, R.string.course_detail_training_description};
}
