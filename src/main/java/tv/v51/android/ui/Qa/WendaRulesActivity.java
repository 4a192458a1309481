/*
 * Screen that shows the Q&A rules text loaded from the server. onCreate sets the title, finds the
 * views and calls loadRules. loadRules shows loading, requests a fixed detail entry with the
 * user's token, joins the text sections of the first returned post into one TextView, and shows
 * content on success or the error view on failure.
 */
package tv.v51.android.ui.Qa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class WendaRulesActivity extends BaseActivity {

    private ApiCallback<List<PostBean>> rulesCallback;
    private TextView contentText;
    private CommonLayout commonLayout;

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    /**
     * CLEAR_TOP brings an existing instance of this screen to the top instead of stacking another;
     * NEW_TASK is added only for non-Activity contexts.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WendaRulesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitleRes(R.string.wenda_rules);
        commonLayout = ViewFinder.find(this, R.id.common_layout);
        contentText = ViewFinder.find(this, R.id.tv_content);
        loadRules();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_integral_rules;
    }

    private void loadRules() {
        commonLayout.showLoading();
        rulesCallback = new ApiCallback<List<PostBean>>() {
            @Override
            public void onSuccess(List<PostBean> postBeen) {
                // A null or empty result leaves the text view unchanged, but content is still
                // shown.
                if(postBeen!=null&&!postBeen.isEmpty()) {
                    if(postBeen.get(0)!=null) {
                        String text = "";
                        // Only text sections are joined, in their list order and with no
                        // separator; sections of other types are skipped.
                        for (SectionBean section : postBeen.get(0).content2) {
                            if ("text".equals(section.type)) {
                                text += section.text;
                            }
                        }
                        contentText.setText(text);
                    }

                }
                commonLayout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                // A failed request switches to the error view and never touches the text.
                commonLayout.showError();
            }
        };
        String token=UserSession.getInstance().getToken(this);
        // The request goes out with the session token and a fixed entry id, and its result arrives
        // through rulesCallback.
        ZimeitiApi.request("zimeitdetail", rulesCallback, token, "2255");

    }
}
