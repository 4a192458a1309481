/*
 * Drives the find, search, dynamic-tab and media screens under Robolectric the way a user would,
 * then checks both what appears on screen and which parameters reached BackendServer. Each test
 * opens a starting screen (a main tab, a launched activity, or one started through a static start
 * method), acts with clicks, typing or taps, and waits by polling for a recorded request or a
 * visible text. The private helpers at the end find visible text by exact match, climb to a
 * clickable ancestor, or send real touch events. Each helper idles the main looper after acting,
 * so posted work has run before the next check.
 */
package tv.v51.android.ui.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrorio.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendServer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import tv.v51.android.AppTestCase;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.ui.comment.ShowPhotoActivity;
import tv.v51.android.ui.common.CommonWebViewActivity;
import tv.v51.android.ui.common.VideoViewActivity;
import tv.v51.android.ui.find.search.AllLabelActivity;
import tv.v51.android.ui.find.search.LabelMediaListActivity;
import tv.v51.android.ui.find.search.SearchActivity;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.shop.activity.EcoerShopDetailActivity;
import unnamed.FindFragment;
import unnamed.MediaMainFragment;
import unnamed.PopularMediaFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find and media jobs (F1-F14), each from where a user starts it.
 */
public class FindJobsTest extends AppTestCase {

    /** A tall screen, so the lists lay out the rows the tests look for. */
    @Before
    public void tallScreen() {
        // Robolectric applies qualifiers to activities created after this call, so it must run
        // before any test launches a screen.
        RuntimeEnvironment.setQualifiers("w360dp-h1200dp");
    }

    @Test
    public void f1_findTabShowsACategoryAndOpensAPost() {
        // Main tab 1 holds the find tab; choosing category index 1 there is expected to send
        // cate1=2 in the category search, as the next assertion pins.
        MainActivity main = openMainTab(1);
        findTab(main, 1);
        assertEquals("2", awaitRequest("search", "category").param("cate1"));
        View find = fragmentView(main, FindFragment.class);
        awaitText(find, "吉他指弹练习");
        // tapText climbs from the matching TextView to the first ancestor with a click listener,
        // so a tap on a title opens the row's target.
        tapText(find, "吉他指弹练习");
        follow(main, MediaDetailActivity.class);
        // The post opened from the find list must be the one with id 105, fetched through
        // zimeiti/zimeitdetail.
        assertEquals("105", awaitRequest("zimeiti", "zimeitdetail").param("id"));
    }

    @Test
    public void f2_searchShowsPostsPeopleAndProducts() {
        SearchActivity search = openSearch();
        // The search screen already shows content from its first searchlist answer before any
        // keyword is typed.
        awaitText(root(search), "二胡");
        type(search, R.id.et_search, "民谣");
        click(search, R.id.iv_find_search);
        assertEquals("民谣", awaitRequest("search", "hotsearch").param("keyword"));
        awaitText(root(search), "民谣吉他弹唱合集");
        // Switching to this result tab must show a person from the same keyword answer without
        // typing again.
        click(search, R.id.tv_search_eco);
        awaitText(root(search), "民谣阿峰");
        tapText(root(search), "民谣吉他弹唱合集");
        follow(search, MediaDetailActivity.class);
    }

    @Test
    public void f2_resultsShowWhenThePagesWereLaidOutBeforeTheAnswer() {
        SearchActivity search = openSearch();
        type(search, R.id.et_search, "民谣");
        // Clicked directly and followed only by executePendingTransactions, so the result pages
        // exist and get laid out below before the test waits for the answer.
        search.findViewById(R.id.iv_find_search).performClick();
        search.getSupportFragmentManager().executePendingTransactions();
        ViewPager pages = view(search, R.id.common_content);
        // Exact 1080x3000 pixel specs give the pager a full layout pass; the results must still
        // appear once awaitText lets the answer arrive.
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 3000);
        awaitText(root(search), "民谣吉他弹唱合集");
    }

    @Test
    public void f2_aUserWithNoHistorySeesTheHotWordsAndSearchesOne() {
        // Set before openSearch so the screen's first searchlist request already gets an empty
        // history and two hot words.
        BackendServer.replyData("search", "searchlist", "{\"history\": [], \"hot\": [\"口琴\", \"尤克里里\"]}");
        SearchActivity search = openSearch();
        awaitText(root(search), "尤克里里");
        // The history heading is expected even with no history; the message argument prints all
        // screen text if the check fails.
        assertTrue(screenText(search), screenText(search).contains(search.getString(R.string.search_history)));
        tapText(root(search), "口琴");
        assertEquals("口琴", awaitRequest("search", "hotsearch").param("keyword"));
    }

    @Test
    public void f2_emptyKeywordIsRefusedBeforeSending() {
        // Launched directly rather than through openSearch, so the test does not wait for
        // searchlist first.
        SearchActivity search = launch(SearchActivity.class);
        // A keyword of only spaces must be refused as empty, the same as no keyword at all.
        type(search, R.id.et_search, "   ");
        click(search, R.id.iv_find_search);
        // Settling first gives any request a chance to be recorded, so the null check below means
        // nothing was sent.
        settle();
        assertEquals(search.getString(R.string.search_not_null), lastToast());
        assertNull(BackendServer.lastRequest("search", "hotsearch"));
    }

    @Test
    public void f3_labelChipShowsThePostsOfTheLabel() {
        MainActivity main = openMainTab(1);
        findTab(main, 1);
        View find = fragmentView(main, FindFragment.class);
        awaitText(find, "吉他指弹练习");
        // The label chip opens the label list, which is expected to request cateid 12 for this
        // chip.
        tapText(find, "民谣");
        LabelMediaListActivity label = follow(main, LabelMediaListActivity.class);
        assertEquals("12", awaitRequest("search", "showlabel").param("cateid"));
        awaitText(root(label), "民谣小调练习");
        tapText(root(label), "民谣小调练习");
        follow(label, MediaDetailActivity.class);
    }

    @Test
    public void f4_allLabelsFromTheSearchOpenALabel() {
        SearchActivity search = openSearch();
        type(search, R.id.et_search, "民谣");
        click(search, R.id.iv_find_search);
        // A keyword search also sends a label request with the same keyword, and the more-labels
        // link appears with the results.
        assertEquals("民谣", awaitRequest("search", "label").param("keyword"));
        awaitText(root(search), "更多标签");
        click(search, R.id.tv_more_tag);
        AllLabelActivity labels = follow(search, AllLabelActivity.class);
        // The all-labels screen loads its labels through common/cate2; tapping one must request
        // that label's cateid.
        awaitRequest("common", "cate2");
        awaitText(root(labels), "摇滚");
        tapText(root(labels), "摇滚");
        follow(labels, LabelMediaListActivity.class);
        assertEquals("13", awaitRequest("search", "showlabel").param("cateid"));
    }

    @Test
    public void f5_dynamicTabShowsPopularPostsAndUsers() {
        MainActivity main = openMainTab(2);
        awaitRequest("index", "zuiconfig");
        awaitRequest("index", "shenglist");
        // The popular list of the dynamic tab must start at page 1.
        assertEquals("1", awaitRequest("search", "hotlist").param("page"));
        View popular = fragmentView(main, PopularMediaFragment.class);
        awaitText(popular, "古筝独奏《渔舟唱晚》");
        awaitText(popular, "官方推荐：春日弹唱");
        tapText(popular, "古筝独奏《渔舟唱晚》");
        follow(main, MediaDetailActivity.class);
        assertEquals("112", awaitRequest("zimeiti", "zimeitdetail").param("id"));
    }

    @Test
    public void f6_newestAndFollowedPostsOfTheDynamicTab() {
        // logIn gives the session token-1, which the newest and followed lists must send.
        logIn();
        MainActivity main = openMainTab(2);
        click(main, R.id.tv_media_main_new_title);
        // The most recent list request must carry both page 1 and the session's token, so an
        // earlier list request without them does not end the wait.
        await("the newest list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BackendServer.Request list = BackendServer.lastRequest("zimeiti", "list");
                return list != null && "1".equals(list.param("page")) && "token-1".equals(list.param("token"));
            }
        });
        View dynamic = fragmentView(main, MediaMainFragment.class);
        awaitText(dynamic, "二胡练习第十天");
        // The same fragment view is reused: switching to the followed title must replace its
        // content with the followed list.
        click(main, R.id.tv_media_main_att_title);
        assertEquals("token-1", awaitRequest("order", "shouguanzilist").param("token"));
        awaitText(dynamic, "关注的人新作：夜曲");
    }

    @Test
    public void f7_hotVoiceMoreShowsTheSelfMediaList() {
        MainActivity main = openMainTab(0);
        awaitRequest("zimeiti", "list");
        // The home tab's own zimeiti/list request is made and settled before the more link is
        // clicked.
        settle();
        click(main, R.id.tv_main_home_hot_voice_more);
        FindMediaActivity media = follow(main, FindMediaActivity.class);
        // pagesize 21 tells the self-media screen's request apart from the home tab's earlier
        // request to the same zimeiti/list endpoint.
        await("the self-media list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                BackendServer.Request list = BackendServer.lastRequest("zimeiti", "list");
                return list != null && "21".equals(list.param("pagesize"));
            }
        });
        awaitText(root(media), "二胡练习第十天");
        tapText(root(media), "二胡练习第十天");
        follow(media, MediaDetailActivity.class);
    }

    @Test
    public void f8_mediaPostShowsItsTextCommentsAndRewards() {
        MediaDetailActivity detail = openMediaDetail();
        assertEquals("105", awaitRequest("zimeiti", "zimeitdetail").param("id"));
        // Comments are fetched with themid equal to the post id, here 105 from openMediaDetail.
        assertEquals("105", awaitRequest("zimeiti", "pinglunlist").param("themid"));
        awaitRequest("index", "shanglist");
        awaitText(root(detail), "每天练一小时，手指终于不疼了。");
        awaitText(root(detail), "弹得真好，加油！");
    }

    @Test
    public void f9_voiceTopListFromTheVoiceCategory() {
        MainActivity main = openMainTab(1);
        voicePage(main);
        click(main, R.id.ll_v51_voice_ecological);
        V51VoiceTopActivity top = follow(main, V51VoiceTopActivity.class);
        // The category page's own cards ask for short lists too: the top list asks for ten.
        await("the top list's request", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                BackendServer.Request list = BackendServer.lastRequest("zimeiti", "list");
                return list != null && "10".equals(list.param("limit"));
            }
        });
        // Read again after the wait, the same last request must also carry cate1 3, the voice
        // category that voicePage selected.
        assertEquals("3", BackendServer.lastRequest("zimeiti", "list").param("cate1"));
        awaitText(root(top), "合唱团排练花絮");
        tapText(root(top), "合唱团排练花絮");
        follow(top, MediaDetailActivity.class);
    }

    @Test
    public void f10_voiceCategoryPageShowsShopsCirclesAndShortcuts() {
        MainActivity main = openMainTab(1);
        voicePage(main);
        // The voice category page asks for shops with cate1 3 and for the circle categories.
        assertEquals("3", awaitRequest("common", "shoplist").param("cate1"));
        awaitRequest("quanzi", "catelist");
        View find = fragmentView(main, FindFragment.class);
        awaitText(find, "小林的琴行");
        awaitText(find, "吉他爱好者");
        // The banner has the picture's height; the search icon draws small, beside the category tabs.
        View banner = find.findViewById(R.id.fl_home_banner);
        // More than 1 pixel means the banner took its picture's height instead of collapsing; less
        // than half the fragment keeps it from filling the page.
        assertTrue(banner.getHeight() > 1 && banner.getHeight() < find.getHeight() / 2);
        View search = find.findViewById(R.id.iv_find_search);
        // The icon's left edge must not be left of the tabs' right edge, so the two never overlap.
        assertTrue(search.getLeft() >= find.findViewById(R.id.tabs_find).getRight());
        // The drawn width (view width minus both paddings) must be at most half the view width, so
        // padding shrinks the icon.
        assertTrue(search.getWidth() - search.getPaddingLeft() - search.getPaddingRight() <= search.getWidth() / 2);
        click(main, R.id.ll_v51_voice_self_media);
        follow(main, FindMediaActivity.class);
        // The self-media shortcut carries the voice category on to its list as cate1 3.
        assertEquals("3", awaitRequest("zimeiti", "list").param("cate1"));
    }

    @Test
    public void f11_musicianShopsOpenAShop() {
        MainActivity main = openMusicHome();
        click(main, R.id.ll_v51_music_shop);
        MusicianShopActivity shops = follow(main, MusicianShopActivity.class);
        // The musician shops list must request new shops with cate1 1.
        assertEquals("1", awaitRequest("common", "newshoplist").param("cate1"));
        awaitText(root(shops), "阿峰二胡坊");
        tapText(root(shops), "阿峰二胡坊");
        // The shop detail is checked only by the intent the shops screen asked for; it is not
        // launched here.
        Intent next = shadowOf(shops).getNextStartedActivity();
        assertEquals(EcoerShopDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void f12_commentPhotosOpenFullScreen() {
        MediaDetailActivity detail = openMediaDetail();
        awaitText(root(detail), "弹得真好，加油！");
        settle();
        // The second photo of the comment is clicked, so the viewer must open on it and show 2/2.
        click(detail, R.id.item_comment_siv2);
        ShowPhotoActivity photos = follow(detail, ShowPhotoActivity.class);
        assertTrue(screenText(photos).contains("2/2"));
        ViewPager pager = view(photos, R.id.viewpager_showphoto);
        // Paging back to the first item and idling lets the page listener update the counter to
        // 1/2.
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenText(photos).contains("1/2"));
    }

    @Test
    public void f13_videoSectionPlaysItsUrl() {
        SectionBean video = new SectionBean();
        video.type = SectionBean.TYPE_VIDEO;
        video.url = "files/video/clip.mp4";
        video.thumb = "files/img/clip.jpg";
        // start records its intent on the application; startedFromApp takes it so the player
        // launches exactly as the app would.
        VideoViewActivity.start(RuntimeEnvironment.getApplication(), video);
        VideoViewActivity player = launch(VideoViewActivity.class, startedFromApp());
        JCVideoPlayerStandard jc = view(player, R.id.jc_video);
        assertTrue(jc.url, jc.url.startsWith("http://127.0.0.1:"));
        assertTrue(jc.url, jc.url.endsWith("/files/video/clip.mp4"));
    }

    @Test
    public void f14_webBannerOpensTheInAppBrowser() {
        MainActivity main = openMainTab(2);
        awaitRequest("index", "zuiconfig");
        View popular = fragmentView(main, PopularMediaFragment.class);
        awaitText(popular, "古筝独奏《渔舟唱晚》");
        // A real down/up touch pair at the banner's center, rather than performClick, reaches the
        // banner through its touch handling.
        tap(popular.findViewById(R.id.vf_banner_player));
        CommonWebViewActivity web = follow(main, CommonWebViewActivity.class);
        WebView webView = view(web, R.id.webview);
        // The WebView shadow reports the last URL it was told to load; the banner's relative page
        // path must be resolved against the local backend.
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/files/page/festival.html"));
    }

    /** Selects the voice category (声乐) of the find tab and waits for its page's banners. */
    private static void voicePage(MainActivity main) {
        // Category index 2 is the voice category; the wait ends only when the banner request
        // carries its cate1 3.
        findTab(main, 2);
        await("the voice page's banners", () -> {
            BackendServer.Request banners = BackendServer.lastRequest("index", "shouindex1");
            return banners != null && "3".equals(banners.param("cate1"));
        });
    }

    /** Selects a category tab of the find tab. */
    private static void findTab(MainActivity main, int index) {
        TabLayout tabs = view(main, R.id.tabs_find);
        tabs.getTabAt(index).select();
        // select fires the tab listener; idling runs what it posted so the category page is in
        // place before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The search screen, opened from the find tab's search icon. */
    private static SearchActivity openSearch() {
        MainActivity main = openMainTab(1);
        click(main, R.id.iv_find_search);
        SearchActivity search = follow(main, SearchActivity.class);
        // Waiting for searchlist means the screen's opening request has been made before callers
        // type or click.
        awaitRequest("search", "searchlist");
        return search;
    }

    /** A self-media post's detail, opened the way a list opens it. */
    private static MediaDetailActivity openMediaDetail() {
        PostBean post = new PostBean();
        post.id = "105";
        // start records the intent on the application, as a list would; the launch below then uses
        // that intent.
        MediaDetailActivity.start(RuntimeEnvironment.getApplication(), 0, post, post.id);
        return launch(MediaDetailActivity.class, startedFromApp());
    }

    private static Intent startedFromApp() {
        // Robolectric removes the intent it returns, so a second call gives the next one; null
        // means no screen was started and the test fails here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static View root(Activity activity) {
        // The decor view roots the activity's whole window, so text searches cover every part of
        // the screen.
        return activity.getWindow().getDecorView();
    }

    private static void awaitText(final View root, final String text) {
        await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until a visible TextView with exactly this text exists anywhere under
                // root.
                return findExact(root, text) != null;
            }
        });
    }

    /** Taps the shown text as a finger does: the tap goes to it or to the row that holds it. */
    private static void tapText(View root, String text) {
        View view = findExact(root, text);
        assertNotNull("no shown text " + text, view);
        // Stops at the first view with a click listener, or at the top view whose parent is not a
        // View, which is then clicked even without a listener.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap (down and up) in the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Coordinates are relative to the view, and the up event comes 50 ms after the down at the
        // same point, so the pair reads as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findExact(View view, String text) {
        // An invisible or gone view hides its whole subtree, so texts on hidden pages are never
        // matched.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only an exact match counts: a search for 民谣 does not match 民谣吉他弹唱合集.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so the first match in drawing order wins when a text
            // appears twice.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findExact(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
