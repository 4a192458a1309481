/*
 * Lets the user pick a new shop banner picture, preview it and upload it, then hands the local
 * path back to the caller. startChangeBanner puts the shop into the intent, and onCreate shows
 * that shop's current banner. Tapping the banner opens the picture picker. Its reply reaches
 * onActivityResult, which sets bannerPath after a size check. The confirm button then either
 * closes straight away when nothing was picked, or sends an editMyShop request whose success
 * callback returns the path with RESULT_OK. bannerPath is the only state carried from the picker
 * reply to the confirm step.
 */
package tv.v51.android.ui.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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

import unnamed.FileUtils;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.MultipartUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class ChangeBannerActivity extends BaseActivity implements View.OnClickListener {
    public static final String BANNER_PATH = "banner_path";
    private static final String EXTRA_SHOP = "shop";
    /**
     * Request code that onActivityResult compares against, so it only reacts to the picker's
     * reply.
     */
    private static final int REQUEST_SELECT_PIC = 0xb;
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private ImageView bannerView;
    private String bannerPath;
    private ShopBean shop;
    private BaseApiCallback<Void> saveRequest;

    public static void startChangeBanner(Activity activity, int requestCode, ShopBean shopBean) {
        Intent intent = new Intent(activity, ChangeBannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SHOP, shopBean);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.ecoer_shop_info_change_banner);
        ViewFinder.findView(this, R.id.btn_confirm_change_banner).setOnClickListener(this);
        bannerView = ViewFinder.findView(this, R.id.iv_shop_banner);
        bannerView.setOnClickListener(this);

        // The intent must carry the shop, because its shop_banner is dereferenced on the next
        // line.
        shop = getIntent().getParcelableExtra(EXTRA_SHOP);
        ImageLoader.getInstance().loadImage(bannerView,
                ImageUrlBuilder.buildUrl(shop.shop_banner));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_banner;
    }

    @Override public void onClick(final View v) {
        if (v.getId() == R.id.btn_confirm_change_banner) {
            // Nothing has been picked, so the screen closes without setting a result and the
            // caller receives RESULT_CANCELED.
            if (TextUtils.isEmpty(bannerPath)) {
                finish();
            } else {
                saveRequest = new BaseApiCallback<Void>(this, "") {
                    @Override public void onSuccess(Void data) {
                        super.onSuccess(data);
                        Intent intent = new Intent();
                        intent.putExtra(BANNER_PATH, "file://" + bannerPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                };
                String token = UserSession.getInstance().getToken(this);
                UserApi.EditShopParams params = new UserApi.EditShopParams();
                // The current shop name is sent unchanged along with the picture part.
                params.shop_name = shop.shop_name;
                // The picture goes as a multipart part named "shop_img" in the fifth argument, and
                // the sixth argument is null.
                MultipartBody.Part part = MultipartUtils.createFilePart("shop_img", new File(bannerPath));
                UserApi.request("editMyShop", saveRequest, token, params, part, null);
            }
        } else if (v.getId() == R.id.iv_shop_banner) {
            // The picker gets a count of 1 and an empty list; its reply comes back under
            // REQUEST_SELECT_PIC.
            SelectPicActivity.startForActivity(this, REQUEST_SELECT_PIC, 1, new ArrayList<String>());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PIC && resultCode == RESULT_OK) {
            ArrayList<String> picArray = data.getStringArrayListExtra("list");
            // Only the first returned path is read.
            String path = picArray.get(0);
            // For an over-size picture a toast is shown and any earlier bannerPath is kept, so
            // confirm still uploads the previous pick, or closes if there was none.
            if (FileUtils.isFileTooLarge(path)) {
                ToastUtils.showToast(this, R.string.common_picture_less_than_2m_hint);
            } else {
                bannerPath = path;
                ImageLoader.getInstance().loadImage(bannerView, bannerPath);
            }
        }
    }
}
