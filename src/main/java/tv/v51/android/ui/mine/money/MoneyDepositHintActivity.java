/*
 * Lets the user choose a top-up amount, either one of three presets worth 1, 5 and 10 or a typed
 * amount, and passes it to MoneyDepositActivity. Presets and the typed field exclude each other:
 * editing the field unchecks every preset, and tapping a preset clears the field. Request code 11
 * links the launch to onActivityResult, so this screen closes once a payment succeeds.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 充值金额确认页面
 */
public class MoneyDepositHintActivity extends BaseActivity implements View.OnClickListener {

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private RadioButton oneYuanRadio;
    private RadioButton fiveYuanRadio;
    private RadioButton tenYuanRadio;
    private EditText customMoneyInput;
    /**
     * Amount sent on submit, worked out again from the radios or the field on each submit tap; 0
     * means nothing is chosen.
     */
    private float selectedMoney;

    public static void start(Context context) {
        Intent intent = new Intent(context, MoneyDepositHintActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.setTitleRes(R.string.mine_money_deposit);

        oneYuanRadio = ViewFinder.findView(this, R.id.rb_money_deposit_money_one);
        fiveYuanRadio = ViewFinder.findView(this, R.id.rb_money_deposit_money_five);
        tenYuanRadio = ViewFinder.findView(this, R.id.rb_money_deposit_money_ten);
        customMoneyInput = ViewFinder.findView(this, R.id.et_money_deposit_custom_money);

        ViewFinder.findView(this, R.id.btn_money_deposit_submit).setOnClickListener(this);

        // Selection starts on the 1 preset, and the watcher is attached only afterwards.
        resetSelection();
        oneYuanRadio.setChecked(true);

        oneYuanRadio.setOnClickListener(this);
        fiveYuanRadio.setOnClickListener(this);
        tenYuanRadio.setOnClickListener(this);
        customMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change to the field, including the setText("") of a preset
                // tap, and unchecks all presets.
                resetSelection();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The return value is ignored here, because invalid characters only need to be
                // stripped.
                MoneyDepositActivity.removeLastCharIfInvalid(customMoneyInput, s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_money_deposit_hint;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 11 here must match the request code passed to MoneyDepositActivity.start below.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Clears the chosen amount and every preset radio; the radios are set by hand so that at most
     * one is checked.
     */
    private void resetSelection() {
        selectedMoney = 0;
        oneYuanRadio.setChecked(false);
        fiveYuanRadio.setChecked(false);
        tenYuanRadio.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        // Presets are tested in the order 1, 5, 10; with none checked, the typed amount must parse
        // above zero or nothing is launched.
        if (v.getId() == R.id.btn_money_deposit_submit) {
            if (oneYuanRadio.isChecked()) {
                selectedMoney = 1;
            } else if (fiveYuanRadio.isChecked()) {
                selectedMoney = 5;
            } else if (tenYuanRadio.isChecked()) {
                selectedMoney = 10;
            } else {
                selectedMoney = 0;
            }
            if (selectedMoney > 0 || validateCustomMoney()) {
                MoneyDepositActivity.start(this, selectedMoney, 11);
            }
        } else {
            // Order matters: the field is cleared before the tapped preset is checked, because
            // clearing runs the watcher, which unchecks all presets.
            resetSelection();
            customMoneyInput.setText("");
            customMoneyInput.clearFocus();
            if (v.getId() == R.id.rb_money_deposit_money_one) {
                oneYuanRadio.setChecked(true);
            } else if (v.getId() == R.id.rb_money_deposit_money_five) {
                fiveYuanRadio.setChecked(true);
            } else if (v.getId() == R.id.rb_money_deposit_money_ten) {
                tenYuanRadio.setChecked(true);
            }
        }
    }

    /**
     * Stores the typed amount and returns true when it parses above zero. Empty text, "0" or a
     * negative value shows a hint and moves focus to the field. Example: "2.5" sets selectedMoney
     * to 2.5 and returns true.
     */
    private boolean validateCustomMoney() {
        String moneyString = customMoneyInput.getText().toString();
        if (!TextUtils.isEmpty(moneyString)) {
            selectedMoney = Float.parseFloat(moneyString);
            if (selectedMoney > 0) {
                return true;
            }
        }
        ToastUtils.show(this, R.string.mine_money_input_money_hint);
        customMoneyInput.requestFocus();
        return false;
    }

}
