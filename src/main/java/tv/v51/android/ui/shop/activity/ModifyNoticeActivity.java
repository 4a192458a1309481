/*
 * Editor for the shop notice with a live remaining-character counter, saved through editMyShop.
 * onCreate registers the activity as its own TextWatcher before prefilling the current notice, so
 * the counter reflects the loaded text, and onDestroy removes the watcher. Save rejects an empty
 * notice and closes without a request when the text is unchanged. Otherwise it sends the name and
 * notice and returns the notice under EXTRA_NOTICE.
 */
package tv.v51.android.ui.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ShopBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class ModifyNoticeActivity extends BaseActivity
        implements TextWatcher, View.OnClickListener {
    public static final String EXTRA_NOTICE = "notice";
    private static final String EXTRA_SHOP = "shop";

    /**
     * Budget shown by the counter; for example, 45 characters of text shows 15 remaining.
     */
    private static final int MAX_LENGTH = 60;

    private EditText noticeEdit;
    private TextView lengthView;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private ShopBean shop;

    private BaseApiCallback<Void> saveRequest;

    public static void startModifyNotice(Activity activity, int requestCode, ShopBean shopBean) {
        Intent intent = new Intent(activity, ModifyNoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_SHOP, shopBean);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.ecoer_shop_info_modify_notice);
        ViewFinder.findView(this, R.id.btn_save).setOnClickListener(this);

        lengthView = ViewFinder.findView(this, R.id.tv_text_length);
        // Shows the full budget before any text has been loaded.
        lengthView.setText(getString(R.string.ecoer_shop_info_modify_notice_text_length, MAX_LENGTH));

        shop = getIntent().getParcelableExtra(EXTRA_SHOP);
        noticeEdit = ViewFinder.findView(this, R.id.et_shop_notice);
        noticeEdit.addTextChangedListener(this);
        // The watcher is already attached, so both this clear and the append below update the
        // counter.
        noticeEdit.setText("");
        if (shop != null) {
            // Without a shop the field stays empty and the counter keeps the full budget.
            noticeEdit.append(shop.shop_notice);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_notice;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            final String notice = noticeEdit.getText().toString();
            // An empty notice is not saved; a toast asks for input instead.
            if (TextUtils.isEmpty(notice)) {
                ToastUtils.showToast(this, R.string.ecoer_shop_info_modify_notice_input_toast);
            } else if (notice.equals(shop.shop_notice)) {
                finish();
            } else {
                saveRequest = new BaseApiCallback<Void>(this, "") {
                    @Override public void onSuccess(Void data) {
                        super.onSuccess(data);
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_NOTICE, notice);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                };
                String token = UserSession.getInstance().getToken(this);
                UserApi.EditShopParams params = new UserApi.EditShopParams();
                // The current shop name is sent with the new notice, and both picture parts are
                // null.
                params.shop_name = shop.shop_name;
                params.shop_notice = notice;
                UserApi.request("editMyShop", saveRequest, token, params, null, null);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Remaining characters are based on the whole text, not only on the edited range
        lengthView.setText(getString(R.string.ecoer_shop_info_modify_notice_text_length, MAX_LENGTH - s.length()));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the edit text's watchers once it is destroyed.
        noticeEdit.removeTextChangedListener(this);
    }
}
