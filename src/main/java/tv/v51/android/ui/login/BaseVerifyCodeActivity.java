/*
 * Gives screens that send a verification code a shared "get code" button with a one-second
 * countdown. A click calls the subclass's onVerifyCodeRequested, and subclasses can pass
 * sendCodeCallback to their send request. When that callback succeeds, the button is disabled and
 * updateCountdown re-posts itself once a second through a handler that holds the activity weakly,
 * until the count reaches zero and the button is enabled again. remainingSeconds is shared by all
 * ticks and reset after each full run.
 */
package tv.v51.android.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.torrorio.android.R;

import java.lang.ref.WeakReference;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity2;

import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 获取验证码的公共逻辑
 */
public abstract class BaseVerifyCodeActivity extends BaseActivity2 {

    /**
     * Seconds per countdown; the first text shown is 59 because updateCountdown decrements before
     * formatting.
     */
    private static final int DEFAULT_COUNTDOWN = 60;

    private Button getCodeButton;
    /**
     * Built in onCreate, so it is null until super.onCreate has run in a subclass.
     */
    protected BaseApiCallback<Void> sendCodeCallback;

    private int remainingSeconds = DEFAULT_COUNTDOWN;
    /**
     * Created on the first tick and reused by every later countdown.
     */
    private CountdownHandler countdownHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getCodeButton = ViewFinder.findView(activity, R.id.btn_get_verify_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyCodeRequested();
            }
        });
        sendCodeCallback = new BaseApiCallback<Void>(activity, R.string.register_sending_verify_code) {
            @Override
            public void onSuccess(Void result) {
                super.onSuccess(result);
                // The button stays disabled for the whole countdown, so it takes no clicks until
                // the last tick enables it.
                getCodeButton.setEnabled(false);
                updateCountdown();
                ToastUtils.show(activity, R.string.register_send_success);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownHandler != null) {
            // Every tick uses message code 0, so this drops the pending tick and no text update
            // runs after destruction.
            countdownHandler.removeMessages(0);
        }
    }

    /**
     * Example: starting at 60, the first call shows 59 and posts the next call one second later.
     * The call that reaches 0 restores 60, enables the button and posts nothing, which ends the
     * chain.
     */
    private void updateCountdown() {
        getCodeButton.setText(activity.getString(R.string.register_get_verify_code_countdown, --remainingSeconds));
        if (remainingSeconds == 0) {
            remainingSeconds = DEFAULT_COUNTDOWN;
            getCodeButton.setEnabled(true);
            getCodeButton.setText(R.string.register_get_verify_code);
        } else {
            if (countdownHandler == null) {
                countdownHandler = new CountdownHandler(this);
            }
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 用户点击获取验证码按钮时回调
     */
    protected abstract void onVerifyCodeRequested();

    /**
     * If the activity has been collected, the tick is dropped and no further message is posted.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<BaseVerifyCodeActivity> activityRef;

        public CountdownHandler(BaseVerifyCodeActivity activity) {
            activityRef = new WeakReference<BaseVerifyCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseVerifyCodeActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateCountdown();
            }
        }
    }
}
