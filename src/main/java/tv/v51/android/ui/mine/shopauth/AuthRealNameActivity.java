/*
 * Collects a name, an ID number and one ID card photo, then sends them with the session token in a
 * single "idCard" request. The photo is picked through SelectPicActivity, and onActivityResult
 * validates the file and shows a preview. The submit button runs three checks in order and calls
 * submit only when all pass. submit shows a progress dialog and starts the upload. The checks
 * themselves copy the name and number into fields, so uploadForm relies on them having run just
 * before.
 */
package tv.v51.android.ui.mine.shopauth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torrorio.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.ApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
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

public class AuthRealNameActivity extends BaseActivity implements View.OnClickListener {

    private static final int ID_CARD_REQUEST_CODE = 11;
    
    /**
     * Read only by checkName and checkIdNumber, which copy their text into name and idNumber.
     */
    private EditText nameEdit;
    private EditText numberEdit;
    
    /**
     * name and idNumber are refreshed on every submit click. photoPath is set only after a picked
     * file passes the size and suffix checks.
     */
    private String name;
    private String idNumber;
    private String photoPath;
    private String token;
    
    private static final String titleExtra = "title";
    private static final String httpPrefix = "http://";

    /**
     * Shared by submit, showError, the success callback and onDestroy so each can dismiss the same
     * dialog.
     */
    private ProgressDialog progressDialog;
    
    private ApiCallback<Void> submitCallback;
    private ImageView idCardImage;
    
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * CLEAR_TOP reuses an existing instance of this screen, and NEW_TASK is added when the starter
     * is not an Activity, which needs a task to start one.
     */
    public static void start(Context starter, String title) {
        Intent intent = new Intent(starter, AuthRealNameActivity.class);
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
        
        nameEdit = ViewFinder.find(this, R.id.et_shop_auth_realname_idcard_name);
        numberEdit = ViewFinder.find(this, R.id.et_shop_auth_realname_idcard_number);
        
        ViewFinder.find(this, R.id.btn_shop_auth_realname_select_picture).setOnClickListener(this);
        ViewFinder.find(this, R.id.btn_shop_auth_realname_submit).setOnClickListener(this);
        idCardImage = ViewFinder.find(this, R.id.iv_auth_realname_idcard_phone);
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_auth_realname;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored after the superclass has seen them.
        if (requestCode == ID_CARD_REQUEST_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // The first entry of the picker's "list" extra is taken as the picked file.
                List<String> list = data.getStringArrayListExtra("list");
                String pickedPath = list.get(0);

                // An oversized or non-picture file is rejected with a toast and leaves any earlier
                // photo unchanged.
                if (FileUtils.isOverSize(pickedPath)) {
                    ToastUtils.showToast(AuthRealNameActivity.this, R.string.common_picture_less_than_5m_hint);
                    return;
                }
                
                if (!FileUtils.hasPictureSuffix(pickedPath)) {
                    ToastUtils.showToast(AuthRealNameActivity.this, R.string.common_picture_suffix_hint);
                    return;
                }
                
                photoPath = pickedPath;
                ImageLoader.getInstance().loadImage(idCardImage, photoPath);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shop_auth_realname_select_picture:
                SelectPicActivity.startForActivity(this, ID_CARD_REQUEST_CODE, 1, new ArrayList<String>());
                break ;
            case R.id.btn_shop_auth_realname_submit:
                // The checks stop at the first failure, so the toast and focus refer to the first
                // empty field: with both name and number empty, only the name field gets focus.
                if (checkName() && checkIdNumber() && checkPhotoPicked()) {
                    submit();
                }
                break ;
        }
    }

    private boolean checkName() {
        // Storing the text here also prepares the value uploadForm sends. TextUtils.isEmpty only
        // tests for null or zero length, so text made only of spaces passes.
        name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameEdit.requestFocus();
            ToastUtils.showToast(AuthRealNameActivity.this, R.string.mine_shop_auth_realname_idcard_name_hint);
            return false;
        }
        return true;
    }
    private boolean checkIdNumber() {
        idNumber = numberEdit.getText().toString();
        if (TextUtils.isEmpty(idNumber)) {
            numberEdit.requestFocus();
            ToastUtils.showToast(AuthRealNameActivity.this, R.string.mine_shop_auth_realname_idcard_number_hint);
            return false;
        }
        return true;
    }
    private boolean checkPhotoPicked() {
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtils.showToast(AuthRealNameActivity.this, R.string.mine_shop_auth_select_picture_hint);
            return false;
        }
        return true;
    }

    private void submit() {
        // The token is read at submit time, so the request uses the current session.
        token = UserSession.getInstance().getToken(AuthRealNameActivity.this);
        
        progressDialog = DialogUtils.showProgress(AuthRealNameActivity.this, progressDialog, R.string.common_loading);
        uploadForm();
    }
    
    private void uploadForm() {
        // Success dismisses the dialog, shows a toast and closes the screen. Failures go to
        // showError, which dismisses the dialog itself.
        submitCallback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                DialogUtils.dismissProgress(progressDialog);
                ToastUtils.showToast(AuthRealNameActivity.this, R.string.mine_shop_auth_submit_success);
                finish();
            }

            @Override
            public void onFailure(ApiError apiError) {
                showError(apiError);
            }
        };
        
        // The name and number go as plain values alongside the token, and the photo goes as a file
        // part named "photo".
        UserApi.request("idCard", submitCallback, token, name, idNumber, MultipartUtils.createFilePart("photo", new File(photoPath)));
    }
    
    /**
     * The dialog is dismissed before the toast. The server's message is shown when present;
     * otherwise the generic submit-failed text is shown.
     */
    private void showError(ApiError apiError) {
        DialogUtils.dismissProgress(progressDialog);
        if (apiError.message != null) {
            ToastUtils.showToast(this, apiError.message);
        } else {
            ToastUtils.showToast(AuthRealNameActivity.this, R.string.common_submit_failed_toast);            
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing if the screen closes during a request.
        DialogUtils.dismissProgress(progressDialog);
    }
}
