package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity2;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;
import tv.v51.android.ui.eco.view.EcoerDetailTab;

/**
 * Hosts two tabs for one course: chapter selection and training description, both fed the same
 * bean taken from the launching intent.
 */
public class CourseDetailActivity2 extends BaseActivity2 {

    public void setupPager(FragmentManager tfm) {
        // The bean and title must be read before the adapter is set, because getItem hands these
        // fields to the tab fragments.
        tutorialBean = activity.getIntent().getParcelableExtra("course_detail_data");
        courseTitle = activity.getIntent().getStringExtra("course_detail_title");

        EcoerDetailTab tab = ViewFinder.find(activity, R.id.tab);
        tab.setItems(tabTitles);

        ViewPager pager = ViewFinder.find(activity, R.id.vp_course_detail);
        // Keeping every tab offscreen means both fragments stay alive, so switching tabs never
        // recreates them.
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
            // Must match the length of tabTitles and the positions handled in getItem; any other
            // position returns null.
            return 2;
        }
    }

    private ThirdlyClassificationTutorialBean tutorialBean;
    private String courseTitle;
    private int tabTitles[] = {R.string.course_detail_select_chapters, R.string.course_detail_training_description};
}
