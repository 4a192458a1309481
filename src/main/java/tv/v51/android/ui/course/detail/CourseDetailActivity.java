package tv.v51.android.ui.course.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;

import unnamed.CourseDetailActivity2;
import unnamed.CourseHeaderPresenter;

/**
 * Shows one third-level course: the header is bound from the title and course passed in, and the
 * tab pager is built from this activity's fragment manager.
 */
public class CourseDetailActivity extends BaseActivity {

    public static final String EXTRA_DETAIL_TITLE = "course_detail_title";
    public static final String EXTRA_DETAIL_DATA = "course_detail_data";

    @InjectView
    private CourseHeaderPresenter infoPresenter = new CourseHeaderPresenter();
    @InjectView
    private CourseDetailActivity2 tabController = new CourseDetailActivity2();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    /**
     * The course is put into the intent as a Parcelable and read back with getParcelableExtra in
     * onCreate, so both sides must use the EXTRA_DETAIL_DATA key.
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
        tabController.setupPager(getSupportFragmentManager());
    }

}
