/*
 * Lets the user pick two pictures, an ID card photo and a license photo, preview them, and upload
 * both in one multipart request. Each select button opens SelectPicActivity with its own request
 * code. onActivityResult checks the picked file's size and suffix, stores its path and loads the
 * preview. Submit requires both paths, reads the session token, shows a progress dialog and sends
 * the request. The shared progressDialog field is dismissed on success, on failure, or when the
 * activity is destroyed.
 */
package tv.v51.android.ui.mine.shopauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.torrorio.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.ApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.UploadFileBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.comment.SelectPicActivity;

import unnamed.ApiError;
import unnamed.MultipartUtils;
import unnamed.ImageLoader;
import unnamed.UserSession;
import unnamed.FileUtils;
import unnamed.DialogUtils;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class AuthOfflineShopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell which picture slot a picked file fills.
     */
    private static final int ID_CARD_REQUEST_CODE = 11;
    private static final int LICENSE_REQUEST_CODE = 12;

    /**
     * Local paths of accepted pictures. Each stays null until a picked file passes the checks in
     * onActivityResult, and submit refuses to send while either is empty.
     */
    private String idCardPath;
    private String licensePath;
    private String token;

    private static final String titleExtra = "title";
    private static final String httpPrefix = "http://";

    /**
     * Shared by submit, the request callbacks and onDestroy so that each can dismiss the same
     * dialog.
     */
    private ProgressDialog progressDialog;
    
    private ApiCallback<UploadFileBean> idCardUploadCallback;
    private ApiCallback<UploadFileBean> licenseUploadCallback;
    private ApiCallback<Void> submitCallback;
    private ImageView idCardImage;
    private ImageView licenseImage;

    @InjectView private ToolbarPage presenter = new ToolbarPage();

    /**
     * Opens this screen with the toolbar title to show. CLEAR_TOP brings an existing instance
     * forward instead of stacking another. NEW_TASK is added when the starter is not an Activity,
     * such as an application context, because starting from those needs a task.
     */
    public static void start(Context starter, String title) {
        Intent intent = new Intent(starter, AuthOfflineShopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(starter instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(titleExtra, title);
        starter.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String title = intent.getStringExtra(titleExtra);
        presenter.showBackTitle(title);
        
        ViewFinder.find(this, R.id.btn_shop_auth_offline_idcard_select_picture).setOnClickListener(this);
        ViewFinder.find(this, R.id.btn_shop_auth_offline_license_select_picture).setOnClickListener(this);
        ViewFinder.find(this, R.id.btn_shop_auth_offline_submit).setOnClickListener(this);
        idCardImage = ViewFinder.find(this, R.id.iv_auth_realname_idcard_phone);
        licenseImage = ViewFinder.find(this, R.id.iv_auth_offline_license_phone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_auth_offline_shop;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            List<String> list = data.getStringArrayListExtra("list");
            String pickedPath = list.get(0);

            if (FileUtils.isOverSize(pickedPath)) {
                ToastUtils.showToast(AuthOfflineShopActivity.this, R.string.common_picture_less_than_5m_hint);
                return;
            }

            if (!FileUtils.hasPictureSuffix(pickedPath)) {
                ToastUtils.showToast(AuthOfflineShopActivity.this, R.string.common_picture_suffix_hint);
                return;
            }

            // Any request code other than ID_CARD_REQUEST_CODE fills the license slot.
            if (requestCode == ID_CARD_REQUEST_CODE) {
                idCardPath = pickedPath;
                ImageLoader.getInstance().loadImage(idCardImage, idCardPath);
            } else {
                licensePath = pickedPath;
                ImageLoader.getInstance().loadImage(licenseImage, licensePath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shop_auth_offline_idcard_select_picture:
                // The request code routes the picker's result back to the ID card slot in
                // onActivityResult.
                SelectPicActivity.startForActivity(this, ID_CARD_REQUEST_CODE, 1, new ArrayList<String>());
                break ;
            case R.id.btn_shop_auth_offline_license_select_picture:
                SelectPicActivity.startForActivity(this, LICENSE_REQUEST_CODE, 1, new ArrayList<String>());
                break ;
            case R.id.btn_shop_auth_offline_submit:
                // && short-circuits, so only the first missing picture is reported: with neither
                // picked, the user sees only the ID card hint.
                if (checkIdCardPicked() && checkLicensePicked()) {
                    submit();
                }
                break ;
        }
    }

    private boolean checkIdCardPicked() {
        if (TextUtils.isEmpty(idCardPath)) {
            ToastUtils.showToast(AuthOfflineShopActivity.this, R.string.mine_shop_auth_select_idcard_picture_hint);
            return false;
        }
        return true;
    }
    
    private boolean checkLicensePicked() {
        if (TextUtils.isEmpty(licensePath)) {
            ToastUtils.showToast(AuthOfflineShopActivity.this, R.string.mine_shop_auth_select_license_picture_hint);
            return false;
        }
        return true;
    }

    private void submit() {
        // The token is read at submit time, so the request uses the session as it is when the
        // button is pressed.
        token = UserSession.getInstance().getToken(AuthOfflineShopActivity.this);

        // The returned dialog is kept in the field so the callbacks and onDestroy can dismiss it.
        progressDialog = DialogUtils.showProgress(AuthOfflineShopActivity.this, progressDialog, R.string.common_loading);
        uploadForm();
    }
    
    /**
     * Prefers the server's message; a null message falls back to the generic submit-failed text.
     */
    private void showError(String msg) {
        if (msg != null) {
            ToastUtils.showToast(this, msg);
        } else {
            ToastUtils.showToast(AuthOfflineShopActivity.this, R.string.common_submit_failed_toast);
        }
    }
    
    private void uploadForm() {
        // A new callback is made for each submission. Success dismisses the dialog, shows a toast
        // and closes the screen. Failure dismisses the dialog and shows the error while keeping
        // the picked pictures, so the user can submit again.
        submitCallback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                DialogUtils.dismissProgress(progressDialog);
                ToastUtils.showToast(AuthOfflineShopActivity.this, R.string.mine_shop_auth_submit_success);
                finish();
            }

            @Override
            public void onFailure(ApiError apiError) {
                DialogUtils.dismissProgress(progressDialog);
                showError(apiError.message);
            }
        };
        
        // Both pictures go as file parts built from the stored paths, which the two pick checks
        // guaranteed are non-empty.
        UserApi.request("shitirenzheng", submitCallback, token,
                MultipartUtils.createFilePart("farenshenfenzheng", new File(idCardPath)),
                MultipartUtils.createFilePart("farenyingyezhizhao", new File(licensePath)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing if the activity ends while a request is in
        // flight.
        DialogUtils.dismissProgress(progressDialog);
    }
}
