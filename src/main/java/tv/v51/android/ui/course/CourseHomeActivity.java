/*
 * Shows the secondary categories of one course, fetched from IndexApi for the course id passed to
 * start, as a horizontal strip, and lists the chosen category's child courses in a vertical list
 * below it. initViews must run before loadData, because the request callback uses commonLayout,
 * contentView and thirdlyAdapter. Both adapters are inner classes that share the activity's
 * fields. A click in SecondaryAdapter moves the highlight and then gives that category's children
 * to thirdlyAdapter. Tapping a course image in ThirdlyAdapter opens CourseDetailActivity with the
 * activity title and that course.
 */
package tv.v51.android.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.SecondaryClassificationTutorialBean;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.course.detail.CourseDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerItemDecoration;
import tv.v51.android.view.HorizontalSpaceDecoration;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ScreenUtils;
import unnamed.ImageUrlBuilder;
import unnamed.ViewFinder;
import unnamed.IntUtils;

public class CourseHomeActivity extends BaseActivity {

    /**
     * Intent extra keys; start writes them and initViews reads them back, so both sides must use
     * the same constants.
     */
    private static final String EXTRA_COURSE_TITLE = "course_title";
    private static final String EXTRA_COURSE_ID = "course_id";

    private Context context;
    private String title;
    private String courseId;
    private CommonLayout commonLayout;

    private ApiCallback<List<SecondaryClassificationTutorialBean>> listCallback;

    private RecyclerView contentView;
    private SecondaryAdapter secondaryAdapter;
    private ThirdlyAdapter thirdlyAdapter;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * CLEAR_TOP reuses an instance already in the task and closes the activities above it.
     * NEW_TASK is added only for a non-Activity context, because startActivity from such a context
     * needs it.
     */
    public static void start(Context context, String title, String courseId) {
        Intent intent = new Intent(context, CourseHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_COURSE_TITLE, title);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // initViews has to come first: loadData's callback touches the views and thirdlyAdapter
        // that initViews creates.
        initViews();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_home;
    }

    private void initViews() {
        context = this;

        // The title is kept in a field because ThirdlyAdapter later passes it on to
        // CourseDetailActivity.
        title = getIntent().getStringExtra(EXTRA_COURSE_TITLE);
        courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
        presenter.setTitle(title);
        presenter.setToolbarBackgroundColor(Color.WHITE);
        presenter.setLeftIconRes(R.drawable.ic_back);

        commonLayout = ViewFinder.find(this, R.id.common_layout);
        // The loading state stays until the request callback switches to content, empty or error.
        commonLayout.showLoading();

        contentView = ViewFinder.find(this, R.id.rv_common_content);

        // The category strip scrolls horizontally. Its adapter is set only once data arrives.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        contentView.setLayoutManager(llm);
        contentView.addItemDecoration(new HorizontalSpaceDecoration(context, 15));

        // The child list gets its adapter now, while it is still empty, so a later setData from
        // the callback or a category click fills it in place.
        RecyclerView rvChild = ViewFinder.find(this, R.id.rv_child);
        rvChild.setLayoutManager(new LinearLayoutManager(context));
        rvChild.addItemDecoration(new DividerItemDecoration(context, 10));
        thirdlyAdapter = new ThirdlyAdapter(context);
        rvChild.setAdapter(thirdlyAdapter);
    }

    private void loadData() {
        // A non-empty result is cast to ArrayList for SecondaryAdapter's constructor. The children
        // of item 0 are shown because that adapter marks item 0 as selected. An empty result sets
        // no adapter but still shows the content state.
        listCallback = new ApiCallback<List<SecondaryClassificationTutorialBean>>() {
            @Override
            public void onSuccess(List<SecondaryClassificationTutorialBean> data) {
                if (data.size() > 0) {
                    secondaryAdapter = new SecondaryAdapter(context, (ArrayList<SecondaryClassificationTutorialBean>) data);
                    contentView.setAdapter(secondaryAdapter);

                    List<ThirdlyClassificationTutorialBean> thirdlyData = data.get(0).child;
                    if (thirdlyData != null && thirdlyData.size() > 0) {
                        thirdlyAdapter.setData(thirdlyData);
                    }
                }
                commonLayout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                // Error code 400 shows the empty state. Any other code shows the error state.
                if (error.code == 400) {
                    commonLayout.showEmpty();
                } else {
                    commonLayout.showError();
                }
            }
        };
        // The course id received through the intent is the request argument.
        IndexApi.request("jiao2", listCallback, courseId);
    }

    /**
     * selectedFlags runs parallel to the data list and has one true entry, the highlighted
     * category. Clicks also read the outer secondaryAdapter and thirdlyAdapter fields.
     */
    private class SecondaryAdapter extends BaseRecyclerAdapter<SecondaryClassificationTutorialBean> {

        private Context adapterContext;
        private List<Boolean> selectedFlags;

        public SecondaryAdapter(Context context, ArrayList<SecondaryClassificationTutorialBean> data) {
            super(context, R.layout.item_course_home, data);
            this.adapterContext = context;
            selectedFlags = new ArrayList<>();
            // Item 0 starts selected; for three categories the flags start as [true, false,
            // false].
            for (int i = 0; i < data.size(); i++) {
                if (i == 0) {
                    selectedFlags.add(true);
                } else {
                    selectedFlags.add(false);
                }
            }
        }

        @Override
        protected void bindItem(ViewHolder holder, final SecondaryClassificationTutorialBean classify, int position) {
            RoundedImageView imageView = holder.getView(R.id.iv_course_home);
            final TextView textView = holder.getView(R.id.tv_course_home);

            String imageUrl = ImageUrlBuilder.build(classify.pic);
            ImageLoader.getInstance().loadImage(imageView, imageUrl);
            textView.setText(classify.classifyname);

            // The tag is reset on every bind, so the click listener reads the position this holder
            // shows now, not the one it was created for.
            textView.setTag(position);

            if (selectedFlags.size() > 0) {
                if (selectedFlags.get(position)) {
                    textView.setTextColor(ContextCompat.getColor(adapterContext, R.color.red_e84064));
                } else {
                    textView.setTextColor(ContextCompat.getColor(adapterContext, R.color.black_646464));
                }
            }

            holder.getView(R.id.ll_course_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) textView.getTag();
                    // Clearing every flag before setting the clicked one keeps a single highlight.
                    // Clicking index 2 of three gives [false, false, true], and
                    // notifyDataSetChanged rebinds each row with its new color.
                    for (int i = 0; i < selectedFlags.size(); i++) {
                        selectedFlags.set(i, false);
                    }
                    selectedFlags.set(position, true);
                    secondaryAdapter.notifyDataSetChanged();

                    List<ThirdlyClassificationTutorialBean> thirdly = classify.child;
                    // Choosing a category with no children clears the list of the previous
                    // category's courses.
                    if (thirdly != null && thirdly.size() > 0) {
                        thirdlyAdapter.setData(thirdly);
                    } else {
                        thirdlyAdapter.setData(new ArrayList<ThirdlyClassificationTutorialBean>());
                    }
                }
            });
        }
    }

    private class ThirdlyAdapter extends BaseRecyclerAdapter<ThirdlyClassificationTutorialBean> {

        /**
         * The height applied to each course image. ScreenUtils.heightForWidth derives it from the
         * screen width less 12dp on each side; if dpToPx gives 36px, a 1080px screen passes 1008.
         */
        private int itemWidth;

        public ThirdlyAdapter(Context context) {
            super(context, R.layout.item_course_home_rv);
            int paddingLeft = IntUtils.dpToPx(context, 12);
            itemWidth = ScreenUtils.heightForWidth(context.getResources().getDisplayMetrics().widthPixels - paddingLeft - paddingLeft);
        }

        @Override
        protected void bindItem(ViewHolder holder, final ThirdlyClassificationTutorialBean classify, int position) {
            RoundedImageView imageView = holder.getView(R.id.iv_course_home_avatar);
            TextView title = holder.getView(R.id.tv_course_home_title);
            TextView cycle = holder.getView(R.id.tv_course_home_training_cycle);
            TextView participants = holder.getView(R.id.tv_course_home_participants);
            RatingBar ratingBar = holder.getView(R.id.rb_course_home);

            // Recycled rows keep the height set on an earlier bind, so it is written only when it
            // differs.
            if (imageView.getLayoutParams().height != itemWidth) {
                imageView.getLayoutParams().height = itemWidth;
            }

            if (classify != null) {
                String imageUrl = ImageUrlBuilder.build(classify.pic);
                ImageLoader.getInstance().loadImage(imageView, imageUrl);
                title.setText(classify.classifyname);
                // context here is the activity's field, which initViews set to the activity
                // itself.
                cycle.setText(context.getString(R.string.course_training_cycle, classify.zhouqi));
                participants.setText(context.getString(R.string.course_participate_in_training_number, classify.learnnum));
                // nandu must hold a float string, since Float.valueOf throws on anything else.
                ratingBar.setRating(Float.valueOf(classify.nandu));

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // CourseHomeActivity.this.title is written out because the local TextView
                        // named title hides the activity field.
                        CourseDetailActivity.start(context, CourseHomeActivity.this.title, classify);
                    }
                });
            }
        }
    }

}
