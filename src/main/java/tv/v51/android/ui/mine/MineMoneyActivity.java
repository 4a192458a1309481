/*
 * Shows the user's money balance, refreshing it from the server on every start, and links to the
 * deposit, cash-out, common-questions and money-list screens. The balance parsed on success is
 * kept in money so the cash button can hand it to MoneyCashActivity.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CreditsExchangeResultBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.mine.money.MoneyCashActivity;
import tv.v51.android.ui.mine.money.MoneyDepositHintActivity;
import tv.v51.android.ui.mine.money.MoneyListActivity;
import tv.v51.android.ui.mine.money.MoneyQuestionsActivity;

import unnamed.UserSession;
import unnamed.ViewFinder;
import unnamed.DataUtils;

public class MineMoneyActivity extends BaseActivity implements View.OnClickListener {

    private TextView countView;

    /**
     * Stays 0 until the first successful response, so a cash tap before then passes 0.
     */
    private float money;

    private BaseApiCallback<CreditsExchangeResultBean> creditsRequest;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    public static void start(Context context) {
        Intent intent = new Intent(context, MineMoneyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.mine_money_title);

        presenter.setRightTextRes(R.string.mine_money_detail);
        presenter.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoneyListActivity.start(MineMoneyActivity.this);
            }
        });

        countView = ViewFinder.find(this, R.id.tv_mine_money_count);
        ViewFinder.find(this, R.id.btn_mine_money_deposit).setOnClickListener(this);
        ViewFinder.find(this, R.id.btn_mine_money_cash).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_mine_money_common_questions).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_money;
    }

    /**
     * Refreshing in onStart updates the balance after the user returns from the deposit or cash
     * screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadIntegral();
    }

    private void loadIntegral() {
        // There is no onFailure override here, so failures are handled entirely by
        // BaseApiCallback.
        creditsRequest = new BaseApiCallback<CreditsExchangeResultBean>(this, "") {
            @Override
            public void onSuccess(CreditsExchangeResultBean bean) {
                super.onSuccess(bean);
                 // The server sends money as a string. It is parsed once here and reused both for
                 // the display and for the cash button.
                 money = DataUtils.parseFloat(bean.money);
                countView.setText(DataUtils.formatMoney(MineMoneyActivity.this, money));
            }
        };

        String token = UserSession.getInstance().getToken(this);
        // The session token goes with the creditsExchange request; the trailing 0 is passed
        // through to UserApi as is.
        UserApi.request("creditsExchange", creditsRequest, token, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mine_money_deposit:
                MoneyDepositHintActivity.start(this);
                break;
            case R.id.btn_mine_money_cash:
                MoneyCashActivity.start(this, money);
                break;
            case R.id.tv_mine_money_common_questions:
                MoneyQuestionsActivity.start(this);
                break;
            default:
                break;
        }
    }
}
