/*
 * Base for the app's activities. It keeps a static list of live instances, forwards every
 * lifecycle, menu and result callback to a ComponentDispatcher, and requires a double back press
 * when only one activity remains. onCreate registers the instance, sets the layout from
 * getLayoutId() and collects @InjectView components before dispatching create, while onDestroy
 * unregisters it.
 */
package tv.v51.android.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ToastUtils;
import unnamed.UrlOpener;

import wxc.android.logwriter.L;

public abstract class BaseActivity extends AppCompatActivity {

    private boolean destroyed;
    /**
     * onCreate adds each instance and onDestroy removes it; the list's size decides how back is
     * handled.
     */
    private static List<BaseActivity> activities = new ArrayList<>();
    /**
     * This starts at 0, so the first back press always shows the exit toast.
     */
    private long lastBackPressTime;
    private ComponentDispatcher dispatcher = new ComponentDispatcher();

    public static void finishAll() {
        for (BaseActivity activity : activities) {
            activity.finish();
        }
        // finish() does not run onDestroy at once, so clearing the list here empties it
        // immediately instead of waiting for each removal.
        activities.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The instance is added before super.onCreate, so the count already includes this
        // activity.
        activities.add(this);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // Components are collected after setContentView, so their onCreate runs with the layout in
        // place.
        dispatcher.collectComponents(this);
        dispatcher.onCreate(savedInstanceState);

        L.e("当前Activity为------------->" + getClass().getCanonicalName());
    }

    protected abstract int getLayoutId();

    @Override
    protected void onStart() {
        super.onStart();
        dispatcher.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatcher.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatcher.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatcher.onStop();
    }

    @Override
    protected void onDestroy() {
        activities.remove(this);
        // The flag is set first, so isDestroyed reports true during teardown; components get
        // onDestroy after the activity's own.
        destroyed = true;
        super.onDestroy();
        dispatcher.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatcher.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        // The toolbar's home button goes through onBackPressed, so on the last activity it also
        // needs the double press.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            ret = true;
        } else {
            // Super is consulted only when the dispatcher does not report the item as handled.
            ret = dispatcher.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        if (activities.size() == 1) {
            long timeChangedAfterLastPress = System.currentTimeMillis() - lastBackPressTime;
            // Example: a press at 10000 ms (last 0) gives a gap above 3000, so it shows the toast
            // and records 10000. A press at 11500 gives a gap of 1500 and exits, while one at
            // 14000 gives 4000 and toasts again.
            if (timeChangedAfterLastPress > 3 * 1000) {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToast(this, R.string.common_exit_app);
            } else {
                super.onBackPressed();
            }
        } else {
            // With other activities tracked, UrlOpener.handleBack gets this activity before the
            // normal back handling.
            UrlOpener.handleBack(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dispatcher.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isDestroyed() {
        // This is true once onDestroy has run or the activity is finishing.
        return destroyed || isFinishing();
    }

    public void startActivityClearTop(Class<? extends Activity> activityClazz) {
        Intent intent = new Intent(this, activityClazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void registerComponent(BaseActivity2 component) {
        // Components added after onCreate do not receive the create event.
        dispatcher.addComponent(component);
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        return fragment != null && !fragment.isDetached();
    }

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (activity instanceof BaseActivity) {
            return !((BaseActivity) activity).isDestroyed();
        }
        // Activities that are not BaseActivity are judged only by null and isFinishing.
        return true;
    }
}
