/*
 * A form that submits an application with a title and a description. Both fields must be
 * non-empty, and then the submit button sends them with the session user id through WendaApi
 * "authentic". On success the screen shows a toast, returns RESULT_OK to the caller and closes, so
 * a caller that used launchForResult can reload its own state. Failures are left to
 * BaseApiCallback's default handling.
 */
package tv.v51.android.ui.mine.wenda;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ApiError;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class ApplyForWendaActivity extends BaseActivity implements View.OnClickListener {

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();
    private EditText titleEdit;
    private EditText descriptionEdit;
    private TextView submitButton;
    /**
     * A new callback is built on each valid submit and holds the success handling that ends this
     * screen.
     */
    private ApiCallback<Void> applyCallback;

    /**
     * The caller receives requestCode in onActivityResult, with RESULT_OK only after the submit
     * request succeeds.
     */
    public static void launchForResult(Activity from, int requestCode) {
        Intent starter = new Intent(from, ApplyForWendaActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(from instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_applyfor_wenda;
    }

    private void initViews() {
        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setTitleRes(R.string.mine_wenda_apply);
        titleBar.setToolbarBackgroundColor(Color.WHITE);
        titleEdit = ViewFinder.findView(this, R.id.et_touxian);
        descriptionEdit = ViewFinder.findView(this, R.id.et_description);
        submitButton = ViewFinder.findView(this, R.id.ok);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
            {
                // The fields are checked in order and only the first empty one is reported. The
                // text is not trimmed, so input made only of spaces passes the check.
                if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                    ToastUtils.show(this, R.string.warm_touxian);
                    return;
                }
                if (TextUtils.isEmpty(descriptionEdit.getText().toString())) {
                    ToastUtils.show(this, R.string.warm_description);
                    return;
                }
                applyCallback = new BaseApiCallback<Void>(this, R.string.common_loading) {
                    @Override
                    public void onSuccess(Void data) {
                        // The super calls run BaseApiCallback's shared handling before this screen
                        // adds its own steps.
                        super.onSuccess(data);
                        ToastUtils.show(ApplyForWendaActivity.this, R.string.warm_apply_ok);
                        // setResult must come before finish so that the caller's onActivityResult
                        // sees RESULT_OK.
                        ApplyForWendaActivity.this.setResult(Activity.RESULT_OK);
                        ApplyForWendaActivity.this.finish();
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        super.onFailure(error);
                    }
                };
                String userId = UserSession.getInstance().getUserId(this);
                // Both texts are read again at send time, so the request carries what was on
                // screen when the user tapped submit.
                WendaApi.request("authentic", applyCallback, userId, titleEdit.getText().toString(), descriptionEdit.getText().toString());
            }
            break;
        }
    }
}
