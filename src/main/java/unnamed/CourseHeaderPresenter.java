/*
 * Fills the collapsing header of a course screen from a tutorial bean: toolbar with back icon,
 * title, backdrop image, category, training cycle, participant count and difficulty rating.
 * bindHeader only reads its arguments and writes views, so calling it again refreshes them.
 */
package unnamed;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity2;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;

public class CourseHeaderPresenter extends BaseActivity2 {
    public void bindHeader(String titleText, ThirdlyClassificationTutorialBean tutorial) {
        Toolbar toolbar = ViewFinder.find(activity, R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        CollapsingToolbarLayout collapsingToolbar = ViewFinder.find(activity, R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(tutorial.classifyname);
        collapsingToolbar.setCollapsedTitleTextColor(ContextCompat.getColor(activity, R.color.black_646464));
        ImageView backdrop = ViewFinder.find(activity, R.id.iv_backdrop);
        // An empty or null pic leaves the backdrop as the layout defines it instead of loading an
        // image.
        if (!TextUtils.isEmpty(tutorial.pic)) {
            ImageLoader.getInstance().loadImageWithColorPlaceholder(backdrop, ImageUrlBuilder.build(tutorial.pic));
        }
        String categoryText = activity.getString(R.string.course_detail_category, titleText);
        TextView category = ViewFinder.find(activity, R.id.tv_course_detail_category);
        category.setText(categoryText);
        String cycle = activity.getString(R.string.course_training_cycle, tutorial.zhouqi);
        TextView trainingCycle = ViewFinder.find(activity, R.id.tv_course_training_cycle);
        trainingCycle.setText(cycle);
        String participants = activity.getString(R.string.course_participate_in_training_number, tutorial.learnnum);
        TextView numberStr = ViewFinder.find(activity, R.id.tv_course_participants);
        numberStr.setText(participants);
        RatingBar rb = ViewFinder.find(activity, R.id.rb_course);
        // nandu must be a numeric string: Float.valueOf throws NumberFormatException on other text
        // and NullPointerException on null.
        rb.setRating(Float.valueOf(tutorial.nandu));
    }
}
