/*
 * Robolectric tests that drive the home, music home, course, chapter and homework screens with
 * taps and typed text, then check the requests that BackendServer recorded and what the screens
 * show or which screen they asked to open. Most tests build on a chain of private openers:
 * openHome, or openMusicHome then tapCourse, openCourseHome, openCourseDetail and openChapter.
 * Each opener waits for its requests and text before the next one taps onward. next only checks
 * the intent a screen asked for, while started also launches it. Tests that replace a backend
 * reply do so before opening the screen, so the first request already gets the new reply.
 */
package tv.v51.android.ui.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.db.Course;
import tv.v51.android.db.CourseHelper;
import tv.v51.android.ui.chapterdetail.ChapterDetailActivity;
import tv.v51.android.ui.chapterdetail.ChapterVideoActivity;
import tv.v51.android.ui.common.ActionAreaActivity;
import tv.v51.android.ui.course.detail.CourseDetailActivity;
import tv.v51.android.ui.ecosphere.EcosphereContentListActivity;
import tv.v51.android.ui.find.MusicianShopActivity;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.main.view.BannerFlipper;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.mine.workrecord.MineWorkRecordActivity;
import tv.v51.android.ui.post.PostDetailActivity;
import tv.v51.android.ui.post.create.CreatePostActivity;
import tv.v51.android.ui.post.create.PostInputTextActivity;
import tv.v51.android.ui.post.create.PostPreviewActivity;
import tv.v51.android.ui.reward.RewardMoneyActivity;
import tv.v51.android.ui.shop.activity.ProductDetailActivity;
import unnamed.MusicHomeFragment;
import unnamed.TrainingDynamicFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home, music and course jobs (H2-H13), each from where a user starts it.
 */
public class HomeJobsTest extends AppTestCase {

    /** The app opens a new store for every test; the process-wide course helper must use it. */
    @Before
    public void useThisTestsStore() {
        // Runs before each test so the singleton works against this test's store; without it, the
        // lookups of course 2111 in the chapter tests would read the store of an earlier test.
        CourseHelper.getInstance().refreshCourseDao();
    }

    @Test
    public void h2_homeTabShowsHotMusicVoicesAndCirclesAndOpensThem() {
        MainActivity main = openHome();
        // lastRequest does not wait. openHome already waited for the hot-music title, which needs
        // this reply, so the request has been recorded by now.
        BackendServer.Request music = BackendServer.lastRequest("index", "listproduct");
        // The home asks for three products with ifhot 1; the zimeiti list and the quanzi catelist
        // each ask for four.
        assertEquals("3", music.param("limit"));
        assertEquals("1", music.param("ifhot"));
        assertEquals("4", BackendServer.lastRequest("zimeiti", "list").param("limit"));
        assertEquals("4", BackendServer.lastRequest("quanzi", "catelist").param("limit"));
        String shown = screenText(main);
        assertTrue(shown.contains("原创专辑《夏夜》"));
        assertTrue(shown.contains("二胡练习第十天"));
        assertTrue(shown.contains("吉他爱好者"));
        // Each hot-music title reads on one line, the big tile's inside its picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The main looper is idled for 100 ms first so that layout has run; before layout a
        // TextView has no layout to count lines from.
        for (int title : new int[] {R.id.tv_main_home_music_left, R.id.tv_main_home_music_top}) {
            assertEquals(1, ((TextView) view(main, title)).getLineCount());
        }
        View left = view(main, R.id.tv_main_home_music_left);
        // The big tile's title must end within its parent's height, that is, inside the picture
        // and not below it.
        assertTrue(left.getBottom() <= ((View) left.getParent()).getHeight());
        // The big tile shows the first listed product, so its frame opens product 201.
        click(main, R.id.fl_main_home_music_left);
        assertEquals("201", next(main, ProductDetailActivity.class).getStringExtra("product_id"));
        // The circle name is a plain label, so the tap goes to the row that holds it.
        clickParent(main, "吉他爱好者");
        next(main, EcosphereContentListActivity.class);
    }

    @Test
    public void h2_homeFinishesLoadingWhenHotMusicHasOneItem() {
        // Only one hot item is returned. The test passes only if openHome still sees the title and
        // loading completes with fewer than three items.
        BackendServer.replyData("index", "listproduct", "{\"count\": \"1\", \"total\": \"1\", \"list\": [{\"id\": \"201\","
                + " \"proname\": \"原创专辑《夏夜》\", \"proimg\": \"files/img/product202.jpg\"}]}");
        MainActivity main = openHome();
        // With a single item, the row of smaller tiles stays in the layout but is hidden as
        // INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, view(main, R.id.ll_main_home_music_bottom).getVisibility());
    }

    @Test
    public void h3_bannerTapsOpenThePostTheProductAndTheCirclePost() {
        MainActivity main = openHome();
        BannerFlipper banner = view(main, R.id.vf_banner_player);
        // The index reply holds three banners. Each tap goes through tap() so the flipper's
        // gesture handling sees a real down and up, and showNext moves to the next banner before
        // the next tap.
        assertEquals(3, banner.getChildCount());
        tap(banner);
        // The banners open, in order, post 101, product 201 and a circle post. Each next call
        // takes one started intent off the queue.
        assertEquals("101", next(main, MediaDetailActivity.class).getStringExtra("id"));
        banner.showNext();
        tap(banner);
        assertEquals("201", next(main, ProductDetailActivity.class).getStringExtra("product_id"));
        banner.showNext();
        tap(banner);
        next(main, PostDetailActivity.class);
    }

    @Test
    public void h4_selfMediaShortcutSwitchesToTheDynamicTab() {
        MainActivity main = openHome();
        clickParent(main, main.getString(R.string.main_home_self_media));
        // The shortcut must move both the bottom bar and the pager to position 2, so the tab and
        // the page stay in step.
        assertEquals(2, ((TabLayout) view(main, R.id.bottom_bar)).getSelectedTabPosition());
        assertEquals(2, ((ViewPager) view(main, R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void h5_activityAreaListsPostsAndOpensOne() {
        // The activity is started from the application context, so its intent is queued on the
        // application's shadow, which is where started() reads it.
        ActionAreaActivity.start(RuntimeEnvironment.getApplication());
        ActionAreaActivity area = started(ActionAreaActivity.class);
        // The first load asks for page 1.
        assertEquals("1", awaitRequest("zimeiti", "activelist").param("page"));
        awaitText(area, "夏日弹唱大赛报名中");
        assertTrue(screenText(area).contains("原创歌曲征集"));
        click(area, R.id.rl_Ecosphere_list_item);
        // The tapped row opens the media screen with id 601.
        assertEquals("601", next(area, MediaDetailActivity.class).getStringExtra("id"));
    }

    /** The music home is the find tab's music category page. */
    @Test
    public void h6_musicHomeShowsBannersCoursesAndDailyPicksAndOpensThem() {
        logIn();
        MainActivity main = openMusicHome();
        // The shouindex1, weiindex1 and listproduct requests of the music home each carry cate1 or
        // ifin 1.
        assertEquals("1", awaitRequest("index", "shouindex1").param("cate1"));
        assertEquals("1", awaitRequest("index", "weiindex1").param("cate1"));
        assertEquals("1", awaitRequest("index", "listproduct").param("ifin"));
        // The daily banner rows follow the tall header: one header and one banner.
        final RecyclerView list = fragmentView(main, MusicHomeFragment.class).findViewById(R.id.recycler_view);
        // Waits on the adapter count, not on text: the list reaches exactly two rows, the header
        // and one banner row, only after the banner reply is bound.
        await("daily banners", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        click(main, R.id.ll_v51_music_shop);
        next(main, MusicianShopActivity.class);
        // tapCourse waits for the 乐器 category and taps its icon. The intent carries course_id 2,
        // which openCourseHome later sees as parentid 2 in the jiao2 request.
        tapCourse(main);
        Intent course = next(main, CourseHomeActivity.class);
        assertEquals("2", course.getStringExtra("course_id"));
    }

    @Test
    public void h7_courseCategoryShowsTutorialsOfTheChosenGroup() {
        logIn();
        CourseHomeActivity home = openCourseHome();
        assertTrue(screenText(home).contains("民谣吉他弹唱"));
        // Switching the group reloads the tutorial list, so the avatar tapped next belongs to the
        // 尤克里里 tutorial.
        clickParent(home, "尤克里里");
        awaitText(home, "尤克里里七天速成");
        click(home, R.id.iv_course_home_avatar);
        follow(home, CourseDetailActivity.class);
        // For that reason the detail asks jiaoclist for cate 221, not for the 211 seen in h8.
        assertEquals("221", awaitRequest("index", "jiaoclist").param("cate"));
    }

    @Test
    public void h8_courseShowsChaptersAndTrainingDescription() {
        logIn();
        CourseDetailActivity detail = openCourseDetail();
        assertEquals("211", awaitRequest("index", "jiao3").param("id"));
        // The token is the one set by logIn.
        assertEquals("token-1", BackendServer.lastRequest("index", "jiaoclist").param("token"));
        awaitText(detail, "基本和弦");
        // The description and chapter list are tabs chosen by their label text. The chapter row is
        // only tapped after switching back to the chapter tab.
        clickText(detail, detail.getString(R.string.course_detail_training_description));
        awaitText(detail, "三十天从零学会弹唱");
        clickText(detail, detail.getString(R.string.course_detail_select_chapters));
        click(detail, R.id.rl_select_chapter);
        follow(detail, ChapterDetailActivity.class);
    }

    @Test
    public void h9_chapterDownloadsItsVideoThenStartsTraining() {
        logIn();
        ChapterDetailActivity chapter = openChapter();
        // The chapter loads its data by chapter id 2111. The shichang value of that reply is shown
        // as 05:30.
        assertEquals("2111", awaitRequest("index", "jiaocbyid").param("id"));
        awaitText(chapter, "05:30");
        assertTrue(screenText(chapter).contains("乐器 > 民谣吉他弹唱"));
        // The first tap on the start area downloads the video. Once the download is done, the same
        // area reads the start-training text with count 1.
        click(chapter, R.id.rl_chapter_detail_start_train);
        awaitText(chapter, chapter.getString(R.string.chapter_detail_start_training, "1"));
        // The downloaded chapter is stored under its id 2111, with localPath pointing at the file.
        Course course = CourseHelper.getInstance().findCourseByName("2111");
        // The served video is 64 KiB, so the file must hold 64 × 1024 = 65536 bytes; a shorter
        // file means the download was cut off.
        assertEquals(64 * 1024, new File(course.localPath).length());
        // The second tap on the same area no longer downloads. It opens the video screen with the
        // stored path.
        click(chapter, R.id.rl_chapter_detail_start_train);
        assertEquals(course.localPath, next(chapter, ChapterVideoActivity.class).getStringExtra("video_path"));
    }

    @Test
    public void h9_aFailedDownloadCanBeStartedAgain() {
        // Nothing listens on port 1, so the video's download fails.
        BackendServer.replyData("index", "jiaocbyid", "[{\"id\": \"2111\", \"title\": \"认识吉他\","
                + " \"content\": \"http://127.0.0.1:1/2111.mp4\", \"shichang\": \"05:30\"}]");
        // The reply is replaced before logging in and opening the chapter, so the chapter's first
        // jiaocbyid already gets the unreachable video address.
        logIn();
        final ChapterDetailActivity chapter = openChapter();
        awaitText(chapter, "05:30");
        click(chapter, R.id.rl_chapter_detail_start_train);
        // The start area becomes clickable again only after the download has failed.
        await("the failed download", () -> view(chapter, R.id.rl_chapter_detail_start_train).isClickable());
        // After a failure the start area is shown again and the download progress is hidden, so
        // the user can tap to retry.
        assertEquals(View.VISIBLE, view(chapter, R.id.ll_chapter_detail_start_train).getVisibility());
        assertEquals(View.GONE, view(chapter, R.id.ll_chapter_detail_download).getVisibility());
    }

    @Test
    public void h10_chapterVideoPlaysAndItsEndShowsTheLearnCompleteDialog() {
        logIn();
        ChapterDetailActivity chapter = openChapter();
        awaitText(chapter, "05:30");
        click(chapter, R.id.rl_chapter_detail_start_train);
        awaitText(chapter, chapter.getString(R.string.chapter_detail_start_training, "1"));
        Course course = CourseHelper.getInstance().findCourseByName("2111");
        // Registers the downloaded file with the shadow media player as 1000 ms long, with no
        // preparation delay. Without this, the shadow player has no media info for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(course.localPath), new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(chapter, R.id.rl_chapter_detail_start_train);
        ChapterVideoActivity video = follow(chapter, ChapterVideoActivity.class);
        JCVideoPlayerStandard player = view(video, R.id.custom_videoplayer_standard);
        // The player must be given the local file, not the remote address.
        assertEquals(course.localPath, player.url);
        // With no Wi-Fi the player first asks whether to play; the user goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle lets the player start and the lyrics load; the chapter's lyrics give two rows.
        settle();
        assertEquals(2, ((RecyclerView) view(video, R.id.rv_chapter_lyrics)).getAdapter().getItemCount());
        // Calling onAutoCompletion stands for the video reaching its end. That end sends jiaolearn
        // and then shows the dialog.
        player.onAutoCompletion();
        BackendServer.Request learn = awaitRequest("search", "jiaolearn");
        assertEquals("2111", learn.param("id"));
        // This request carries the token as 1, unlike the token-1 that other requests in this file
        // carry.
        assertEquals("1", learn.param("token"));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text is the obtain-integral string filled with 5.
        assertEquals(video.getString(R.string.chapter_detail_obtain_integral, "5"),
                ((TextView) dialog.findViewById(R.id.tv_tutorial_complete_integral)).getText().toString());
        // The video screen keeps the finished chapter id in a static field.
        assertEquals("2111", ChapterVideoActivity.currentChapterId);
    }

    @Test
    public void h11_chapterRewardTabListsProductsAndOpensRewardAndProduct() {
        logIn();
        ChapterDetailActivity chapter = openChapter();
        // Opening the chapter loads both its related products (jiaoproduct by jiaoid) and the
        // shanglist by pid, all keyed by chapter id 2111.
        BackendServer.Request products = awaitRequest("index", "jiaoproduct");
        assertEquals("2111", products.param("jiaoid"));
        assertEquals("token-1", products.param("token"));
        assertEquals("2111", awaitRequest("index", "shanglist").param("pid"));
        awaitText(chapter, "吉他变调夹");
        // The related product's price is shown with two decimals.
        assertTrue(screenText(chapter).contains("¥15.00"));
        click(chapter, R.id.tv_post_detail_reward);
        // The reward screen gets the chapter id as pid and the type jiao.
        Intent reward = next(chapter, RewardMoneyActivity.class);
        assertEquals("2111", reward.getStringExtra("pid"));
        assertEquals("jiao", reward.getStringExtra("type"));
        click(chapter, R.id.tv_related_see_detail);
        assertEquals("201", next(chapter, ProductDetailActivity.class).getStringExtra("product_id"));
    }

    @Test
    public void h12_trainingDynamicsListWorksAndHandedInHomeworkIsSent() {
        logIn();
        ChapterDetailActivity chapter = openChapter();
        // The training-dynamic tab loads works and dynamics for the same chapter, and its header
        // shows the count 2.
        clickText(chapter, chapter.getString(R.string.chapter_detail_training_dynamic));
        BackendServer.Request works = awaitRequest("index", "jiaoworklist");
        assertEquals("2111", works.param("jiaoid"));
        assertEquals("2111", awaitRequest("search", "dynamiclist").param("jiaoid"));
        awaitText(chapter, "第一次完整弹下来了");
        awaitText(chapter, chapter.getString(R.string.chapter_detail_training_dynamic_num, "2"));
        // A liked dynamic keeps the liked icon when its row is drawn again.
        RecyclerView dynamics = fragmentView(chapter, TrainingDynamicFragment.class).findViewById(R.id.common_content);
        // findViewById returns the first match in the tree, so this is the praise count of the
        // first dynamic, 501.
        TextView praise = dynamics.findViewById(R.id.tv_training_dynamic_praise_num);
        praise.performClick();
        assertEquals("501", awaitRequest("order", "zimeiding").param("themid"));
        // The count reads 5 once the zimeiding reply has been applied.
        await("the like", () -> "5".equals(praise.getText().toString()));
        // Rebinding every row checks that the bind step reads the liked state. The top compound
        // drawable (index 1) must still be the liked icon, and the count must still be 5.
        dynamics.getAdapter().notifyDataSetChanged();
        settle();
        TextView redrawn = dynamics.findViewById(R.id.tv_training_dynamic_praise_num);
        assertEquals("5", redrawn.getText().toString());
        assertEquals(R.drawable.ic_ecoer_detail_self_media_good, shadowOf(redrawn.getCompoundDrawables()[1]).getCreatedFromResId());
        click(chapter, R.id.tv_training_dynamic_hand_in_homework);
        // next does not start the screen, so the captured intent is launched by hand. The same
        // pattern is used for the text input and the preview.
        CreatePostActivity create = launch(CreatePostActivity.class, next(chapter, CreatePostActivity.class));
        type(create, R.id.et_create_post_title, "第一周作业");
        click(create, R.id.iv_create_post_text);
        PostInputTextActivity input = launch(PostInputTextActivity.class, next(create, PostInputTextActivity.class));
        type(input, R.id.et_post_text, "C和弦换G和弦练熟了");
        click(input, R.id.fl_toolbar_right);
        // The input screen's result is handed back to the post screen by hand, with the input's
        // intent as the request, so that the typed text reaches the post.
        shadowOf(create).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        settle();
        click(create, R.id.fl_toolbar_right);
        PostPreviewActivity preview = launch(PostPreviewActivity.class, next(create, PostPreviewActivity.class));
        click(preview, R.id.fl_toolbar_right);
        BackendServer.Request add = awaitRequest("homework", "add");
        assertEquals("2111", add.param("jiaoid"));
        assertEquals("第一周作业", add.param("title"));
        // The content is passed as the failure message so that a mismatch shows what was sent.
        assertTrue(add.param("content"), add.param("content").contains("C和弦换G和弦练熟了"));
        settle();
        assertEquals(preview.getString(R.string.create_post_publish_success), lastToast());
        // After the success toast, the preview finishes.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void h13_myHomeworkRecordsListTheStudiedChapters() {
        MainActivity main = openMyTab();
        click(main, R.id.ll_mine_work_record);
        // The work record screen asks homework study with token 1 and lists each studied chapter
        // with its time, its chapter count (3节) and its course name.
        MineWorkRecordActivity records = follow(main, MineWorkRecordActivity.class);
        assertEquals("1", awaitRequest("homework", "study").param("token"));
        awaitText(records, "2023-11-15 20:10");
        assertTrue(screenText(records).contains("3节"));
        assertTrue(screenText(records).contains("民谣吉他弹唱"));
        // A liked record keeps the liked icon when its row is drawn again.
        RecyclerView rows = view(records, R.id.common_content);
        // The first row's like is tapped. The count is then re-read from the current first row,
        // because rows may be rebound after the reply.
        rows.getChildAt(0).findViewById(R.id.tv_record_zan_num).performClick();
        TextView zan = rows.getChildAt(0).findViewById(R.id.tv_record_zan_num);
        await("the like", () -> "7".equals(zan.getText().toString()));
        // As in h12, every row is rebound, and the first row must keep count 7 and the liked top
        // icon.
        rows.getAdapter().notifyDataSetChanged();
        settle();
        TextView redrawn = rows.getChildAt(0).findViewById(R.id.tv_record_zan_num);
        assertEquals("7", redrawn.getText().toString());
        assertEquals(R.drawable.ic_ecoer_detail_self_media_good, shadowOf(redrawn.getCompoundDrawables()[1]).getCreatedFromResId());
        click(records, R.id.ll_message_common_item);
        // A record row opens the media screen with id 701.
        assertEquals("701", next(records, MediaDetailActivity.class).getStringExtra("id"));
    }

    /** Taps the music home's course category 乐器. */
    private static void tapCourse(MainActivity main) {
        // The category list fills in only after its reply, so the label is looked up again after
        // the wait; await's check returns only a boolean.
        final View music = fragmentView(main, MusicHomeFragment.class);
        await("the course 乐器", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(music, "乐器") != null;
            }
        });
        View courseItem = (View) findText(music, "乐器").getParent();
        // The icon is a sibling of the label inside the category item; the icon takes the tap.
        courseItem.findViewById(R.id.iv_course_category).performClick();
    }

    private CourseHomeActivity openCourseHome() {
        MainActivity main = openMusicHome();
        tapCourse(main);
        CourseHomeActivity home = follow(main, CourseHomeActivity.class);
        // The parentid equals the course_id 2 carried by the intent that tapCourse caused.
        assertEquals("2", awaitRequest("index", "jiao2").param("parentid"));
        awaitText(home, "民谣吉他弹唱");
        return home;
    }

    private MainActivity openHome() {
        // Waits for the config, the index config and the circle requests, then for a hot-music
        // title and a circle name, so callers get a home with both sections drawn.
        final MainActivity main = launch(MainActivity.class);
        awaitRequest("common", "config");
        awaitRequest("index", "indexconfig1");
        awaitRequest("quanzi", "catelist");
        awaitText(main, "原创专辑《夏夜》");
        awaitText(main, "吉他爱好者");
        return main;
    }

    /** A finger tap on the view, as the gesture detectors see it. */
    private static void tap(View view) {
        // Both events share one downTime. The up comes 50 ms after the down, at the same point
        // (10, 10), so it reads as a short tap, not a long press or a fling.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling the main looper runs the click work the gesture handler posted, so the next
        // intent is queued before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ChapterDetailActivity openChapter() {
        CourseDetailActivity detail = openCourseDetail();
        // Waits for the first chapter's title so that the chapter row exists before it is tapped.
        awaitText(detail, "认识吉他");
        click(detail, R.id.rl_select_chapter);
        return follow(detail, ChapterDetailActivity.class);
    }

    private CourseDetailActivity openCourseDetail() {
        CourseHomeActivity home = openCourseHome();
        click(home, R.id.iv_course_home_avatar);
        return follow(home, CourseDetailActivity.class);
    }

    /** Starts the activity that the app asked for from its application context. */
    private static <T extends Activity> T started(Class<T> type) {
        // getNextStartedActivity removes the intent from the application's queue. The class is
        // checked before the intent is launched.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Taps the view that holds the shown text (a list item whose label is not itself clickable). */
    private static void clickParent(Activity activity, String text) {
        View label = findText(activity.getWindow().getDecorView(), text);
        assertTrue("no shown text " + text, label != null);
        ((View) label.getParent()).performClick();
        // Idling runs whatever the click posted, so a following next sees the started intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view whose whole text is the given one, shown or not. */
    private static TextView findText(View view, String text) {
        // Matches the whole text, not a part of it. The search is depth-first in child order, so
        // the first match in tree order wins; it returns null when nothing matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The intent of the screen the activity asked for, without starting it. */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        // The intent is taken off this activity's queue, so each call consumes one started screen
        // and a second call sees the screen started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }
}
