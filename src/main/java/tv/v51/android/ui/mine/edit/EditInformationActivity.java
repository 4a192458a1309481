/*
 * Lets the signed-in user view and edit their profile: nickname, intro, area, gender and head
 * image. On creation it reads the user id and token from UserSession, shows a loading state and
 * requests the current profile, whose fields fill the form when the response arrives. Tapping the
 * area row or the head row starts a picker for a result, and onActivityResult writes the chosen
 * city or the local image path back into the form. Submit validates the nickname, builds
 * UserParams plus optional file parts, and on success posts a refresh event and closes the screen.
 */
package tv.v51.android.ui.mine.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MultipartBody.Part;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.CommonApi;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.UserBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.comment.SelectPicActivity;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.MineFragment;
import unnamed.MultipartUtils;
import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ValidatorUtils;
import unnamed.ViewFinder;

public class EditInformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * CITY_KEY must equal the extra key SelectProvinceActivity uses when it returns the chosen
     * city, and LIST_KEY names the string list read back from the image picker's result.
     */
    private static final String CITY_KEY = "city";
    private static final String LIST_KEY = "list";
    private static final int REQUEST_CODE_CITY = 101;
    private static final int REQUEST_CODE_PIC = 102;
    private static final int REQUEST_CODE_RESERVED = 103;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, because Android needs a new
     * task to start an activity from outside an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, EditInformationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    private CommonLayout commonLayout;
    private TextView areaText;
    private CircularImageView headImage;
    private EditText nameEdit;
    private EditText signEdit;

    private ApiCallback<UserBean> userInfoCallback;
    private BaseApiCallback<Void> submitCallback;

    private String userId;
    private String token;
    /**
     * Holds either the server path from the profile response or a local file path from the picker;
     * headChanged tells submit which of the two it is.
     */
    private String headImagePath = "";
    private String qrCodePath = "";
    /**
     * Gender is kept as a string, "1" when the toggle is checked and "2" otherwise; "2" is also
     * the value used when the profile has no sex.
     */
    private String gender = "2";

    /**
     * Submit attaches a file part only when its flag is true, so untouched images are never
     * uploaded again.
     */
    private boolean headChanged = false;
    private boolean qrChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_information;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data leaves the form as it was.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_CITY:
                    areaText.setText(data.getStringExtra(CITY_KEY));
                    break;
                case REQUEST_CODE_PIC:
                    ArrayList<String> pics = data.getStringArrayListExtra(LIST_KEY);
                    // Only the first path is used; an empty list here would throw
                    // IndexOutOfBoundsException.
                    headImagePath = pics.get(0);
                    ImageLoader.getInstance().loadImage(headImage, "file://" + headImagePath);
                    headChanged = true;
                    break;
                default:
                    break;
            }
        }
    }

    private void initViews() {
        userId = UserSession.getInstance().getUserId(this);
        token = UserSession.getInstance().getToken(this);
        presenter.setLeftIconRes(R.drawable.ic_back);
        presenter.setTitleRes(R.string.mine_edit_data);
        presenter.setToolbarBackgroundColor(Color.WHITE);

        commonLayout = ViewFinder.find(this, R.id.common_layout);
        // The loading state stays until the profile request calls back, whether it succeeds or
        // fails.
        commonLayout.showLoading();

        RelativeLayout areaLayout = ViewFinder.find(this, R.id.rl_edit_info_area);
        LinearLayout headLayout = ViewFinder.find(this, R.id.ll_edit_info_head);
        areaText = ViewFinder.find(this, R.id.tv_edit_info_area);
        headImage = ViewFinder.find(this, R.id.civ_edit_info_head);
        nameEdit = ViewFinder.find(this, R.id.et_edit_info_name);
        signEdit = ViewFinder.find(this, R.id.et_edit_info_sign);
        final ToggleButton toggle = ViewFinder.find(this, R.id.tb_edit_info_gender);

        userInfoCallback = new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean response) {
                if (response != null) {
                    // Null profile fields become empty strings so the views never receive null,
                    // and a null sex keeps the current gender.
                    String username = response.username == null ? "" : response.username;
                    String address = response.address == null ? "" : response.address;
                    String intro = response.intro == null ? "" : response.intro;
                    gender = response.sex == null ? gender : response.sex;
                    nameEdit.setText(username);
                    signEdit.setText(intro);
                    areaText.setText(address);
                    if (response.faceimg != null) {
                        headImagePath = response.faceimg;
                        ImageLoader.getInstance().loadImage(headImage, ImageUrlBuilder.build(headImagePath));
                    }
                    if (response.erweima != null) {
                        qrCodePath = response.erweima;
                    }
                    // Only "1" checks the toggle. With sex "0", gender becomes "0" and the toggle
                    // stays unchecked; setChecked(false) on an unchecked toggle does not fire its
                    // listener, so gender stays "0" until the user toggles it.
                    if ("1".equals(gender)) {
                        toggle.setChecked(true);
                    } else {
                        toggle.setChecked(false);
                    }
                }
                commonLayout.showContent();
            }

            @Override
            public void onFailure(ApiError error) {
                // On failure the form is still shown, with empty fields and the default gender, so
                // the user can fill it in by hand.
                commonLayout.showContent();
            }
        };

        submitCallback = new BaseApiCallback<Void>(this, R.string.ecosphere_create_submiting) {
            @Override
            public void onSuccess(Void response) {
                // The base callback's own success handling runs first, before the toast, the
                // refresh event and finish.
                super.onSuccess(response);
                ToastUtils.showSuccessToast(EditInformationActivity.this, R.string.mine_edit_info_edit_successed);
                // Listeners for RefreshMineInfoEvent are told to reload the profile, because this
                // screen closes right after.
                EventBus.getDefault().post(new MineFragment.RefreshMineInfoEvent());
                finish();
            }
        };

        String token = UserSession.getInstance().getToken(this);
        CommonApi.request("getinfobyid", userInfoCallback, token, userId, "1");

        areaLayout.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_edit_info_sure).setOnClickListener(this);
        // The listener keeps gender in step with the toggle; it is set after the profile request
        // is sent, and the response arrives later, so the setChecked calls in the callback can
        // reach it.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    gender = "1";
                } else {
                    gender = "2";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_edit_info_area:
                // SelectProvinceActivity returns its city under CITY_KEY, which onActivityResult
                // reads for this request code.
                SelectProvinceActivity.start(this, REQUEST_CODE_CITY);
                break;
            case R.id.ll_edit_info_head:
                SelectPicActivity.startForActivity(this, REQUEST_CODE_PIC, 1, new ArrayList<String>());
                break;
            case R.id.tv_edit_info_sure:
                submit();
            default:
                break;
        }
    }

    /**
     * Runs the nickname checks in order (empty, format, length). The first check that fails
     * focuses the name field and shows a toast, and no request is sent. Only when all three pass
     * is the edit request made.
     */
    private void submit() {
        UserApi.UserParams params = new UserApi.UserParams();
        params.address = areaText.getText().toString();
        params.intro = signEdit.getText().toString();
        // Only the nickname is trimmed, so "  Tom " is checked and sent as "Tom", while intro and
        // address are sent as typed.
        params.username = nameEdit.getText().toString().trim();
        params.sex = IntUtils.toSexValue(gender);

        if (TextUtils.isEmpty(params.username)) {
            nameEdit.requestFocus();
            ToastUtils.showToast(this, R.string.register_input_nickname_hint);
        } else if (!ValidatorUtils.isValidNickname(params.username)) {
            nameEdit.requestFocus();
            ToastUtils.showToast(this, R.string.register_toast_input_nickname);
        } else if (!ValidatorUtils.isNicknameLengthValid(params.username)) {
            nameEdit.requestFocus();
            ToastUtils.showToast(this, R.string.register_toast_input_nickname_length);
        } else {
            Part headPart = null;
            // When the head image is unchanged, headImagePath may hold a server path, so no File
            // is built from it and the part stays null.
            if (headChanged) {
                headPart = MultipartUtils.createFilePart("faceimg", new File(headImagePath));
            }

            Part qrPart = null;
            if (qrChanged) {
                qrPart = MultipartUtils.createFilePart("erweima", new File(qrCodePath));
            }
            // The request uses the token read in initViews; submitCallback handles success, which
            // finishes the activity.
            UserApi.request("edit", submitCallback, token, params, headPart, qrPart);
        }
    }
}
