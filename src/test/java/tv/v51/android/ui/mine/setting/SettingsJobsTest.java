/*
 * Robolectric tests that drive the settings, message-centre, push and share screens through their
 * real views, then check both what the screens show and the requests the fake backend recorded.
 * Most tests call logIn, launch or reach a screen, act on views by id or by their visible text,
 * and wait for the outcome. Push tests feed payloads to the push service or receiver, read the
 * posted notifications back from the shadow NotificationManager, and launch the target screen with
 * the intent the notification holds. The private helpers at the end find views by exact visible
 * text with a depth-first walk and tap them.
 */
package tv.v51.android.ui.mine.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.torrorio.android.R;
import com.torrorio.android.push.IntentService;
import com.torrorio.android.push.PushReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;
import tv.v51.android.db.Course;
import tv.v51.android.db.CourseHelper;
import tv.v51.android.db.DatabaseManager;
import tv.v51.android.db.Post;
import tv.v51.android.AppTestCase;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.mine.message.MessageActivity;
import tv.v51.android.ui.mine.message.MessageCommonActivity;
import tv.v51.android.ui.mine.message.MessageOrderActivity;
import tv.v51.android.ui.mine.message.MessageSettingActivity;
import tv.v51.android.ui.mine.UserAgreementActivity;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.post.create.PostPreviewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, messages, push and share jobs (ST1-ST6, MSG1-MSG3, T1, T5).
 */
public class SettingsJobsTest extends AppTestCase {

    @Test
    public void st1_settingsClearTheImageCache() throws IOException {
        logIn();
        // The picture goes into this subdirectory of the app cache dir, and the settings screen is
        // expected to count it in the cache size.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache");
        cache.mkdirs();
        File picture = new File(cache, "a.0");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // 2048 zero bytes make the label read "2.00K" (2048 / 1024 = 2.00, shown with two
            // decimals).
            out.write(new byte[2048]);
        }
        SettingActivity settings = launch(SettingActivity.class);
        TextView size = view(settings, R.id.tv_setting_cache);
        // The label is waited on rather than read at once, so it may be filled some time after
        // launch.
        await("cache size", () -> "2.00K".equals(size.getText().toString()));
        click(settings, R.id.ll_setting_clear_cache);
        // The clear action asks first, and the confirm button "确定" in the newest dialog is found
        // by its text.
        clickInDialog(ShadowDialog.getLatestDialog(), "确定");
        await("cleared", () -> "缓存已清除".equals(lastToast()));
        // After clearing, the label uses a different unit ("0M"), and the file itself is gone.
        assertEquals("0M", size.getText().toString());
        assertFalse(picture.exists());
    }

    @Test
    public void st2_emptyFeedbackIsRefusedThenFeedbackIsSent() {
        logIn();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.ll_setting_user_feedback);
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        // Input of spaces only counts as empty, so submit is refused with the "not input" toast.
        type(feedback, R.id.et_custom_suggest, "   ");
        click(feedback, R.id.tv_customer_submit);
        assertEquals(feedback.getString(R.string.mine_custom_feedback_not_input), lastToast());
        // Settling before the check lets any request the refused submit might have made be
        // recorded, so its absence is meaningful.
        settle();
        assertNull(BackendServer.lastRequest("user", "feedback"));

        type(feedback, R.id.et_custom_suggest, "希望增加夜间模式");
        // The counter shows the length of the eight-character text against the 200 limit.
        assertTrue(screenText(feedback).contains("8/200"));
        click(feedback, R.id.tv_customer_submit);
        BackendServer.Request sent = awaitRequest("user", "feedback");
        assertEquals("token-1", sent.param("token"));
        assertEquals("1", sent.param("type"));
        assertEquals("希望增加夜间模式", sent.param("content"));
        await("closed", feedback::isFinishing);
    }

    @Test
    public void st3_aboutShowsTheVersionAndOpensTheUserAgreement() throws Exception {
        // The agreement reply is registered before the screens open, so it is already there when
        // the agreement screen asks for document 699.
        BackendServer.replyData("zimeiti", "zimeitdetail", "[{\"id\": \"699\", \"title\": \"用户协议\", "
                + "\"content2\": [{\"type\": \"text\", \"text\": \"欢迎使用本应用。请遵守社区规范。\"}]}]");
        logIn();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.ll_setting_about_v51);
        AboutActivity about = follow(settings, AboutActivity.class);
        // The expected version comes from the package info, so the assertion follows whatever
        // versionName the build carries.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals("版本号：" + version, ((TextView) view(about, R.id.tv_about_version)).getText().toString());
        click(about, R.id.tv_about_customer);
        UserAgreementActivity agreement = follow(about, UserAgreementActivity.class);
        assertEquals("699", awaitRequest("zimeiti", "zimeitdetail").param("id"));
        TextView content = view(agreement, R.id.tv_content);
        await("agreement", () -> content.getText().toString().contains("欢迎使用本应用。请遵守社区规范。"));
    }

    @Test
    public void st4_failedUploadOpensItsPreviewAndIsDeleted() {
        logIn();
        Post failed = new Post();
        // A post in the published state saved to the local database is what the upload list shows.
        // Its thumbUrl holds the text the test later looks for in the row.
        failed.type = Post.STATE_PUBLISHED;
        failed.thumbUrl = "录了一段新歌";
        failed.title = "新歌";
        failed.createTime = 300;
        DatabaseManager.getInstance().savePost(RuntimeEnvironment.getApplication(), failed);
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.ll_setting_upload_list);
        UploadListActivity uploads = follow(settings, UploadListActivity.class);
        await("failed upload", () -> screenText(uploads).contains("录了一段新歌"));
        // A plain tap on the row starts the preview screen, and the started intent is read without
        // running it.
        clickRow(uploads, "录了一段新歌");
        Intent preview = shadowOf(uploads).getNextStartedActivity();
        assertEquals(PostPreviewActivity.class.getName(), preview.getComponent().getClassName());

        View row = find(uploads.getWindow().getDecorView(), "录了一段新歌");
        // The text view has no long-click handler, so the walk climbs to the nearest
        // long-clickable ancestor, the row itself.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        clickInDialog(ShadowDialog.getLatestDialog(), "确定");
        assertFalse(screenText(uploads).contains("录了一段新歌"));
        // Confirming the delete removes the row on screen and leaves no published posts in the
        // database.
        assertTrue(DatabaseManager.getInstance().getPublishedPosts(uploads).isEmpty());
    }

    @Test
    public void st5_downloadedLessonsAreSelectedAndDeletedWithTheirFiles() throws IOException {
        // The helper keeps the course table of the database open when it was first asked for.
        CourseHelper.getInstance().refreshCourseDao();
        // Each file holds only 16 bytes; the size the list shows ("12.5M") comes from the saved
        // fileSize field, not from the file.
        File first = lessonFile("101.mp4");
        File second = lessonFile("102.mp4");
        saveLesson("第1课 持琴姿势", first);
        saveLesson("第2课 调音", second);
        // Both lessons share one course title, so the list groups them under "吉他入门".
        assertEquals(2, CourseHelper.getInstance().getAllCourses().size());
        MainActivity main = openMyTab();
        click(main, R.id.ll_mine_setting);
        SettingActivity settings = follow(main, SettingActivity.class);
        click(settings, R.id.ll_setting_download_lesson);
        DownloadLessonActivity lessons = follow(settings, DownloadLessonActivity.class);
        settle();
        // The expected text lists the course title, then each chapter followed by its size. The
        // full screen text is the failure message.
        assertTrue(screenText(lessons), screenText(lessons).contains("吉他入门 | 第1课 持琴姿势 | 12.5M | 第2课 调音 | 12.5M"));
        // Tapping "编辑" switches the list into edit mode, which shows the bottom bar with
        // select-all and delete.
        clickRow(lessons, "编辑");
        assertEquals(View.VISIBLE, view(lessons, R.id.ll_download_lesson_bottom).getVisibility());
        click(lessons, R.id.tv_download_lesson_sel_all);
        click(lessons, R.id.tv_download_lesson_del);
        settle();
        assertFalse(screenText(lessons).contains("持琴姿势"));
        assertTrue(CourseHelper.getInstance().getAllCourses().isEmpty());
        // Deleting after select-all removes both database rows and both lesson files.
        assertFalse(first.exists() || second.exists());
    }

    /**
     * Creates a 16-byte file in the app's files dir and returns it, so a lesson can point at a
     * real file that deletion must remove.
     */
    private static File lessonFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        return file;
    }

    /**
     * Saves one lesson of the "吉他入门" course. chapterId is the file name (e.g. "101.mp4") and
     * localPath the full path of that file.
     */
    private static void saveLesson(String chapter, File file) {
        Course course = new Course();
        course.courseTitle = "吉他入门";
        course.chapterId = file.getName();
        course.chapterTitle = chapter;
        course.localPath = file.getPath();
        course.fileSize = "12.5M";
        CourseHelper.getInstance().saveCourse(course);
    }

    @Test
    public void st6_t5_msg3_pushShowsANotificationOfAnEnabledTypeAndItsTapOpensTheScreen() {
        logIn();
        SettingActivity settings = launch(SettingActivity.class);
        click(settings, R.id.ll_setting_new_msg_remind);
        MessageSettingActivity remind = follow(settings, MessageSettingActivity.class);
        // Switch off the system notices (type 3).
        SwitchCompat notices = switchFor(remind, "系统通知");
        assertTrue(notices.isChecked());
        // Clicking the switch toggles it, turning system notices off for the pushes below.
        notices.performClick();
        assertFalse(notices.isChecked());

        // The service is built through Robolectric's service setup, and messages are then handed
        // to it directly.
        IntentService service = Robolectric.setupService(IntentService.class);
        service.onReceiveMessageData(service, push("{\"type\":\"3\",\"noti_title\":\"系统通知\",\"noti_content\":\"系统维护\"}"));
        // With type 3 switched off, its push posts no notification.
        assertTrue(notifications().isEmpty());

        // Type 9 is still enabled, so this push posts exactly one notification, using noti_title
        // as the title and noti_content as the text.
        service.onReceiveMessageData(service, push("{\"type\":\"9\",\"noti_title\":\"订单消息\",\"noti_content\":\"您的订单已发货\"}"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("订单消息", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的订单已发货", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The order list is launched with the intent the notification would start, as if it were
        // tapped.
        MessageOrderActivity orders = launch(MessageOrderActivity.class, tap(shown.get(0)));
        BackendServer.Request page = awaitRequest("message", "page");
        assertEquals("1", page.param("token"));
        assertEquals("9", page.param("type"));
        await("order message", () -> screenText(orders).contains("您购买的吉他弦已发货，请注意查收"));
    }

    @Test
    public void t5_msg3_receiverShowsAPushAndItsTapOpensThatMessageList() {
        logIn();
        Intent broadcast = new Intent();
        // The receiver reads an action code and the payload as UTF-8 bytes from the broadcast
        // extras.
        broadcast.putExtra("action", 10001);
        broadcast.putExtra("payload", "{\"type\":\"5\",\"noti_title\":\"收到新的赞\",\"noti_content\":\"有人赞了你的帖子\"}"
                .getBytes(StandardCharsets.UTF_8));
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), broadcast);
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("收到新的赞", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        MessageCommonActivity list = launch(MessageCommonActivity.class, tap(shown.get(0)));
        assertEquals("5", awaitRequest("message", "page").param("type"));
        // The list opened by the type 5 notification shows the likes string.
        assertTrue(screenText(list).contains(list.getString(R.string.mine_message_zan)));
    }

    @Test
    public void msg3_anOlderNotificationOpensItsOwnMessageType() {
        logIn();
        IntentService service = Robolectric.setupService(IntentService.class);
        // Two pushes of different types are sent one after the other.
        service.onReceiveMessageData(service, push("{\"type\":\"1\",\"noti_title\":\"A\",\"noti_content\":\"a\"}"));
        service.onReceiveMessageData(service, push("{\"type\":\"5\",\"noti_title\":\"B\",\"noti_content\":\"b\"}"));
        List<Notification> shown = notifications();
        // Both stay posted, so the second does not replace the first.
        assertEquals(2, shown.size());
        for (Notification one : shown) {
            String title = one.extras.getString(Notification.EXTRA_TITLE);
            // Each notification's tap intent carries the type of its own push: "A" maps to "1" and
            // "B" to "5". The title serves as the assertion message.
            assertEquals(title, "A".equals(title) ? "1" : "5", tap(one).getStringExtra("type"));
        }
    }

    @Test
    public void msg2_aSystemMessageWithALongTitleIsShown() {
        logIn();
        // One system message whose ctitle is long is served as the page reply.
        BackendServer.replyData("message", "page", "[{\"id\": \"901\", \"ctype\": \"2\", \"type\": \"3\","
                + " \"ctitle\": \"关于社区内容规范的重要更新通知\", \"message\": \"维护\", \"creat_time\": \"2026-12-17 09:00\"}]");
        // The static launcher starts the screen from the application context. The test takes that
        // intent from the shadow application, so the extras are exactly what the launcher builds.
        MessageCommonActivity.launch(RuntimeEnvironment.getApplication(), "系统消息", "3");
        MessageCommonActivity list = launch(MessageCommonActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        awaitText(list, "维护 查看详情");
    }

    @Test
    public void msg1_msg2_messageCentreShowsUnreadCountsOpensAListAndItsPost() {
        // This test does not call logIn first, yet expects the unread count request to carry
        // "token-1".
        MainActivity main = openMyTab();
        assertEquals("token-1", awaitRequest("message", "numberOfUnreadMessages").param("token"));
        TextView badge = view(main, R.id.tv_message_count);
        await("unread badge", () -> "4".equals(badge.getText().toString()));
        click(main, R.id.rl_title_left);
        MessageActivity centre = follow(main, MessageActivity.class);
        // The centre row "@我的" shows a count of 3.
        await("unread counts", () -> screenText(centre).contains("@我的 | 3 | "));
        clickRow(centre, "@我的");
        // Opening the mention list first marks type 1 as read on the backend.
        assertEquals("1", awaitRequest("message", "setTypeToRead").param("type"));
        MessageCommonActivity list = follow(centre, MessageCommonActivity.class);
        BackendServer.Request page = awaitRequest("message", "page");
        assertEquals("1", page.param("token"));
        assertEquals("1", page.param("type"));
        await("mention", () -> screenText(list).contains("李四 | 在帖子中提到了你"));
        clickRow(list, "在帖子中提到了你");
        Intent post = shadowOf(list).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // Tapping a mention opens the post detail with the post parcelled under "ecosphere".
        assertEquals("5001", ((PostBean) post.getParcelableExtra("ecosphere")).id);
    }

    @Test
    public void t1_postIsSharedToQZoneAndTheShareIsCounted() {
        logIn();
        PostBean bean = new PostBean();
        bean.id = "501";
        // start sends its intent through the application context. It is picked up from the shadow
        // application and then launched.
        PostDetailActivity.start(RuntimeEnvironment.getApplication(), 1, bean, "1");
        PostDetailActivity post = launch(PostDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The share button is pressed only after the detail request has been made and the main
        // looper has settled.
        awaitRequest("quanzi", "quanzidetail");
        settle();
        click(post, R.id.fl_toolbar_right);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Choosing QZone closes the dialog, shows "分享成功" and reports the share with the post id as
        // qid.
        share.findViewById(R.id.tv_share_qq_zone).performClick();
        settle();
        assertFalse(share.isShowing());
        assertEquals("分享成功", lastToast());
        BackendServer.Request counted = awaitRequest("search", "share");
        assertEquals("token-1", counted.param("token"));
        assertEquals("501", counted.param("qid"));
    }

    /**
     * Wraps a JSON payload in the push SDK's transmit message. Only the payload bytes vary; every
     * other field is fixed.
     */
    private static GTTransmitMessage push(String payload) {
        return new GTTransmitMessage("app-id", "task-1", "msg-1", payload.getBytes(StandardCharsets.UTF_8),
                "com.torrorio.android", "client-1");
    }

    /**
     * Returns every notification posted to the shadow NotificationManager.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** What the system starts when the notification is tapped. */
    private static Intent tap(Notification notification) {
        // The shadow of the content PendingIntent gives back its saved intent without starting
        // anything.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Finds the switch in ll_message_setting whose own text equals the title. Every child there
     * must be a SwitchCompat for the cast to hold.
     */
    private static SwitchCompat switchFor(Activity activity, String title) {
        ViewGroup switches = view(activity, R.id.ll_message_setting);
        for (int i = 0; i < switches.getChildCount(); i++) {
            SwitchCompat one = (SwitchCompat) switches.getChildAt(i);
            if (title.equals(one.getText().toString())) {
                return one;
            }
        }
        // Failing with the title names the missing switch instead of returning null.
        throw new AssertionError("no switch " + title);
    }

    /** Taps the row that shows the text, as a finger on it would. */
    private static void clickRow(Activity activity, String text) {
        View row = find(activity.getWindow().getDecorView(), text);
        // Taps land on a row's container, so the walk climbs from the text view to the nearest
        // ancestor with a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        settle();
    }

    private static void clickInDialog(Dialog dialog, String text) {
        View found = find(dialog.getWindow().getDecorView(), text);
        // A missing button fails with a message naming the text instead of a NullPointerException.
        assertTrue("no " + text + " in the dialog", found != null);
        found.performClick();
        settle();
    }

    /**
     * Depth-first, parent before children; returns the first visible TextView (buttons included)
     * whose whole text equals the given text, or null. Only the view's own visibility is checked,
     * not its ancestors'.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
