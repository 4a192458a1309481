/*
 * Converts points into cash. The slider's range is the total points times 100, and each change
 * turns its position into whole points, their cash value at 0.01 per point, and the remaining
 * balance on screen. Pressing the trade button shows a reused confirm dialog with the points and
 * the amount in red, and confirming sends "creditsExchange" with the point count. On success the
 * new balance, total minus traded points, goes back to the caller as RESULT_OK data under the same
 * extra key that brought the total in.
 */
package tv.v51.android.ui.mine.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Locale;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.CreditsExchangeResultBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.ConfirmDialog;

import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;
import unnamed.IntUtils;

/**
 * 兑换现金
 */
public class TradeMoneyActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Used both for the starting total passed in and for the balance returned on success.
     */
    public static final String EXTRA_TOTAL_INTEGRAL = "total_integral";

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private TextView remainIntegralText;
    private TextView tradeMoneyText;
    private SeekBar tradeSeekBar;
    private Button tradeButton;

    private int totalIntegral;
    /**
     * Whole points chosen on the slider; tradeMoney holds their cash value.
     */
    private int tradeIntegral;
    private float tradeMoney;

    public static void start(final Activity activity, final int requestCode,
            final int totalIntegral) {
        Intent intent = new Intent(activity, TradeMoneyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_TOTAL_INTEGRAL, totalIntegral);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.mine_integral_trade_money_title);

        // A missing extra gives 0, so the slider max is 0 and the trade button stays disabled.
        totalIntegral = getIntent().getIntExtra(EXTRA_TOTAL_INTEGRAL, 0);

        remainIntegralText = ViewFinder.findView(this, R.id.tv_remain_integral);
        tradeMoneyText = ViewFinder.findView(this, R.id.tv_trade_money);
        tradeSeekBar = ViewFinder.findView(this, R.id.sb_trade_money);
        tradeButton = ViewFinder.findView(this, R.id.btn_mine_trade);

        remainIntegralText.setText(String.valueOf(totalIntegral));
        tradeSeekBar.setProgress(0);
        // The slider has 100 steps per point, and onProgressChanged divides by 100 to get points:
        // a total of 50 gives a max of 5000.
        tradeSeekBar.setMax(totalIntegral * 100);
        tradeSeekBar.setOnSeekBarChangeListener(this);

        // Stays disabled until the slider reaches at least one whole point.
        tradeButton.setEnabled(false);
        tradeButton.setOnClickListener(this);

        showTradeMoney(0);
        showTradeHint();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trade_money;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // Integer division drops partial points: with a total of 50, progress 1234 gives 12
        // points, 0.12 in cash, 38 remaining and an enabled button, while progress 99 gives 0 and
        // disables it.
        tradeIntegral = progress / 100;
        tradeMoney = toMoney(progress / 100);
        remainIntegralText.setText(String.valueOf(totalIntegral - (progress / 100)));
        showTradeMoney(tradeMoney);
        tradeButton.setEnabled(progress / 100 > 0);
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    private ConfirmDialog confirmDialog;

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.btn_mine_trade) {
            // The dialog and its listener are built once; later clicks only replace the message
            // and show the dialog if it is hidden.
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog(this, null, null);
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        // The dialog is dismissed before the exchange request starts.
                        exchangeCredits();
                    }

                    @Override
                    public void onCancel() {
                        confirmDialog.dismiss();
                    }
                });
            }
            // from and to are the exact strings placed into the message, so their positions can be
            // found for coloring; Locale.ENGLISH keeps "." as the decimal point, so 12 points give
            // "12" and "0.12".
            String from = String.valueOf(tradeIntegral);
            String to = String.format(Locale.ENGLISH, "%.2f", toMoney(tradeIntegral));
            String msg = getString(R.string.mine_integral_trade_dialog_message, from, to);
            // The points string is colored at its first occurrence and the amount at its last, and
            // each span covers its own string's length.
            int start1 = msg.indexOf(from);
            int start2 = msg.lastIndexOf(to);
            int color = ContextCompat.getColor(this, R.color.red_e84064);
            SpannableString spannable = new SpannableString(msg);
            spannable.setSpan(new ForegroundColorSpan(color), start1, start1 + from.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), start2, start2 + to.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            confirmDialog.setMessage(spannable);
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }
        }
    }

    private void showTradeMoney(final float money) {
        tradeMoneyText.setText(IntUtils.formatMoney(this, money));
    }

    private static float toMoney(final int totalIntegral) {
        // One point is worth 0.01, so 250 points become 2.5.
        return totalIntegral * .01f;
    }

    private void showTradeHint() {
        String notice = getString(R.string.mine_integral_trade_money_trade_hint);
        // Everything after the last ':' is colored red; with no colon, lastIndexOf gives -1, the
        // start index becomes 0, and the whole hint turns red.
        int lastColonIndex = notice.lastIndexOf(":") + 1;
        SpannableString spannable = new SpannableString(notice);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_e84064)),
                lastColonIndex, notice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView hint = ViewFinder.findView(this, R.id.tv_mine_integral_trade_hint);
        hint.setText(spannable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing is dismissed so it does not outlive the activity's
        // window.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    private BaseApiCallback<CreditsExchangeResultBean> exchangeRequest;

    private void exchangeCredits() {
        exchangeRequest = new BaseApiCallback<CreditsExchangeResultBean>(this, "") {
            @Override
            public void onSuccess(final CreditsExchangeResultBean result) {
                super.onSuccess(result);
                ToastUtils.show(TradeMoneyActivity.this,
                        getString(R.string.mine_integral_trade_success));
                Intent data = new Intent();
                // Computed from tradeIntegral when the success arrives: a total of 50 with 12
                // traded returns 38.
                data.putExtra(EXTRA_TOTAL_INTEGRAL, totalIntegral - tradeIntegral);
                setResult(RESULT_OK, data);
                finish();
            }
        };
        String session = UserSession.getInstance().getToken(this);
        // Only the whole-point count is sent; the cash figure is computed locally, for display
        // only.
        UserApi.request("creditsExchange", exchangeRequest, session, tradeIntegral);
    }
}
