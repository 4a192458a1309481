/*
 * Runs the app's first start under Robolectric, from the launcher intent through the splash and
 * welcome screens to the main screen's home tab. The other tests launch the main screen directly
 * and either make the config call fail or leave the user logged out, to check the error view, its
 * tap-to-retry and which bottom tab stays shown. show prints each screen and draws it to a PNG
 * after idling the main looper, so the picture matches a laid-out frame. The tests share
 * BackendServer's replies and recorded requests, so a reset is needed before a retry can succeed.
 */
package tv.v51.android.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torrorio.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.ui.common.SplashActivity;
import tv.v51.android.ui.login.LoginActivity;
import tv.v51.android.ui.login.PhoneLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (job H1), as a user starts the app from the launcher. Run alone, it is the README's start
 * command: it prints each screen it reaches and saves a picture of it under target/screens.
 */
public class StartTest extends AppTestCase {

    @Test
    public void h1_launcherShowsSplashThenMainWithTheHomeTab() throws IOException {
        // Uses the intent a launcher would send, so the test starts whichever activity the
        // manifest marks as the launcher rather than one it picks.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity", launcher);
        SplashActivity splash = launch(SplashActivity.class, launcher);
        show(splash, "splash");
        // Nothing may start before time passes, because the splash must wait before moving on.
        assertTrue(shadowOf(splash).getNextStartedActivity() == null);

        // Moves the main looper's clock five seconds ahead, long enough for the splash's delay to
        // run, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        LoginActivity welcome = follow(splash, LoginActivity.class);
        show(welcome, "welcome");
        // Taps tv_login_have_a_look, which must lead to the main screen with no login.
        click(welcome, R.id.tv_login_have_a_look);
        final MainActivity main = follow(welcome, MainActivity.class);
        // The main screen must ask for the config before anything else is checked.
        assertEquals("config", awaitRequest("common", "config").action);
        // Waits for both the list request and the home tab's text, since the request can be
        // recorded before its response is drawn.
        await("the home tab's data", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.lastRequest("index", "listproduct") != null
                        && screenText(main).contains("热门");
            }
        });
        // Lets pending layout and image work finish before the picture is taken.
        settle();
        show(main, "main-home");
        // The banner picture fills a banner of the picture's height, and the shortcut row shows below it.
        View banner = view(main, R.id.fl_home_banner);
        // A banner as tall as its image shows the image neither cropped nor padded. The next check
        // keeps the banner above one pixel and under half the window, so it is neither empty nor
        // filling the screen.
        assertEquals(banner.getHeight(), ((View) view(main, R.id.iv_main_home_banner)).getHeight());
        assertTrue(banner.getHeight() > 1 && banner.getHeight() < banner.getRootView().getHeight() / 2);
        assertTrue(((View) view(main, R.id.sv_main_home_shortcut)).getGlobalVisibleRect(new Rect()));
        ((View) banner.getParent()).scrollBy(0, banner.getHeight());
        // The banner's parent was just scrolled by the banner's height, so this picture shows the
        // lists below it.
        show(main, "main-home-lists");
        TabLayout bar = view(main, R.id.bottom_bar);
        // There must be five bottom tabs, with the pager on its first page.
        assertEquals(5, bar.getTabCount());
        assertEquals(0, ((ViewPager) view(main, R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void h1_configFailureShowsErrorAndATapRetries() {
        // From here on the config call answers with code 400, so the main screen's first load
        // fails.
        BackendServer.reply("common", "config", 400, "服务器错误");
        MainActivity main = launch(MainActivity.class);
        awaitRequest("common", "config");
        settle();
        assertTrue(screenText(main).contains(main.getString(R.string.view_common_error)));

        // Restores the default replies, so the retry started by the tap can succeed.
        BackendServer.reset();
        clickText(main, main.getString(R.string.view_common_error));
        awaitRequest("common", "config");
        settle();
        // The pager must be visible once the retried config succeeds.
        assertEquals(View.VISIBLE, ((View) view(main, R.id.vp_main)).getVisibility());
    }

    @Test
    public void h1_aTabTappedAfterAConfigFailureLeavesTheFirstTabShownAfterTheRetry() {
        BackendServer.reply("common", "config", 400, "服务器错误");
        MainActivity main = launch(MainActivity.class);
        awaitRequest("common", "config");
        settle();
        TabLayout bar = view(main, R.id.bottom_bar);
        // Selects the second tab while the error is shown; idle runs the work the selection posts.
        bar.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        BackendServer.reset();
        clickText(main, main.getString(R.string.view_common_error));
        awaitRequest("common", "config");
        settle();
        // After the retry the first tab must be shown again, in both the bar and the pager, not
        // the tab picked during the failure.
        assertEquals(0, bar.getSelectedTabPosition());
        assertEquals(0, ((ViewPager) view(main, R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void h1_myTabWhenLoggedOutOpensLoginAndKeepsTheShownTab() {
        // There is no logIn here, so the user is logged out.
        MainActivity main = launch(MainActivity.class);
        awaitRequest("common", "config");
        settle();
        TabLayout bar = view(main, R.id.bottom_bar);
        // Selecting the fifth tab while logged out must open the phone login screen instead of
        // switching tabs.
        bar.getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        follow(main, PhoneLoginActivity.class);
        // The selection must snap back, so the home tab stays shown.
        assertEquals(0, bar.getSelectedTabPosition());
        assertEquals(0, ((ViewPager) view(main, R.id.vp_main)).getCurrentItem());
    }

    /** Prints the screen's activity and texts, and saves its picture. */
    private static void show(Activity activity, String name) throws IOException {
        // Lets the next frames come, so the screen is laid out as it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("[screen] " + activity.getClass().getSimpleName() + ": " + screenText(activity));
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The screens.dir system property picks the folder, with target/screens when it is unset;
        // mkdirs also creates any missing parents.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        try {
            // Quality is ignored for the lossless PNG format; the finally block closes the file
            // even when compress throws.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("[screen] picture " + new File(dir, name + ".png"));
    }
}
