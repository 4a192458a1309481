/*
 * Shows the points rules as plain text, fetched with the session token from the zimeitdetail
 * endpoint of ZimeitiApi using the fixed post id "577". The loading state is shown until the reply
 * arrives. On success, the text sections of the first returned post are joined into one TextView;
 * on failure, the error state is shown.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 积分规则页面
 */
public class IntegralRulesActivity extends BaseActivity {

    @InjectView
    private ToolbarPage titleBarPresenter = new ToolbarPage();
    private CommonLayout commonLayout;
    private TextView contentView;
    private ApiCallback<List<PostBean>> requestCallback;

    public static void start(Context context) {
        Intent intent = new Intent(context, IntegralRulesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) { //如果不是Activity启动需要配置以下
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarPresenter.showBackTitleRes(R.string.mine_integral_rule2);
        commonLayout = ViewFinder.findView(this, R.id.common_layout);

        contentView = ViewFinder.findView(this, R.id.tv_content);

        loadContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral_rules;
    }

    /**
     * 加载页面内容
     */
    private void loadContent() {
        // Loading is shown first, and only the callback switches the layout to content or error.
        commonLayout.showLoading();
        requestCallback = new ApiCallback<List<PostBean>>() {
            @Override
            public void onSuccess(List<PostBean> responseData) {
                // A null or empty list, or a null first post, leaves the text empty but still
                // switches to the content state.
                if (responseData != null && !responseData.isEmpty() && responseData.get(0) != null) {
                    String content = "";
                    // Only sections of type "text" are used, joined with no separator. Example:
                    // sections text "A", an image, then text "B" give "AB".
                    for (SectionBean bean : responseData.get(0).content2) {
                        content = "text".equals(bean.type) ? content + bean.text : content;
                    }
                    contentView.setText(content);
                }
                commonLayout.showContent();
            }

            @Override
            public void onFailure(ApiError apiError) {
                commonLayout.showError();
            }
        };
        // The request is sent with the current session token.
        String token = UserSession.getInstance().getToken(this);
        ZimeitiApi.request("zimeitdetail", requestCallback, token, "577");
    }
}
