/*
 * Shows category labels for browsing. Two category lists are fetched at the same time and put into
 * the first two label views once both have arrived, while the shared layout shows loading, then
 * content or an error. Both callbacks update the same counters and call the same fill and error
 * checks, so the responses may return in either order. Tapping a label looks up that position in
 * the list behind the label view and opens the post list for that category.
 */
package tv.v51.android.ui.find.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torrorio.android.R;

import java.util.ArrayList;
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
import unnamed.ViewFinder;

/**
 * 搜索所有标签
 */
public class AllLabelActivity extends BaseActivity {

    private CommonLayout commonLayout;
    private LabelView label1;
    private LabelView label2;
    private LabelView label3;
    private LabelView label4;
    private LabelView label5;
    /**
     * These lists back the label views by index: a tap position is read from the matching list, so
     * each list must be the one given to that view's setLabels.
     */
    private List<CateBean> cates1;
    private List<CateBean> cates2;
    private List<CateBean> cates3;
    private List<CateBean> cates4;
    private List<CateBean> cates5;
    /** 已加载成功的分类请求数 */
    private int loadedCount;
    /** 加载失败的分类请求数 */
    private int failedCount;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * 打开全部标签界面
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AllLabelActivity.class);
        // CLEAR_TOP reuses an existing instance in the task and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A non-Activity context, such as an application context, has no task to join, so NEW_TASK
        // is needed for startActivity to succeed.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_select_label;
    }

    private void initView() {
        presenter.showBackTitleRes(R.string.search_all_label);

        // 隐藏已选标签区
        ViewFinder.find(this, R.id.rl_selected_labels).setVisibility(View.GONE);
        commonLayout = ViewFinder.find(this, R.id.common_layout);
        {
            label1 = ViewFinder.find(this, R.id.label_1);
            label1.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
                @Override
                public void onLabelSelect(View view, int position) {
                    openLabelMedia(cates1.get(position));
                }
            });
        }
        {
            label2 = ViewFinder.find(this, R.id.label_2);
            label2.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
                @Override
                public void onLabelSelect(View view, int position) {
                    openLabelMedia(cates2.get(position));
                }
            });
        }
        {
            label3 = ViewFinder.find(this, R.id.label_3);
            label3.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
                @Override
                public void onLabelSelect(View view, int position) {
                    openLabelMedia(cates3.get(position));
                }
            });
        }
        {
            label4 = ViewFinder.find(this, R.id.label_4);
            label4.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
                @Override
                public void onLabelSelect(View view, int position) {
                    openLabelMedia(cates4.get(position));
                }
            });
        }
        {
            label5 = ViewFinder.find(this, R.id.label_5);
            label5.setOnLabelSelectListener(new LabelView.OnLabelSelectListener() {
                @Override
                public void onLabelSelect(View view, int position) {
                    openLabelMedia(cates5.get(position));
                }
            });
        }
        // Counters are reset before the two requests go out, so fillLabels waits for exactly these
        // two responses.
        loadedCount = 0;
        failedCount = 0;
        commonLayout.showLoading();
        // Both requests use the same endpoint name and differ only in their parameters. They run
        // at the same time and may complete in either order.
        CommonApi.request("cate2", cate1Callback, ActivityUtils.firstCateParams());
        CommonApi.request("cate2", cate2Callback, ActivityUtils.secondCateParams());
    }

    private ApiCallback<List<CateBean>> cate1Callback = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> cates) {
            // A null result is stored as an empty list, so setLabels never receives null.
            if (cates == null) {
                cates = new ArrayList<>();
            }
            cates1 = cates;
            loadedCount++;
            fillLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            showLoadError();
        }
    };

    private ApiCallback<List<CateBean>> cate2Callback = new ApiCallback<List<CateBean>>() {
        @Override
        public void onSuccess(List<CateBean> cates) {
            if (cates == null) {
                cates = new ArrayList<>();
            }
            cates2 = cates;
            loadedCount++;
            fillLabels();
        }

        @Override
        public void onFailure(ApiError error) {
            failedCount++;
            showLoadError();
        }
    };

    private void fillLabels() {
        // Runs after each success. After the first response loadedCount is 1 and nothing is drawn;
        // the second success makes it 2, and both lists are shown together.
        if (loadedCount >= 2) {
            label1.setLabels(cates1);
            label2.setLabels(cates2);
            commonLayout.showContent();
        }
    }

    private void showLoadError() {
        // A single failure switches to the error view. Since loadedCount then cannot reach 2, a
        // later success from the other request does not replace the error with content.
        if (failedCount > 0) {
            commonLayout.showError();
        }
    }

    private void openLabelMedia(CateBean label) {
        // A null name or id is passed on as an empty string, so the next screen always receives
        // non-null extras.
        LabelMediaListActivity.start(this, (label.classifyname == null ? "" : label.classifyname), (label.cateid == null ? "" : label.cateid));
    }
}
