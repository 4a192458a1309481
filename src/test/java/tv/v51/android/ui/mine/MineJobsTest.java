/*
 * Checks the my tab and the profile screens it leads to against BackendServer. Each test logs in
 * or opens the my tab, drives views by id, and then asserts both the requests the app sent and
 * what the screens show. Screens are launched one at a time, so results between them are handed
 * back by hand with receiveResult. row and clickIn reach into lists and dialogs by position and by
 * text. picture makes a five-byte file whose size the edit test checks in the upload.
 */
package tv.v51.android.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torrorio.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.ui.common.FriendInvitationActivity;
import tv.v51.android.ui.common.WebViewActivity;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.mine.edit.EditInformationActivity;
import tv.v51.android.ui.mine.edit.SelectCityActivity;
import tv.v51.android.ui.mine.edit.SelectProvinceActivity;
import tv.v51.android.ui.mine.visit.MineVisitActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my-tab and my-profile jobs (M1-M8). */
public class MineJobsTest extends AppTestCase {

    /**
     * Returns the child at that index among the rows currently attached, which after layout start
     * at the first shown row; it is null when fewer rows are attached.
     */
    private static View row(Activity activity, int index) {
        RecyclerView list = view(activity, R.id.common_content);
        return list.getChildAt(index);
    }

    /**
     * Only the file's length matters, since m2 checks that the uploaded head is five bytes long.
     */
    private static File picture() throws Exception {
        File file = File.createTempFile("head", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});
        return file;
    }

    @Test
    public void m1_myTabShowsProfileCountsBadgeAndMenu() {
        MainActivity main = openMyTab();
        // The profile must be fetched by id 1, and the unread and count calls must carry token-1.
        assertEquals("1", BackendServer.lastRequest("common", "getinfobyid").param("id"));
        assertEquals("token-1", awaitRequest("message", "numberOfUnreadMessages").param("token"));
        assertEquals("token-1", BackendServer.lastRequest("user", "count").param("token"));
        // Waiting for 12.50 to appear means the profile reply has been drawn before the badge and
        // counts are checked.
        awaitText(main, "12.50");
        final TextView badge = view(main, R.id.tv_message_count);
        // The text and the visibility are polled together, since they can change at different
        // moments.
        await("the unread badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "4".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE;
            }
        });
        String text = screenText(main);
        // Checks the three counts, the last one formatted through mine_zan_num; the screen text is
        // the assertion message, so a failure shows what the screen held.
        assertTrue(text, text.contains("120") && text.contains("18") && text.contains(main.getString(R.string.mine_zan_num, "36")));

        click(main, R.id.ll_mine_shop_manager);
        // Without VIP this entry only shows a toast and starts no screen.
        assertEquals(main.getString(R.string.toast_vip_required), lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.ll_mine_visit);
        // getNextStartedActivity also removes the intent it returns, so the later follow sees only
        // the edit screen started by the toolbar.
        assertEquals(MineVisitActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.tv_toolbar_right);
        follow(main, EditInformationActivity.class);
    }

    @Test
    public void m2_editMyInformationSendsItWithTheNewHead() throws Exception {
        logIn();
        EditInformationActivity edit = launch(EditInformationActivity.class);
        // The edit screen loads the profile by id before showing it.
        assertEquals("1", awaitRequest("common", "getinfobyid").param("id"));
        settle();
        assertEquals("小林", ((EditText) view(edit, R.id.et_edit_info_name)).getText().toString());
        click(edit, R.id.ll_edit_info_head);
        // The head tap starts a picker, and the test answers it with a list extra holding one file
        // path, as a picker would.
        Intent pick = shadowOf(edit).getNextStartedActivity();
        Intent picked = new Intent().putStringArrayListExtra("list", new ArrayList<>(Collections.singletonList(picture().getPath())));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, picked);
        // Name and sign are typed, and the gender toggle is then set to checked.
        type(edit, R.id.et_edit_info_name, "小林同学");
        type(edit, R.id.et_edit_info_sign, "每天练琴一小时");
        ((ToggleButton) view(edit, R.id.tb_edit_info_gender)).setChecked(true);
        click(edit, R.id.tv_edit_info_sure);

        BackendServer.Request sent = awaitRequest("user", "edit");
        assertEquals("token-1", sent.param("token"));
        assertEquals("小林同学", sent.param("username"));
        assertEquals("每天练琴一小时", sent.param("intro"));
        // The address was never typed, so it must come from what the screen loaded.
        assertEquals("杭州", sent.param("address"));
        // The picked head goes up as one file under the name faceimg, five bytes long as written
        // by picture.
        assertEquals("faceimg", sent.files.get(0).name);
        assertEquals(5, sent.files.get(0).size());
        settle();
        assertEquals(edit.getString(R.string.mine_edit_info_edit_successed), lastToast());
        // A successful save shows a toast and closes the screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void m3_chooseProvinceAndCityWithTheCurrentLocationShown() {
        logIn();
        EditInformationActivity edit = launch(EditInformationActivity.class);
        awaitRequest("common", "getinfobyid");
        settle();
        click(edit, R.id.rl_edit_info_area);
        Intent toProvince = shadowOf(edit).getNextStartedActivity();
        SelectProvinceActivity province = launch(SelectProvinceActivity.class, toProvince);
        awaitRequest("user", "region");
        awaitText(province, "北京市");
        awaitText(province, "江苏省");
        // Only provinces are listed here, never their cities.
        assertTrue(!screenText(province).contains("杭州市"));

        // Tapping the first province starts the city screen, which is then launched from the
        // intent it was given.
        row(province, 0).findViewById(R.id.ll_sel_city_item).performClick();
        Intent toCity = shadowOf(province).getNextStartedActivity();
        SelectCityActivity city = launch(SelectCityActivity.class, toCity);
        String cities = screenText(city);
        assertTrue(cities, cities.contains("杭州市") && cities.contains("宁波市") && !cities.contains("南京市"));
        // Picking the second city sets a result and finishes the city screen.
        row(city, 1).findViewById(R.id.ll_sel_city_item).performClick();
        assertTrue(city.isFinishing());
        // Results go back innermost first: city to province, which then finishes with its own
        // result, then province to edit.
        shadowOf(province).receiveResult(toCity, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertTrue(province.isFinishing());
        shadowOf(edit).receiveResult(toProvince, shadowOf(province).getResultCode(), shadowOf(province).getResultIntent());
        // The area must show the second city, the row that was tapped.
        assertEquals("宁波市", ((TextView) view(edit, R.id.tv_edit_info_area)).getText().toString());
    }

    @Test
    public void m4_whoVisitedMeOpensAVisitorsPage() {
        logIn();
        MineVisitActivity visits = launch(MineVisitActivity.class);
        // The first page is requested as page 1.
        assertEquals("1", awaitRequest("user", "visitors").param("page"));
        awaitText(visits, "木木");
        assertTrue(screenText(visits).contains("阿峰") && screenText(visits).contains("2026-12-18 09:15"));
        assertTrue(screenText(visits).contains("18"));
        row(visits, 0).findViewById(R.id.rl_sel_people_item).performClick();
        EcoerDetailActivity page = follow(visits, EcoerDetailActivity.class);
        // Tapping a visitor opens that visitor's detail, loaded by id 1002.
        assertEquals("1002", awaitRequest("common", "getinfobyid").param("id"));
    }

    @Test
    public void m4_aLastVisitorsPageAnswered400EndsTheListWithoutAnError() {
        // Builds one full page of ten visitors. i = 0 gives {"id": "90", "uid": "1002",
        // "username": "访客0"} with no comma before it; each later item has a comma first, so the
        // ids run 90 to 99.
        StringBuilder page = new StringBuilder("{\"list\": [");
        for (int i = 0; i < 10; i++) {
            page.append(i == 0 ? "" : ",").append("{\"id\": \"9").append(i).append("\", \"uid\": \"1002\", \"username\": \"访客")
                    .append(i).append("\"}");
        }
        // A full page of ten must make the list ask for another page.
        BackendServer.replyData("user", "visitors", page + "]}");
        logIn();
        MineVisitActivity visits = launch(MineVisitActivity.class);
        awaitText(visits, "访客0");
        // The next page answers with the failed code and a message.
        BackendServer.reply("user", "visitors", BackendServer.CODE_FAILED, "没有更多了");
        RecyclerView list = view(visits, R.id.common_content);
        // Scrolling to the last row makes the list load page 2.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        await("page 2", () -> "2".equals(BackendServer.lastRequest("user", "visitors").param("page")));
        // The count must stay at ten, so the failed page adds no row of any kind.
        await("the list to end", () -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void m5_enterAnInvitationCode() {
        logIn();
        InvitationCodeActivity invite = launch(InvitationCodeActivity.class);
        // The spaces around the code must be trimmed before it is sent.
        type(invite, R.id.invite_code, " AB12CD ");
        click(invite, R.id.btn_mine_invite_code_ok);
        BackendServer.Request sent = awaitRequest("common", "yanok");
        assertEquals("AB12CD", sent.param("code"));
        assertEquals("token-1", sent.param("token"));
        settle();
        assertEquals(invite.getString(R.string.invite_code_success_points), lastToast());
        // A successful code clears the field.
        assertEquals("", ((EditText) view(invite, R.id.invite_code)).getText().toString());
    }

    @Test
    public void m6_inviteFriendsShareAndReadTheRules() {
        logIn();
        FriendInvitationActivity invite = launch(FriendInvitationActivity.class);
        // The invite page is fetched by the user's uid.
        assertEquals("1", awaitRequest("common", "gethuourl").param("uid"));
        awaitText(invite, "邀请好友一起学音乐");
        assertTrue(screenText(invite).contains("50积分"));
        click(invite, R.id.tv_share_wechat_friend);
        settle();
        assertEquals(invite.getString(R.string.share_success), lastToast());
        click(invite, R.id.rule);
        InviteRulesActivity rules = follow(invite, InviteRulesActivity.class);
        // The rules screen loads article 3565.
        assertEquals("3565", awaitRequest("zimeiti", "zimeitdetail").param("id"));
    }

    @Test
    public void m7_toolboxOpensItsWebPageWithShare() {
        MainActivity main = openMyTab();
        click(main, R.id.ll_mine_toolbox);
        WebViewActivity web = follow(main, WebViewActivity.class);
        // The tool box must load a URL ending in /treasure/index.html and show its title.
        assertTrue(shadowOf((android.webkit.WebView) view(web, R.id.webview)).getLastLoadedUrl().endsWith("/treasure/index.html"));
        assertTrue(screenText(web).contains(web.getString(R.string.mine_shop_tool_box)));
    }

    @Test
    public void m8_myVisitedAudioCollectDeleteAndCollectedTab() {
        MainActivity main = openMyTab();
        click(main, R.id.ll_mine_visited_audio);
        VisitedAudioListActivity audio = follow(main, VisitedAudioListActivity.class);
        assertEquals("token-1", awaitRequest("user", "musicViewsList").param("token"));
        awaitText(audio, "夏夜弹唱");
        RecyclerView list = audio.findViewById(R.id.common_content);
        View first = list.getChildAt(0);
        first.findViewById(R.id.iv_mine_visited_audio_collect).performClick();
        // Tapping the star collects the audio by cid 701; after settle the star must be drawn from
        // the red resource.
        assertEquals("701", awaitRequest("user", "addMusicCollect").param("cid"));
        settle();
        ImageView star = first.findViewById(R.id.iv_mine_visited_audio_collect);
        assertEquals(R.drawable.ic_mine_visited_audio_star_red, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A long press asks for confirmation, and the confirm button in the latest dialog is found
        // by its text.
        first.findViewById(R.id.ll_mine_visited_audio).performLongClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        clickIn(dialog.getWindow().getDecorView(), audio.getString(R.string.view_dialog_confirm));
        assertEquals("701", awaitRequest("user", "delMusicViews").param("cid"));
        settle();
        // The deleted audio must be gone from the list.
        assertTrue(!screenText(audio).contains("夏夜弹唱"));

        // Switching to the collected tab loads its own list.
        click(audio, R.id.tv_mine_post_circle);
        assertEquals("token-1", awaitRequest("user", "musicCollectList").param("token"));
    }

    /**
     * Walks the tree depth first and clicks every TextView whose whole text equals text; it does
     * not stop at the first match, so every duplicate gets clicked.
     */
    private static void clickIn(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickIn(((android.view.ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
