/*
 * Lets the user pick up to three category labels for a post from seven label groups and returns
 * the pick to the caller. onCreate wires seven LabelView groups and three selected-label slots,
 * then fires seven "cate2" requests. Each callback stores one list and bumps a counter, and
 * bindLabels fills the groups only when all seven have succeeded, preselecting ids passed in the
 * launch intent. The selection lives in two parallel lists, selectedLabels and selectedViews,
 * which addSelected and the two remove methods keep index-aligned, and refreshSelected redraws the
 * slots from them. The finish button writes selectedLabels back into the launch intent as the
 * result.
 */
package tv.v51.android.ui.post.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import tv.v51.android.api.CommonApi;
import tv.v51.android.api.ApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CateBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.LabelView;

import unnamed.ApiError;
import unnamed.ActivityUtils;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class PostSelectLabelActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_SELECT_LABELS = "select_labels";
    /**
     * Caps the selection; it also sizes the slot arrays and the number of slot id lookups done in
     * onCreate.
     */
    private static final int MAX_SELECTED = 3;
    /**
     * Passed to onLabelClick so it knows which cates list a click's position indexes: 11 to 17 map
     * to cates1 to cates7.
     */
    private static final int LABEL_TYPE_1 = 11;
    private static final int LABEL_TYPE_2 = 12;
    private static final int LABEL_TYPE_3 = 13;
    private static final int LABEL_TYPE_4 = 14;
    private static final int LABEL_TYPE_5 = 15;
    private static final int LABEL_TYPE_6 = 16;
    private static final int LABEL_TYPE_7 = 17;

    @InjectView
    private ToolbarPage toolbarPage = new ToolbarPage();
    private CommonLayout commonLayout;
    private LabelView labelView1;
    private LabelView labelView2;
    private LabelView labelView3;
    private LabelView labelView4;
    private LabelView labelView5;
    private LabelView labelView6;
    private LabelView labelView7;
    private TextView promptView;
    /**
     * Slot i shows selectedLabels.get(i), and its delete icon carries i as its tag.
     */
    private TextView[] selectedTexts = new TextView[MAX_SELECTED];
    private ImageView[] selectedDeletes = new ImageView[MAX_SELECTED];

    /**
     * Parallel to selectedViews: entry i is the label shown by view i, so every add or remove must
     * touch both lists at the same index.
     */
    private ArrayList<CateBean> selectedLabels = new ArrayList<>(MAX_SELECTED);
    private ArrayList<View> selectedViews = new ArrayList<>(MAX_SELECTED);
    /**
     * Filled by callback1 to callback7 and null until that request succeeds, so onLabelClick and
     * bindLabels rely on all seven having loaded.
     */
    private List<CateBean> cates1;
    private List<CateBean> cates2;
    private List<CateBean> cates3;
    private List<CateBean> cates4;
    private List<CateBean> cates5;
    private List<CateBean> cates6;
    private List<CateBean> cates7;

    /**
     * Passes the current selection in so bindLabels can mark those labels again; the edited list
     * comes back under the same extra.
     */
    public static void start(Activity activity, int requestCode, ArrayList<CateBean> selectedLabels) {
        Intent intent = new Intent(activity, PostSelectLabelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra(EXTRA_SELECT_LABELS, selectedLabels);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarPage.showBackTitleRes(R.string.create_post_select_label_title);
        toolbarPage.setLeftTextRes(R.string.common_cancel);
        toolbarPage.setRightTextRes(R.string.common_finish);
        toolbarPage.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty pick is refused with a hint, so a RESULT_OK result carries at least one
                // label.
                if (selectedLabels.isEmpty()) {
                    ToastUtils.show(PostSelectLabelActivity.this, R.string.create_post_select_label_hint);
                } else {
                    // Reuses the launch intent and replaces its selection extra with the edited
                    // list.
                    Intent intent = getIntent();
                    intent.putParcelableArrayListExtra(EXTRA_SELECT_LABELS, selectedLabels);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        promptView = ViewFinder.find(this, R.id.tv_post_select_label_prompt);
        // Looks up the slot views by built names, e.g. i = 0 gives tv_label_selected1 and
        // iv_label_delete_selected1; the tag i lets onClick find the slot's index.
        for (int i = 0; i < selectedDeletes.length; i++) {
            int resId = getResources().getIdentifier("tv_label_selected" + (i + 1), "id", getPackageName());
            selectedTexts[i] = ViewFinder.find(this, resId);

            resId = getResources().getIdentifier("iv_label_delete_selected" + (i + 1), "id", getPackageName());
            selectedDeletes[i] = ViewFinder.find(this, resId);
            selectedDeletes[i].setTag(i);
            selectedDeletes[i].setOnClickListener(this);
        }


        commonLayout = ViewFinder.find(this, R.id.common_layout);

        labelView1 = ViewFinder.find(this, R.id.label_1);
        labelView1.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
            @Override
            public void onLabelSelect(View view, int position) {
                onLabelClick(view, position, LABEL_TYPE_1);
            }
        });
        labelView2 = ViewFinder.find(this, R.id.label_2);
        labelView2.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
            @Override
            public void onLabelSelect(View view, int position) {
                onLabelClick(view, position, LABEL_TYPE_2);
            }
        });
        labelView3 = ViewFinder.find(this, R.id.label_3);
        labelView3.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
            @Override
            public void onLabelSelect(View view, int position) {
                onLabelClick(view, position, LABEL_TYPE_3);
            }
        });
        labelView4 = ViewFinder.find(this, R.id.label_4);
        labelView4.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
            @Override
            public void onLabelSelect(View view, int position) {
                onLabelClick(view, position, LABEL_TYPE_4);
            }
        });
        labelView5 = ViewFinder.find(this, R.id.label_5);
        labelView5.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
            @Override
            public void onLabelSelect(View view, int position) {
                onLabelClick(view, position, LABEL_TYPE_5);
            }
        });
        labelView6= ViewFinder.find(this, R.id.label_6);
        labelView6.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
            @Override
            public void onLabelSelect(View view, int position) {
                onLabelClick(view, position, LABEL_TYPE_6);
            }
        });
        labelView7 = ViewFinder.find(this, R.id.label_7);
        labelView7.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
            @Override
            public void onLabelSelect(View view, int position) {
                onLabelClick(view, position, LABEL_TYPE_7);
            }
        });

        // Counters are reset before the seven requests start; each callback moves one of them, and
        // the loading view stays until tryBindLabels or onLoadFailed switches it.
        loadedCount = 0;
        failedCount = 0;
        commonLayout.showLoading();
        CommonApi.request("cate2", callback1, ActivityUtils.firstCateParams());
        CommonApi.request("cate2", callback2, ActivityUtils.secondCateParams());
        CommonApi.request("cate2", callback3, ActivityUtils.thirdCateParams());
        CommonApi.request("cate2", callback4, ActivityUtils.fourthCateParams());
        CommonApi.request("cate2", callback5, ActivityUtils.fifthCateParams());
        CommonApi.request("cate2", callback6, ActivityUtils.sixthCateParams());
        CommonApi.request("cate2", callback7, ActivityUtils.seventhCateParams());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_select_label;
    }

    /**
     * The seven callbacks handle one group each in the same way: a null body counts as an empty
     * list, so the group still counts as loaded and bindLabels never gets null, while a failure
     * goes to the shared error path.
     */
    private ApiCallback<List<CateBean>> callback1 = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> beans) {
            if (beans == null) {
                beans = new ArrayList<>();
            }
            cates1 = beans;
            loadedCount++;
            tryBindLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            onLoadFailed();
        }
    };
    private ApiCallback<List<CateBean>> callback2 = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> beans) {
            if (beans == null) {
                beans = new ArrayList<>();
            }
            cates2 = beans;
            loadedCount++;
            tryBindLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            onLoadFailed();
        }
    };
    private ApiCallback<List<CateBean>> callback3 = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> beans) {
            if (beans == null) {
                beans = new ArrayList<>();
            }
            cates3 = beans;
            loadedCount++;
            tryBindLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            onLoadFailed();
        }
    };

    private ApiCallback<List<CateBean>> callback4 = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> beans) {
            if (beans == null) {
                beans = new ArrayList<>();
            }
            cates4 = beans;
            loadedCount++;
            tryBindLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            onLoadFailed();
        }
    };

    private ApiCallback<List<CateBean>> callback5 = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> beans) {
            if (beans == null) {
                beans = new ArrayList<>();
            }
            cates5 = beans;
            loadedCount++;
            tryBindLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            onLoadFailed();
        }
    };
    private ApiCallback<List<CateBean>> callback6 = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> beans) {
            if (beans == null) {
                beans = new ArrayList<>();
            }
            cates6 = beans;
            loadedCount++;
            tryBindLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            onLoadFailed();
        }
    };

    private ApiCallback<List<CateBean>> callback7 = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> beans) {
            if (beans == null) {
                beans = new ArrayList<>();
            }
            cates7 = beans;
            loadedCount++;
            tryBindLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            onLoadFailed();
        }
    };

    /**
     * Number of groups loaded and failed; seven loads means every cates list is set.
     */
    private int loadedCount;
    private int failedCount;

    /**
     * Content is shown only once loadedCount reaches 7; if any request fails the count stops
     * short, so the error view set by onLoadFailed is not replaced.
     */
    private void tryBindLabels() {
        if (loadedCount >= 7) {
            bindLabels();
            commonLayout.showContent();
        }
    }

    /**
     * The first failure shows the error view, and each later failure shows it again.
     */
    private void onLoadFailed() {
        if (failedCount > 0) {
            commonLayout.showError();
        }
    }

    /**
     * Runs once all seven lists are loaded. With a preselection it marks matching labels by id and
     * rebuilds the parallel lists from what each group reports as selected, in group order 1 to 7;
     * without one it just fills the groups and leaves the current selection untouched.
     */
    private void bindLabels() {
        // This local shadows the field, hence this.selectedLabels below.
        ArrayList<CateBean> selectedLabels = getIntent().getParcelableArrayListExtra(EXTRA_SELECT_LABELS);
        if (selectedLabels != null) {
            // Matching is by id only, so a passed label counts as selected wherever a loaded label
            // has the same id.
            HashSet<String> selectedIds = new HashSet<>();
            for (CateBean label : selectedLabels) {
                selectedIds.add(label.id);
            }

            labelView1.setLabels(cates1, selectedIds);
            labelView2.setLabels(cates2, selectedIds);
            labelView3.setLabels(cates3, selectedIds);
            labelView4.setLabels(cates4, selectedIds);
            labelView5.setLabels(cates5, selectedIds);
            labelView6.setLabels(cates6, selectedIds);
            labelView7.setLabels(cates7, selectedIds);

            // Cleared first so the rebuilt lists hold only what the groups now mark as selected; a
            // group returning null views adds nothing.
            selectedViews.clear();
            this.selectedLabels.clear();
            ArrayList<View> selectedViews1 = labelView1.getSelectedViews();
            if (selectedViews1 != null) {
                selectedViews.addAll(selectedViews1);
                this.selectedLabels.addAll(labelView1.getSelectedLabels());
            }

            ArrayList<View> selectedViews2 = labelView2.getSelectedViews();
            if (selectedViews2 != null) {
                selectedViews.addAll(selectedViews2);
                this.selectedLabels.addAll(labelView2.getSelectedLabels());
            }

            // Same gathering as for the first two groups, applied to groups three to seven.
            for (LabelView labelView : new LabelView[]{labelView3, labelView4, labelView5, labelView6, labelView7}) {
                ArrayList<View> views = labelView.getSelectedViews();
                if (views != null) {
                    selectedViews.addAll(views);
                    this.selectedLabels.addAll(labelView.getSelectedLabels());
                }
            }

            refreshSelected();
        } else {
            labelView1.setLabels(cates1);
            labelView2.setLabels(cates2);
            labelView3.setLabels(cates3);
            labelView4.setLabels(cates4);
            labelView5.setLabels(cates5);
            labelView6.setLabels(cates6);
            labelView7.setLabels(cates7);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the slot index set in onCreate and refreshSelected; the size check ignores a
        // tap on a slot that holds no label.
        int position = (int) view.getTag();
        if (position < selectedViews.size()) {
            removeSelected(selectedViews.get(position), position);
        }
    }

    /**
     * Unmarks the label view and drops index position from both lists; refreshSelected then shifts
     * the rest down, e.g. removing slot 0 of three moves slots 1 and 2 to 0 and 1.
     */
    private void removeSelected(View view, int position) {
        view.setSelected(false);
        selectedLabels.remove(position);
        selectedViews.remove(position);

        refreshSelected();
    }

    /**
     * Used when a selected label view is tapped again: its index is found with indexOf, and a view
     * not in the list is only unmarked before the redraw.
     */
    private void removeSelectedView(View view) {
        view.setSelected(false);
        int position = selectedViews.indexOf(view);
        if (position > -1) {
            selectedLabels.remove(position);
            selectedViews.remove(position);
        }

        refreshSelected();
    }

    /**
     * A null label is ignored. With three labels already picked a fourth is refused with a hint (3
     * + 1 = 4 > 3), and a label already in the list, by CateBean's equals, is not added twice.
     */
    private void addSelected(View view, CateBean label) {
        if (label != null) {
            if (selectedLabels.size() + 1 > MAX_SELECTED) {
                ToastUtils.showLimitHint(this);
            } else if (!selectedLabels.contains(label)) {
                selectedLabels.add(label);
                selectedViews.add(view);
                view.setSelected(true);

                refreshSelected();
            }
        }
    }

    /**
     * Toggles on the view's state: an unselected view adds the label at position in the list
     * chosen by type, and a selected view is removed. A type matching none of the seven leaves
     * label null, which addSelected ignores.
     */
    private void onLabelClick(View view, int position, int type) {
        boolean selected = !view.isSelected();
        if (selected) {
            CateBean label = null;
            if (type == LABEL_TYPE_1) {
                label = cates1.get(position);
            } else if (type == LABEL_TYPE_2) {
                label = cates2.get(position);
            } else if (type == LABEL_TYPE_3) {
                label = cates3.get(position);
            } else if (type == LABEL_TYPE_4) {
                label = cates4.get(position);
            } else if (type == LABEL_TYPE_5) {
                label = cates5.get(position);
            } else if (type == LABEL_TYPE_6) {
                label = cates6.get(position);
            } else if (type == LABEL_TYPE_7) {
                label = cates7.get(position);
            }
            addSelected(view, label);
        } else {
            removeSelectedView(view);
        }
    }

    /**
     * Redraws from selectedLabels: the prompt shows only when nothing is picked, slots below size
     * show a name and delete icon, and the rest are hidden.
     */
    private void refreshSelected() {
        int size = selectedLabels.size();
        if (size > 0) {
            promptView.setVisibility(View.GONE);
        } else {
            promptView.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < selectedDeletes.length; i++) {
            if (i < size) {
                CateBean label = selectedLabels.get(i);
                selectedTexts[i].setText(label.classifyname);
                // Re-tagging keeps each icon's tag equal to its slot after a removal shifts the
                // list.
                selectedDeletes[i].setTag(i);
                selectedTexts[i].setVisibility(View.VISIBLE);
                selectedDeletes[i].setVisibility(View.VISIBLE);
            } else {
                selectedTexts[i].setVisibility(View.GONE);
                selectedDeletes[i].setVisibility(View.GONE);
            }
        }
    }
}
