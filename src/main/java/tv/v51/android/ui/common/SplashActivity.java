/*
 * Shows a full-screen splash, starts push registration, and after five seconds opens MainActivity
 * (the welcome screen LoginActivity when no one is logged in) and closes itself. A static Handler holding only a weak reference performs the delayed switch,
 * so a pending message does not keep a finished splash alive.
 */
package tv.v51.android.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.torrorio.android.R;
import com.torrorio.android.push.IntentService;
import com.torrorio.android.push.PushService;

import java.lang.ref.WeakReference;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.ui.login.LoginActivity;
import tv.v51.android.ui.main.MainActivity;

import unnamed.UserSession;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("loadDex", "splash");
        // The theme is set before super.onCreate, because Android applies the theme when the
        // window content is created.
        setTheme(R.style.FullScreenTheme);
        super.onCreate(savedInstanceState);
        // 5 * 1000 ms gives a five-second delay before openMainActivity runs.
        new SplashHandler(this).sendEmptyMessageDelayed(0, 5 * 1000);
        PushManager.getInstance().initialize(this.getApplicationContext(), PushService.class);
        PushManager.getInstance().registerPushIntentService(getApplicationContext(), IntentService.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    private void openMainActivity() {
        UserSession userSession = UserSession.getInstance();
        if (userSession.isLoggedIn(this)) {
            startActivityClearTop(MainActivity.class);
            // Finishing removes the splash, so back from the main screen does not return here.
            finish();
        } else {
            startActivityClearTop(LoginActivity.class);
            finish();
        }
    }

    /**
     * Left empty so back is ignored while the splash is shown.
     */
    @Override
    public void onBackPressed() {

    }

    private static class SplashHandler extends Handler {

        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            // If the activity has already been collected, the delayed message does nothing.
            if (activity != null) {
                activity.openMainActivity();
            }
        }
    }
}
