/*
 * Robolectric tests for user pages, follower lists, user lists and circles. Each test opens a
 * screen with an explicit intent, taps or types, then checks the requests BackendServer recorded
 * and the resulting text, toast, dialog or next intent. logInAs1001 logs in as user 1001 so that
 * the user page and circle 302 count as the test user's own. After logIn, by contrast, requests
 * carry token-1 and those pages belong to someone else. openCircles and openCircle chain from the
 * circle list to one circle. Tests that call BackendServer.reset before an action make the later
 * awaitRequest and lastRequest see only requests sent after that point.
 */
package tv.v51.android.ui.ecosphere;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.torrorio.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.model.UserBean;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.eco.EcoerListActivity;
import tv.v51.android.ui.eco.FollowOrFanListActivity;
import tv.v51.android.ui.post.create.CreatePostActivity;
import tv.v51.android.ui.post.create.PostPreviewActivity;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The circle and user-page jobs (E1-E10). */
public class CircleJobsTest extends AppTestCase {

    /** Logs in as the stand-in's profile user 1001 (common/getinfobyid), so the pages are "mine". */
    private static void logInAs1001() {
        // The token set here is the one e10 expects in its pin request; the id makes the profile
        // page and circle 302 the test user's own.
        UserBean user = new UserBean();
        user.id = "1001";
        user.token = "token1001";
        user.mobile = "13800000001";
        UserSession.getInstance().login(RuntimeEnvironment.getApplication(), user, UserSession.TYPE_4);
    }

    private static EcoerDetailActivity openUser(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcoerDetailActivity.class);
        intent.putExtra("user_id", id);
        EcoerDetailActivity page = launch(EcoerDetailActivity.class, intent);
        // Waits for the profile request, then settles so that the profile is drawn before the
        // caller reads the screen.
        awaitRequest("common", "getinfobyid");
        settle();
        return page;
    }

    /** Taps the view of the given row of a list. */
    private static void clickRow(android.app.Activity activity, int listId, int row, int viewId) {
        // getChildAt counts the rows currently laid out, not adapter positions, so row 0 is the
        // first visible row.
        RecyclerView list = view(activity, listId);
        list.getChildAt(row).findViewById(viewId).performClick();
        settle();
    }

    @Test
    public void e1_userPageShowsProfileAndItsTabs() {
        logIn();
        EcoerDetailActivity page = openUser("1001");
        // openUser already waited for this request, so lastRequest can read it directly.
        assertEquals("1001", BackendServer.lastRequest("common", "getinfobyid").param("id"));
        assertEquals("1001", awaitRequest("user", "addVisit").param("userid"));
        assertEquals("1001", awaitRequest("zimeiti", "newlist").param("uid"));
        awaitText(page, "阳台弹唱《晴天》");
        String text = screenText(page);
        // The screen text is the failure message, so a missing name, intro or fan count shows what
        // was drawn.
        assertTrue(text, text.contains("小林") && text.contains("喜欢弹唱") && text.contains("粉丝 5"));

        // The timeline tab loads the circles of uid 1001, and the shop tab loads the shop of the
        // same user.
        clickText(page, page.getString(R.string.ecoer_detail_timeline));
        assertEquals("1001", awaitRequest("quanzi", "catelist").param("uid"));
        awaitText(page, "吉他爱好者");
        clickText(page, page.getString(R.string.ecoer_detail_shop));
        assertEquals("1001", awaitRequest("common", "getShopById").param("uid"));
    }

    @Test
    public void e2_followAUserRaisesTheFanCount() {
        logIn();
        EcoerDetailActivity page = openUser("1001");
        assertTrue(screenText(page).contains(page.getString(R.string.ecoer_detail_follow)));
        // Following sends guanzhu with the page's user as wid. The fan count then goes from 5 to
        // 6, and the button switches to the followed label.
        click(page, R.id.btn_ecoer_detail_follow);
        BackendServer.Request sent = awaitRequest("order", "guanzhu");
        assertEquals("token-1", sent.param("token"));
        assertEquals("1001", sent.param("wid"));
        awaitText(page, "粉丝 6");
        assertTrue(screenText(page).contains(page.getString(R.string.ecoer_detail_followed)));
    }

    @Test
    public void e3_wechatButtonShowsTheUsersQrCode() {
        logIn();
        EcoerDetailActivity page = openUser("1001");
        click(page, R.id.btn_ecoer_detail_wechat);
        // The popup is looked up on the application's shadow; it must be showing and hold a single
        // image.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView() instanceof ImageView);
    }

    @Test
    public void e4_myFansListFollowsBackAndOpensAFan() {
        logInAs1001();
        EcoerDetailActivity page = openUser("1001");
        // Tapping the fan count opens the fan list, which asks guanzhulist for tid 1001; its title
        // is formatted with 2 fans.
        click(page, R.id.tv_ecoer_detail_fan_count);
        FollowOrFanListActivity fans = follow(page, FollowOrFanListActivity.class);
        assertEquals("1001", awaitRequest("order", "guanzhulist").param("tid"));
        awaitText(fans, "阿峰");
        assertTrue(screenText(fans).contains(fans.getString(R.string.fan_list_title, 2)));
        RecyclerView list = view(fans, R.id.common_content);
        View row = list.getChildAt(0);
        // Following back the first fan sends wid 1002, and after settling the same row's icon
        // turns into the follow_each image.
        row.findViewById(R.id.iv_ecoer_follow_status).performClick();
        BackendServer.Request sent = awaitRequest("order", "guanzhu");
        assertEquals("1002", sent.param("wid"));
        settle();
        ImageView icon = row.findViewById(R.id.iv_ecoer_follow_status);
        assertEquals(R.drawable.ic_ecoer_follow_each, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Tapping the row body, not the icon, opens that fan's user page with user_id 1002.
        row.findViewById(R.id.rl_ecoer).performClick();
        Intent next = shadowOf(fans).getNextStartedActivity();
        assertEquals(EcoerDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("user_id"));
    }

    @Test
    public void e5_usersListOpensAUserPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcoerListActivity.class);
        intent.putExtra(EcoerListActivity.EXTRA_TITLE, "音乐人");
        // The cate1 extra is passed on to the shenglist request, and the list shows the musician
        // label.
        intent.putExtra(EcoerListActivity.EXTRA_CATE1, "1");
        EcoerListActivity users = launch(EcoerListActivity.class, intent);
        assertEquals("1", awaitRequest("index", "shenglist").param("cate1"));
        awaitText(users, "木木");
        assertTrue(screenText(users).contains(users.getString(R.string.ecoer_list_musician)));
        clickRow(users, R.id.common_content, 0, R.id.rl_ecoer);
        EcoerDetailActivity page = follow(users, EcoerDetailActivity.class);
        assertEquals("1001", awaitRequest("common", "getinfobyid").param("id"));
    }

    private static EcosphereListActivity openCircles() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcosphereListActivity.class);
        // The cate extra 3 is sent as cate1 3 in the catelist request.
        intent.putExtra("cate", "3");
        intent.putExtra("title", "圈子");
        EcosphereListActivity circles = launch(EcosphereListActivity.class, intent);
        assertEquals("3", awaitRequest("quanzi", "catelist").param("cate1"));
        awaitText(circles, "声乐交流圈");
        return circles;
    }

    /** Opens circle number row (0: 301 of user 1003, 1: 302 of user 1001) from the circle list. */
    private static EcosphereContentListActivity openCircle(int row) {
        EcosphereListActivity circles = openCircles();
        // Row 0 opens circle 301 and row 1 opens circle 302. The helper waits for the circle's
        // list and its first post before returning.
        clickRow(circles, R.id.recycler_view, row, R.id.rl_Ecosphere_list_item);
        EcosphereContentListActivity circle = follow(circles, EcosphereContentListActivity.class);
        awaitRequest("quanzi", "list");
        awaitText(circle, "我的第一首原创");
        return circle;
    }

    private static void confirmDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Fails at once if no dialog is showing, rather than clicking in a dialog that was already
        // dismissed.
        assertTrue(dialog.isShowing());
        clickIn(dialog.getWindow().getDecorView(), text);
        settle();
    }

    private static void clickIn(View view, String text) {
        // Unlike findText, every view with exactly this text is clicked and the search goes on
        // past a match. If nothing matches, nothing is clicked and no error is raised here.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickIn(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void e6_searchCirclesAndOpenOne() {
        EcosphereListActivity circles = openCircles();
        // The first load of the circle list asks with iffanpost 1.
        assertEquals("1", BackendServer.lastRequest("quanzi", "catelist").param("iffanpost"));
        // reset clears the first load, so the awaitRequest below can only find the search request
        // with the typed keyword.
        BackendServer.reset();
        type(circles, R.id.et_ecosphere_list, "吉他");
        click(circles, R.id.iv_ecosphere_list_search);
        assertEquals("吉他", awaitRequest("quanzi", "catelist").param("keyword"));
        settle();
        // Row 1 of the search result opens circle 302.
        clickRow(circles, R.id.recycler_view, 1, R.id.rl_Ecosphere_list_item);
        EcosphereContentListActivity circle = follow(circles, EcosphereContentListActivity.class);
        assertEquals("302", awaitRequest("quanzi", "list").param("themid"));
        awaitText(circle, "分享谱子和弹唱。");
        assertTrue(screenText(circle).contains("吉他爱好者"));
    }

    @Test
    public void e7_createACircleUploadsItsIconAndOpensIt() throws Exception {
        logIn();
        EcosphereListActivity circles = openCircles();
        click(circles, R.id.fl_toolbar_right);
        EcosphereCreateActivity create = follow(circles, EcosphereCreateActivity.class);
        click(create, R.id.iv_create_circle_icon);
        Intent pick = shadowOf(create).getNextStartedActivity();
        // The picked icon is a temporary file of exactly four bytes.
        java.io.File icon = java.io.File.createTempFile("circle", ".jpg");
        java.nio.file.Files.write(icon.toPath(), new byte[]{1, 2, 3, 4});
        // The picker's result is handed back by hand as a list of paths under the key list, with
        // RESULT_OK.
        Intent picked = new Intent().putStringArrayListExtra("list",
                new java.util.ArrayList<>(java.util.Collections.singletonList(icon.getPath())));
        shadowOf(create).receiveResult(pick, android.app.Activity.RESULT_OK, picked);
        type(create, R.id.et_create_input_title, "尤克里里");
        type(create, R.id.et_create_input_intro, "小四弦，大快乐。");
        click(create, R.id.fl_toolbar_right);

        BackendServer.Request upload = awaitRequest("common", "upfile");
        // The upload must carry the four bytes written above.
        assertEquals(4, upload.files.get(0).size());
        BackendServer.Request sent = awaitRequest("quanzi", "addcate");
        assertEquals("尤克里里", sent.param("quanname"));
        assertEquals("小四弦，大快乐。", sent.param("quannotice"));
        // The photo of the new circle is a path under files/upload/, which comes from the upload
        // reply; that is why upfile is awaited before addcate.
        assertTrue(sent.param("photo").startsWith("files/upload/"));
        settle();
        assertTrue(create.isFinishing());
        // After creating, the screen finishes and opens the new circle, whose page shows the title
        // 尤克里里.
        EcosphereContentListActivity circle = follow(create, EcosphereContentListActivity.class);
        assertTrue(screenText(circle).contains("尤克里里"));
    }

    @Test
    public void e7_createACircleWithoutATitleIsRefused() {
        logIn();
        EcosphereCreateActivity create = launch(EcosphereCreateActivity.class);
        type(create, R.id.et_create_input_intro, "小四弦，大快乐。");
        click(create, R.id.fl_toolbar_right);
        settle();
        // Without a title, only a toast appears: no upload, no addcate, and the screen stays open.
        assertEquals(create.getString(R.string.ecosphere_create_input_title1), lastToast());
        assertEquals(null, BackendServer.lastRequest("common", "upfile"));
        assertEquals(null, BackendServer.lastRequest("quanzi", "addcate"));
        assertTrue(!create.isFinishing());
    }

    @Test
    public void e8_followACircleAndOpenAPost() {
        logIn();
        // The follow check is answered as failed before the circle is opened, so the circle starts
        // out as not followed.
        BackendServer.reply("quanzi", "guanzhucate", BackendServer.CODE_FAILED, "未关注");
        EcosphereContentListActivity circle = openCircle(0);
        awaitRequest("quanzi", "guanzhucate");
        settle();
        assertTrue(screenText(circle).contains(circle.getString(R.string.ecoer_detail_follow)));
        click(circle, R.id.iv_ecosphere_content_post);
        // Posting in a circle that is not followed is refused with a toast.
        assertEquals(circle.getString(R.string.ecosphere_content_follow_first), lastToast());

        // reset clears the earlier guanzhucate check, so the awaitRequest below finds the follow
        // request with themid 301 and type 2.
        BackendServer.reset();
        click(circle, R.id.tv_ecosphere_content_att);
        BackendServer.Request sent = awaitRequest("quanzi", "guanzhucate");
        assertEquals("301", sent.param("themid"));
        assertEquals("2", sent.param("type"));
        assertEquals("token-1", sent.param("token"));
        awaitText(circle, circle.getString(R.string.ecoer_detail_followed));

        // Tapping the first post row opens the post detail screen.
        clickRow(circle, R.id.recycler_view, 0, R.id.ll_ecosphere_content_list_item);
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(tv.v51.android.ui.post.PostDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void e9_postIntoMyCircle() {
        logInAs1001();
        EcosphereContentListActivity circle = openCircle(1);
        click(circle, R.id.iv_ecosphere_content_post);
        CreatePostActivity create = follow(circle, CreatePostActivity.class);
        type(create, R.id.et_create_post_title, "新谱分享");
        click(create, R.id.iv_create_post_text);
        Intent input = shadowOf(create).getNextStartedActivity();
        // The text screen is not launched. Its result, with the extra text, is handed straight to
        // the post screen.
        shadowOf(create).receiveResult(input, android.app.Activity.RESULT_OK, new Intent().putExtra("text", "《晴天》前奏指法"));
        click(create, R.id.fl_toolbar_right);
        PostPreviewActivity preview = follow(create, PostPreviewActivity.class);
        assertTrue(screenText(preview).contains("《晴天》前奏指法"));
        // reset before publishing, so that the reloads checked below come only from this post.
        BackendServer.reset();
        click(preview, R.id.fl_toolbar_right);

        BackendServer.Request sent = awaitRequest("quanzi", "add");
        // The post goes into circle 302, whose owner is user 1001.
        assertEquals("302", sent.param("cid"));
        assertEquals("新谱分享", sent.param("title"));
        assertTrue(sent.param("content").contains("《晴天》前奏指法"));
        settle();
        assertEquals(preview.getString(R.string.create_post_publish_success), lastToast());
        assertTrue(preview.isFinishing());
        // Circle pages of earlier tests may reload too: this circle's own list is among the reloads.
        await("circle 302's list again", () -> BackendServer.requests().stream().anyMatch(
                r -> "quanzi".equals(r.script) && "list".equals(r.action) && "302".equals(r.param("themid"))));
    }

    @Test
    public void e10_ownerPinsAndDeletesAPostOfTheCircle() {
        logInAs1001();
        EcosphereContentListActivity circle = openCircle(1);
        // The sticky label opens a confirm dialog. The dingquan request follows only after
        // confirming, with the post id 511 and the 1001 token.
        clickText(circle, circle.getString(R.string.ecosphere_content_sticky));
        confirmDialog(circle.getString(R.string.view_dialog_confirm));
        BackendServer.Request pin = awaitRequest("quanzi", "dingquan");
        assertEquals("511", pin.param("themid"));
        assertEquals("token1001", pin.param("token"));
        settle();
        assertEquals(circle.getString(R.string.ecosphere_content_sticky_successed), lastToast());

        // Deleting also needs confirmation. Afterwards the post's title is gone from the screen.
        clickText(circle, "删除");
        confirmDialog(circle.getString(R.string.view_dialog_confirm));
        assertEquals("511", awaitRequest("quanzi", "delquan").param("themid"));
        settle();
        assertEquals(circle.getString(R.string.ecosphere_content_del_successed), lastToast());
        assertTrue(!screenText(circle).contains("我的第一首原创"));
    }
}
