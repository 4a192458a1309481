/*
 * Lets the user submit a friend's invitation code. onCreate builds a single submitCallback from
 * BaseApiCallback, passing it a loading string resource. The click handler trims the input, shows
 * a toast for empty input, and otherwise sends the code with the session token to the yanok
 * endpoint of CommonApi. On success the field is cleared and a toast about earned points is shown;
 * a failure is handled only by the base callback.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ApiError;
import unnamed.StringUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 填写邀请码页面
 */
public class InvitationCodeActivity extends BaseActivity implements View.OnClickListener {

    @InjectView
    private ToolbarPage titleBarPresenter = new ToolbarPage();
    private EditText inviteCodeInput;
    private Button okButton;
    /**
     * Built once in onCreate and reused for every submission.
     */
    private BaseApiCallback<Void> submitCallback;

    public static void start(Context context) {
        Intent intent = new Intent(context, InvitationCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (!(context instanceof Activity)) { //如果不是Activity启动需要配置以下
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBarPresenter.setTitleRes(R.string.common_friend_invite_code);
        titleBarPresenter.setToolbarBackgroundColor(Color.WHITE);
        titleBarPresenter.setLeftIconRes(R.drawable.ic_back);

        inviteCodeInput = ViewFinder.findView(this, R.id.invite_code);
        okButton = ViewFinder.findView(this, R.id.btn_mine_invite_code_ok);
        // The activity is the click listener and dispatches on the view id in onClick.
        okButton.setOnClickListener(this);

        submitCallback = new BaseApiCallback<Void>(this, R.string.common_loading) {
            @Override
            public void onSuccess(Void responseData) {
                // The base callback runs first in both outcomes, so its handling of the loading
                // message comes before this page's own steps.
                super.onSuccess(responseData);
                inviteCodeInput.getText().clear(); // 清除已填写的邀请码

                ToastUtils.showMessage(InvitationCodeActivity.this,
                        InvitationCodeActivity.this.getString(R.string.invite_code_success_points));
            }

            @Override
            public void onFailure(ApiError apiError) {
                // This page adds nothing on failure; any error feedback comes from
                // BaseApiCallback.
                super.onFailure(apiError);
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invitation_code;
    }

    @Override
    public void onClick(View v) {
        // The only case handled is the OK button; clicks from any other view fall through and do
        // nothing.
        switch (v.getId()) {
            //  确定
            case R.id.btn_mine_invite_code_ok:
                // Trimming means that input made only of spaces, such as "   ", counts as empty
                // and is not sent.
                if (StringUtils.isEmpty(inviteCodeInput.getText().toString().trim())) {
                    ToastUtils.showMessage(this, getString(R.string.invite_code_error));
                    return;
                }
                String token = UserSession.getInstance().getToken(this);
                // The same trimmed text that passed the check is what gets sent.
                CommonApi.request("yanok", submitCallback, token,
                        inviteCodeInput.getText().toString().trim());
                break;
        }
    }
}
