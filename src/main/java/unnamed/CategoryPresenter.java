/*
 * Keeps the post's chosen labels (CateBean items) and shows their names in one row of the
 * create-post page. onCreate looks up the row and its text view and registers this object as the
 * row's click listener, so it must run before setVisibility or setCategories touch the views. The
 * list changes through two paths: setCategories from the page, or a result from the label picker
 * in onActivityResult. Both end in showCategories, which redraws the row.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;

import tv.v51.android.base.BaseActivity2;
import tv.v51.android.model.CateBean;
import tv.v51.android.ui.post.create.PostSelectLabelActivity;

/**
 * The labels (categories) of the post on the create-post page. Tapping the row opens
 * PostSelectLabelActivity with the current labels, and the labels it returns replace them.
 */
public class CategoryPresenter extends BaseActivity2 implements View.OnClickListener {
    /**
     * onActivityResult compares against this code, so only the label picker's answer replaces the
     * labels.
     */
    private static final int REQUEST_SELECT_LABELS = 44;

    private View categoryLayout;
    private TextView categoryText;
    /**
     * Stays null until set; getCategories returns this same list object.
     */
    private ArrayList<CateBean> categories;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryLayout = ViewFinder.find(activity, R.id.ll_create_post_label);
        categoryText = ViewFinder.find(activity, R.id.tv_create_post_label);
        categoryLayout.setOnClickListener(this);
    }

    public void setVisibility(int visibility) {
        categoryLayout.setVisibility(visibility);
    }

    public void setCategories(ArrayList<CateBean> categories) {
        this.categories = categories;
        showCategories();
    }

    public ArrayList<CateBean> getCategories() {
        return categories;
    }

    @Override
    public void onClick(View v) {
        // The current list goes to the picker even when it is still null.
        PostSelectLabelActivity.start(activity, REQUEST_SELECT_LABELS, categories);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or another request's result leaves the labels as they were.
        if (requestCode == REQUEST_SELECT_LABELS && resultCode == Activity.RESULT_OK) {
            categories = data.getParcelableArrayListExtra(PostSelectLabelActivity.EXTRA_SELECT_LABELS);
            showCategories();
        }
    }

    /**
     * The names are shown one after another; without labels the row asks for them.
     */
    private void showCategories() {
        if (categories == null || categories.isEmpty()) {
            categoryText.setText(R.string.common_please_select_label);
            return;
        }
        // A null or empty list shows the prompt string instead.
        StringBuilder names = new StringBuilder();
        for (CateBean category : categories) {
            // Each name gets a trailing space, so "Cat" and "Dog" build "Cat Dog "; trim then
            // drops the last space.
            names.append(category.classifyname).append(' ');
        }
        categoryText.setText(names.toString().trim());
    }
}
