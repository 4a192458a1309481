package tv.v51.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import com.torrorio.android.R;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import tv.v51.android.ui.main.MainActivity;
import unnamed.ApiClient;
import unnamed.UserSession;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in, a logged-out start, and ways to let the app run
 * until the backend has answered, to find views and texts, and to follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendServer.start();
    }

    @Before
    public void resetAppState() {
        BackendServer.reset();
        UserSession.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** Lets the answers still on their way arrive in the test that asked for them, not in the next. */
    @After
    public void finishRequests() {
        final OkHttpClient client = (OkHttpClient) ApiClient.getInstance().callFactory();
        await("the requests in flight", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return client.dispatcher().runningCallsCount() == 0;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the stand-in's user, the way a login answer is saved. */
    protected static void logIn() {
        tv.v51.android.model.UserBean user = new tv.v51.android.model.UserBean();
        user.id = "1";
        user.token = "token-1";
        user.mobile = "13800000000";
        UserSession.getInstance().login(RuntimeEnvironment.getApplication(), user, UserSession.TYPE_4);
    }

    /** Starts the main screen, as the launcher leads to it, on the bottom tab at this index. */
    protected static MainActivity openMainTab(int index) {
        MainActivity main = launch(MainActivity.class);
        awaitRequest("common", "config");
        settle();
        ((TabLayout) view(main, R.id.bottom_bar)).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The find tab, whose first category page is the music home, once its courses are in. */
    protected static MainActivity openMusicHome() {
        MainActivity main = openMainTab(1);
        awaitRequest("index", "jiao1");
        settle();
        return main;
    }

    /** Logs in and selects the "my" tab, once it shows the user, so its rows can be tapped. */
    protected static MainActivity openMyTab() {
        logIn();
        MainActivity main = openMainTab(4);
        awaitRequest("user", "count");
        awaitRequest("common", "getinfobyid");
        final TextView name = view(main, R.id.tv_mine_name);
        await("the user's name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小林".equals(name.getText().toString());
            }
        });
        return main;
    }

    /** The view of the first fragment of this type, among the activity's fragments and theirs. */
    protected static View fragmentView(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment found = findFragment(activity.getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName(), found);
        return found.getView();
    }

    private static Fragment findFragment(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = findFragment(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    protected static void await(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Waits for the app to send script.php?action=action and returns what it sent. */
    protected static BackendServer.Request awaitRequest(final String script, final String action) {
        await(script + " " + action, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.lastRequest(script, action) != null;
            }
        });
        return BackendServer.lastRequest(script, action);
    }

    /** Waits until the activity's screen shows the text. */
    protected static void awaitText(final Activity activity, final String text) {
        try {
            await("shown text " + text, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return screenText(activity).contains(text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + screenText(activity));
        }
    }

    /** Lets the answers that are on their way arrive. */
    protected static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        if (!expected.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return launch(expected, next);
    }

    protected static <T extends View> T view(Activity activity, int id) {
        T view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        return view;
    }

    protected static void type(Activity activity, int id, String text) {
        EditText edit = view(activity, id);
        edit.setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = view(activity, id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view whose text contains the given text. */
    protected static void clickText(Activity activity, String text) {
        TextView found = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no shown text " + text, found);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every text that is shown on the activity's screen, in order. */
    protected static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
