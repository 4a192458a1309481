/*
 * Form for a receiver's name, phone and address that saves them to the server with saveAddress and
 * returns a filled ReceiveAddressBean. The caller may pass an existing bean to prefill the fields.
 * The save button checks the three fields in order, copies them into the receiver fields, and
 * submitAddress sends them. On success the callback calls finishWithAddress, which writes those
 * values into the bean and sets the launching intent as the result. The two clear icons only empty
 * the name or phone field and refocus it.
 */
package tv.v51.android.ui.shop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.ReceiveAddressBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class InputReceiveAddressActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_RECEIVE_ADDRESS = "receive_address";
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText detailEdit;

    /**
     * Snapshot taken when save is tapped; finishWithAddress reads these fields rather than the
     * edit texts, so typing after the tap does not change the returned bean.
     */
    private String receiverName;
    private String receiverPhone;
    private String receiverAddress;
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private ReceiveAddressBean addressBean;

    /**
     * Built when the activity object is constructed, and the same callback serves every save
     * attempt.
     */
    private BaseApiCallback<Void> saveRequest = new BaseApiCallback<Void>(this, "") {
        @Override public void onSuccess(Void data) {
            super.onSuccess(data);
            finishWithAddress();
        }
    };

    /**
     * Unlike the shop screens, no intent flags are added; the result comes back through
     * startActivityForResult.
     */
    public static void startInputReceiveAddress(
            Activity context, int requestCode, ReceiveAddressBean address) {
        Intent intent = new Intent(context, InputReceiveAddressActivity.class);
        intent.putExtra(EXTRA_RECEIVE_ADDRESS, address);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.receive_address);

        nameEdit = ViewFinder.findView(this, R.id.et_receive_address_name);
        phoneEdit = ViewFinder.findView(this, R.id.et_receive_address_phone);
        detailEdit = ViewFinder.findView(this, R.id.et_receive_address_detail);
        ViewFinder.findView(this, R.id.iv_receive_address_name_clear).setOnClickListener(this);
        ViewFinder.findView(this, R.id.iv_receive_address_phone_clear).setOnClickListener(this);
        ViewFinder.findView(this, R.id.btn_receive_adress_save).setOnClickListener(this);

        addressBean = getIntent().getParcelableExtra(EXTRA_RECEIVE_ADDRESS);
        // With no address passed in, all fields stay empty and focus is not moved.
        if (addressBean != null) {
            // Each field is filled only when its value is non-empty; setText("") followed by
            // append leaves the cursor at the end.
            if (!TextUtils.isEmpty(addressBean.name)) {
                nameEdit.setText("");
                nameEdit.append(addressBean.name);
            }
            if (!TextUtils.isEmpty(addressBean.phone)) {
                phoneEdit.setText("");
                phoneEdit.append(addressBean.phone);
            }
            if (!TextUtils.isEmpty(addressBean.address)) {
                detailEdit.setText("");
                detailEdit.append(addressBean.address);
            }
            nameEdit.requestFocus();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_receive_adress;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_receive_adress_save) {
            receiverName = nameEdit.getText().toString();
            receiverPhone = phoneEdit.getText().toString();
            receiverAddress = detailEdit.getText().toString();
            // The checks stop at the first empty field, which gets focus and its hint toast. For
            // example, with a name and an empty phone, the phone field is focused and the address
            // is never checked. Text made only of spaces counts as filled, because
            // TextUtils.isEmpty checks only for null or zero length.
            if (TextUtils.isEmpty(receiverName)) {
                nameEdit.requestFocus();
                ToastUtils.showToast(this, R.string.receive_address_name_hint);
            } else if (TextUtils.isEmpty(receiverPhone)) {
                phoneEdit.requestFocus();
                ToastUtils.showToast(this, R.string.receive_address_phone_hint);
            } else if (TextUtils.isEmpty(receiverAddress)) {
                detailEdit.requestFocus();
                ToastUtils.showToast(this, R.string.receive_address_detail_hint);
            } else {
                submitAddress();
            }
        } else if (v.getId() == R.id.iv_receive_address_name_clear) {
            nameEdit.setText("");
            nameEdit.requestFocus();
        } else if (v.getId() == R.id.iv_receive_address_phone_clear) {
            phoneEdit.setText("");
            phoneEdit.requestFocus();
        }
    }

    private void submitAddress() {
        UserApi.AddressParams params = new UserApi.AddressParams();
        params.receiver = receiverName;
        params.tel = receiverPhone;
        params.address = receiverAddress;
        String token = UserSession.getInstance().getToken(this);
        // The screen only closes from saveRequest's success path, through finishWithAddress.
        UserApi.request("saveAddress", saveRequest, token, params);
    }

    private void finishWithAddress() {
        // A new bean is created when none was passed in; otherwise the passed bean is updated, so
        // any other fields it holds carry through.
        if (addressBean == null) {
            addressBean = new ReceiveAddressBean();
        }
        addressBean.name = receiverName;
        addressBean.phone = receiverPhone;
        addressBean.address = receiverAddress;
        // The launching intent is reused as the result, so the caller's other extras come back
        // too, with this key overwritten.
        getIntent().putExtra(EXTRA_RECEIVE_ADDRESS, addressBean);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
