/*
 * Shows the invitation rules as an image, fetched with the session token from the zimeitdetail
 * endpoint of ZimeitiApi using the fixed post id "3565". The first returned post's image sections
 * are loaded at fit-width into one ImageView. There is no loading or error state, so a failed or
 * empty reply leaves the image blank.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 邀请规则页面
 */
public class InviteRulesActivity extends BaseActivity {

    @InjectView
    private ToolbarPage titleBarPresenter = new ToolbarPage();
    private ImageView contentImage;
    private ApiCallback<List<PostBean>> contentCallback;

    public static void start(Context context) {
        Intent intent = new Intent(context, InviteRulesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) { //如果不是Activity启动需要配置以下
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarPresenter.showBackTitleRes(R.string.mine_invite_rule);
        contentImage = ViewFinder.findView(this, R.id.img_content);

        loadContent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_rules;
    }

    /**
     * 加载页面内容
     */
    private void loadContent() {
        // Only successful replies with at least one non-null post change the screen.
        contentCallback = new ApiCallback<List<PostBean>>() {
            @Override
            public void onSuccess(List<PostBean> responseData) {
                if (responseData != null && !responseData.isEmpty() && responseData.get(0) != null) {
                    // Every image section is loaded into the same ImageView in turn, so the view
                    // shows one picture even when the post has several; sections of other types
                    // are skipped.
                    for (SectionBean bean : responseData.get(0).content2) {
                        if ("image".equals(bean.type)) {
                            // The image is scaled to the view's width.
                            ImageLoader.getInstance().loadFitWidthImage(contentImage,
                                    ImageUrlBuilder.buildUrl(bean.url));
                        }
                    }
                }
            }

            @Override
            public void onFailure(ApiError apiError) {
            }
        };
        String token = UserSession.getInstance().getToken(this);
        ZimeitiApi.request("zimeitdetail", contentCallback, token, "3565");
    }
}
