/*
 * Shop settings screen: edits the shop name and avatar and opens sub-screens for the banner and
 * the notice. onCreate fills the name from the ShopBean in the intent and requests myShopInfo to
 * show the address, QR code and avatar. Sub-screen and picker replies arrive in onActivityResult.
 * A picked avatar goes into avatarPath, while banner and notice results are written into the local
 * shop copy. Save checks the name, sends editMyShop with the new name and an optional avatar part,
 * and on success returns the name and shop fields. Back also returns the shop fields, but without
 * the name.
 */
package tv.v51.android.ui.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MultipartBody;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ShopBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.comment.SelectPicActivity;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.MultipartUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class EditShopActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_SHOP = "shop";
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * Three distinct codes let onActivityResult tell which sub-screen or picker replied.
     */
    private static final int REQUEST_AVATAR = 0xb;
    private static final int REQUEST_NOTICE = 0xc;
    private static final int REQUEST_BANNER = 0xd;

    private ShopBean shop;

    private ImageView avatarView;
    private EditText nameEdit;
    private TextView addressView;
    private ImageView qrcodeView;

    /**
     * Local path of a newly picked avatar. It stays null until a pick is made, and only a non-null
     * path produces an upload part and a new shop_img.
     */
    private String avatarPath;

    private BaseApiCallback<ShopBean> loadRequest;
    private BaseApiCallback<Void> saveRequest;

    public static void startEditShop(Activity activity, int requestCode, ShopBean shop) {
        Intent intent = new Intent(activity, EditShopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SHOP, shop);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.ecoer_shop_info_title);
        ViewFinder.findView(this, R.id.ll_ecoer_shop_info_avatar).setOnClickListener(this);
        ViewFinder.findView(this, R.id.ll_ecoer_shop_info_name).setOnClickListener(this);
        ViewFinder.findView(this, R.id.tv_ecoer_shop_info_bgimg).setOnClickListener(this);
        ViewFinder.findView(this, R.id.tv_ecoer_shop_info_announcement).setOnClickListener(this);
        ViewFinder.findView(this, R.id.ll_ecoer_shop_info_address).setOnClickListener(this);
        ViewFinder.findView(this, R.id.rl_ecoer_shop_info_expand_address).setOnClickListener(this);
        ViewFinder.findView(this, R.id.btn_save).setOnClickListener(this);

        shop = getIntent().getParcelableExtra(EXTRA_SHOP);

        avatarView = ViewFinder.findView(this, R.id.iv_ecoer_shop_info_avatar);
        nameEdit = ViewFinder.findView(this, R.id.et_ecoer_shop_info_name);
        addressView = ViewFinder.findView(this, R.id.tv_ecoer_shop_info_address);
        qrcodeView = ViewFinder.findView(this, R.id.iv_ecoer_shop_info_qrcode);
        final TextView expandAddressView =
                ViewFinder.findView(this, R.id.tv_ecoer_shop_info_expand_address);

        // Clearing and then appending leaves the cursor after the existing name.
        nameEdit.setText("");
        nameEdit.append(shop.shop_name);

        // The expand address is built only from the passed shop's userid, not from the myShopInfo
        // response.
        expandAddressView.setText("http://www.shop-site.example?top=" + shop.userid);

        // The server copy is used only for display; none of its fields are copied into shop.
        loadRequest = new BaseApiCallback<ShopBean>(this, "") {
            @Override public void onSuccess(ShopBean data) {
                super.onSuccess(data);
                addressView.setText(data.weburl);
                ImageLoader.getInstance().loadImage(qrcodeView, data.qrcode);
                ImageLoader.getInstance().loadImage(avatarView, ImageUrlBuilder.buildUrl(data.shop_img));
            }
        };
        UserApi.request("myShopInfo", loadRequest,
                UserSession.getInstance().getToken(this));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_shop;
    }

    @Override
    public void onClick(View v) {
        // The name, address and expand-address rows also route here, but no case matches them, so
        // their clicks do nothing.
        switch (v.getId()) {
        case R.id.ll_ecoer_shop_info_avatar:
            SelectPicActivity.startForActivity(this, REQUEST_AVATAR, 1, new ArrayList<String>());
            break;
        case R.id.tv_ecoer_shop_info_bgimg:
            ChangeBannerActivity.startChangeBanner(this, REQUEST_BANNER, shop);
            break;
        case R.id.tv_ecoer_shop_info_announcement:
            ModifyNoticeActivity.startModifyNotice(this, REQUEST_NOTICE, shop);
            break;
        case R.id.btn_save:
            save();
            break;
        }
    }

    private void save() {
        // An empty name stops here: validateName shows a toast and focuses the field, and no
        // request is sent.
        if (validateName()) {
            // Declared final so the success callback can put the exact name that was saved into
            // the result.
            final String newName = nameEdit.getText().toString();
            saveRequest = new BaseApiCallback<Void>(this, "") {
                @Override public void onSuccess(Void data) {
                    super.onSuccess(data);

                    Intent intent = new Intent();
                    intent.putExtra("name", newName);
                    if (avatarPath != null) {
                        shop.shop_img = "file://" + avatarPath;
                    }
                    // Avatar, banner and notice are returned from the local shop copy, which
                    // onActivityResult keeps up to date for banner and notice.
                    intent.putExtra("avatar", shop.shop_img);
                    intent.putExtra("banner", shop.shop_banner);
                    intent.putExtra("notice", shop.shop_notice);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            };
            String token = UserSession.getInstance().getToken(this);
            UserApi.EditShopParams params = new UserApi.EditShopParams();
            params.shop_name = newName;
            // Stays null when no avatar was picked, so the request then carries no avatar part.
            MultipartBody.Part avatarPart = null;
            if (avatarPath != null) {
                avatarPart =
                        MultipartUtils.createFilePart("shop_avatar", new File(avatarPath));
            }
            // The fifth argument, which ChangeBannerActivity fills with its picture, is null here;
            // the avatar part goes in the sixth.
            UserApi.request("editMyShop", saveRequest, token, params, null, avatarPart);
        }
    }

    private boolean validateName() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            ToastUtils.showToast(this, R.string.ecoer_shop_info_name_not_empty);
            nameEdit.requestFocus();
            return false;
        }
        return true;
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen or picker leaves all state unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_AVATAR) {
                ArrayList<String> picArray = data.getStringArrayListExtra("list");
                // Only the first picked path is used; it is previewed at once but uploaded only on
                // save.
                avatarPath = picArray.get(0);
                ImageLoader.getInstance().loadImage(avatarView, avatarPath);

            } else if (requestCode == REQUEST_BANNER) {
                // The banner and notice screens save to the server themselves, so their results go
                // straight into the shop copy.
                shop.shop_banner = data.getStringExtra(ChangeBannerActivity.BANNER_PATH);

            } else if (requestCode == REQUEST_NOTICE) {
                shop.shop_notice = data.getStringExtra(ModifyNoticeActivity.EXTRA_NOTICE);
            }
        }
    }

    /**
     * Returns RESULT_OK even without a save, so the caller still sees banner and notice changes
     * saved by the sub-screens. The name is not included, and the avatar stays the old value
     * unless a save has succeeded.
     */
    @Override public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("avatar", shop.shop_img);
        intent.putExtra("banner", shop.shop_banner);
        intent.putExtra("notice", shop.shop_notice);
        setResult(RESULT_OK, intent);
        finish();
    }
}
