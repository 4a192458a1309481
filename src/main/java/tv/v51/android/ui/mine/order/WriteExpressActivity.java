/*
 * A form for entering a courier company and tracking number for one order, started for a result
 * from a fragment. The confirm button checks both fields in order and sends a "kuaidi" request
 * with the token, order code, company and number. On success the list position passed in at start
 * is returned with RESULT_OK and the screen closes. A failed or abandoned request leaves the
 * caller without an OK result.
 */
package tv.v51.android.ui.mine.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.OrderApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 填写物流信息
 */
public class WriteExpressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public so the calling fragment can read the returned position from the result intent.
     */
    public static final String POSITION_EXTRA = "position";
    private static final String ORDER_CODE_EXTRA = "order_code";

    private String orderCode;
    private EditText companyEdit;
    private EditText numberEdit;
    private BaseApiCallback<Void> submitRequest;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    /**
     * The result goes to the fragment's onActivityResult with requestCode. orderId is stored as
     * the order code that is later submitted.
     */
    public static void start(Fragment fragment, int requestCode,
                             String orderId, int position) {
        Context context = fragment.getContext();
        Intent starter = new Intent(context, WriteExpressActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra(ORDER_CODE_EXTRA, orderId);
        starter.putExtra(POSITION_EXTRA, position);
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.setLeftIconRes(R.drawable.ic_back);
        presenter.setTitleRes(R.string.mine_order_manage_write_express);
        presenter.setTitleColor(ContextCompat.getColor(this, R.color.black_646464));
        presenter.setToolbarBackgroundColor(Color.WHITE);
        presenter.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        companyEdit = ViewFinder.find(this, R.id.et_express_company);
        numberEdit = ViewFinder.find(this, R.id.et_express_number);
        ViewFinder.find(this, R.id.btn_confirm_express).setOnClickListener(this);

        // Read once here and used as is in the submit request.
        orderCode = getIntent().getStringExtra(ORDER_CODE_EXTRA);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_express;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_express:
                String company = companyEdit.getText().toString();
                String number = numberEdit.getText().toString();
                // The company is checked before the number. The first empty field gets focus and
                // its hint toast, and no request is sent.
                if (TextUtils.isEmpty(company)) {
                    companyEdit.requestFocus();
                    ToastUtils.show(this, R.string.mine_order_manage_express_company_hint);
                } else if (TextUtils.isEmpty(number)) {
                    numberEdit.requestFocus();
                    ToastUtils.show(this, R.string.mine_order_manage_express_number_hint);
                } else {
                    submitRequest = new BaseApiCallback<Void>(this, "") {
                        @Override
                        public void onSuccess(Void response) {
                            super.onSuccess(response);
                            // Set Success Result
                            Intent data = new Intent();
                            // Returns the position the caller passed in, or -1 if it was missing,
                            // so the caller gets back its own value with the OK result.
                            data.putExtra(
                                    POSITION_EXTRA,
                                    getIntent().getIntExtra(POSITION_EXTRA, -1));
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    };

                    String token = UserSession.getInstance().getToken(this);
                    // The arguments follow the token with the order code, the company and then the
                    // number. The success callback above sets the result and closes the screen.
                    OrderApi.request("kuaidi", submitRequest,
                            token, orderCode, company, number);
                }
                break;
        }
    }
}
