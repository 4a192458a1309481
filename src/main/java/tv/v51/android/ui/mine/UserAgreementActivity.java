/*
 * Fetches one post from ZimeitiApi by a fixed id and shows the joined text of its sections. The
 * loading state is shown until the reply arrives, and a failure shows the error state.
 */
package tv.v51.android.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.api.ApiCallback;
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
 * 用户协议
 */
public class UserAgreementActivity extends BaseActivity {

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private CommonLayout layout;
    private TextView contentView;

    private ApiCallback<List<PostBean>> contentRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.user_agreement);

        layout = ViewFinder.find(this, R.id.common_layout);
        contentView = ViewFinder.find(this, R.id.tv_content);

        loadContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    private void loadContent() {
        layout.showLoading();

        contentRequest = new ApiCallback<List<PostBean>>() {
            @Override
            public void onSuccess(List<PostBean> posts) {
                // Only the first post is used. Its sections of type "text" are joined with no
                // separator, and other sections are skipped. The content state is shown even when
                // no post came back, leaving the text empty.
                if (posts != null && !posts.isEmpty() && posts.get(0) != null) {
                    String content = "";
                    for (SectionBean section : posts.get(0).content2) {
                        if ("text".equals(section.type)) {
                            content += section.text;
                        }
                    }
                    contentView.setText(content);
                }

                layout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                layout.showError();
            }
        };

        String token = UserSession.getInstance().getToken(this);
        // The post id is passed as a constant string, so every open shows the same post.
        ZimeitiApi.request("zimeitdetail", contentRequest, token, "699");
    }
}
