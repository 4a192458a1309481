/*
 * Drives the Q&A screens end to end with Robolectric against a stub backend. Each test logs in and
 * starts a screen the way the app does. It then waits for named backend requests and screen text,
 * taps views, and checks the request parameters, toasts and view states that follow. Navigation
 * goes through open(), which takes the intent the previous screen or the application started,
 * checks the target class, and sets up that activity. open() keeps the activity's controller and
 * intent in fields so that later steps can pause and resume it or hand it a result. In the payment
 * tests, the order-status reply is primed with PAID after the pay attempt, and the paying screen
 * is then paused and resumed. Row helpers scroll a RecyclerView until the wanted holder exists,
 * and taps are followed by running the main looper.
 */
package tv.v51.android.ui.Qa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.ui.eco.EcoerDetailActivity;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.mine.wenda.ApplyForWendaActivity;
import tv.v51.android.ui.mine.wenda.MineWendaActivity;
import tv.v51.android.ui.post.create.PostInputTextActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Q&A jobs (W1-W11), each driven from where a user starts it. Pay goes to WeChat's SDK, which
 * answers that nothing was done; a paid order is handed to the app only here, as the backend's
 * answer to the app's own order-status check when the user comes back from paying.
 */
public class QaJobsTest extends AppTestCase {

    /**
     * This is the order-status reply that marks an order paid. Tests set it only after the pay
     * attempt, so the question or answer is not unlocked earlier.
     */
    private static final String PAID = "{\"status\": \"1\"}";

    /**
     * This holds the activity most recently opened through open(). The payment tests pause and
     * resume it to trigger the status check.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * This holds the intent that open() consumed. w7 hands it back to the hub as the result of the
     * apply screen.
     */
    private Intent lastStarted;

    @Test
    public void w1_qaTabListsExpertsSearchesAndOpensOne() {
        logIn();
        MainActivity main = launch(MainActivity.class);
        awaitRequest("common", "config");
        settle();
        ((TabLayout) view(main, R.id.bottom_bar)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ViewPager) view(main, R.id.vp_main)).getCurrentItem());
        awaitText(main, "李老师");
        assertEquals("1", awaitRequest("wenda", "zhuanlist").param("page"));

        // The recorded requests are cleared so that the next zhuanlist request waited for is the
        // one the search sends, not the first page.
        BackendServer.reset();
        EditText search = view(main, R.id.et_ecosphere_list);
        search.setText("钢琴");
        // This acts like the keyboard's search key, which is what triggers the keyword request.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("钢琴", awaitRequest("wenda", "zhuanlist").param("keyword"));
        awaitText(main, "王老师");

        clickRow(main, R.id.recycler_view, 0, R.id.rl_expert);
        open(main, QaExpertDetailActivity.class);
        assertEquals("2001", awaitRequest("wenda", "zhuandetail").param("id"));
    }

    @Test
    public void w2_expertPageShowsAnsweredQuestionsFollowsAndOpensOne() {
        QaExpertDetailActivity detail = expertPage();
        // expertPage already waited for both requests, so lastRequest finds them without waiting.
        assertEquals("2001", BackendServer.lastRequest("wenda", "zhuandetail").param("id"));
        assertEquals("2001", BackendServer.lastRequest("wenda", "problemlist").param("id"));

        click(detail, R.id.tv_expert_detail_att);
        BackendServer.Request follow = awaitRequest("order", "guanzhu");
        assertEquals("2001", follow.param("wid"));
        assertEquals("token-1", follow.param("token"));
        settle();
        assertEquals("已关注", ((TextView) view(detail, R.id.tv_expert_detail_att)).getText().toString());

        // Row 1 holds the question that expertPage checked.
        clickRow(detail, R.id.elv_comment, 1, R.id.ll_media_att_item);
        open(detail, QaDetailActivity.class);
        assertEquals("3001", awaitRequest("wenda", "problemdetail").param("id"));
    }

    @Test
    public void w3_askingPaysWithWechatAndSendsTheQuestionOnlyOncePaid() throws Exception {
        QaExpertDetailActivity detail = expertPage();
        addText(detail, "请问怎样练习换声区？");
        click(detail, R.id.iv_create_post_picture);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture().getPath());
        // The picker's result carries the chosen paths under the "list" extra, as an ArrayList of
        // strings.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", pictures));

        click(detail, R.id.tv_expert_detail_ask);
        confirm();
        BackendServer.Request order = awaitRequest("wenda", "tiwenpay");
        assertEquals("2001", order.param("touserid"));
        settle();
        assertEquals(detail.getString(R.string.order_pay_install_error), lastToast());
        // Nothing is uploaded and no question is sent while the order is unpaid.
        assertNull(BackendServer.lastRequest("common", "upfile"));
        assertNull(BackendServer.lastRequest("wenda", "usertiwen"));

        BackendServer.replyData("order", "orderstatus", PAID);
        // Resuming makes the screen check its order. The order code it sends must be the one from
        // the payment request.
        controller.pause().resume();
        assertEquals("WD20261218001", awaitRequest("order", "orderstatus").param("ordercode"));
        BackendServer.Request ask = awaitRequest("wenda", "usertiwen");
        // The single picture is uploaded before the question is sent.
        assertEquals(1, BackendServer.lastRequest("common", "upfile").files.size());
        assertEquals("2001", ask.param("touserid"));
        assertTrue(ask.param("content").contains("请问怎样练习换声区？"));
        // The content is a JSON array. Element 1 is the picture entry, whose URL must be the
        // uploaded path.
        assertTrue(new JSONArray(ask.param("content")).getJSONObject(1).getString("url").startsWith("files/upload/"));
        awaitToast(detail.getString(R.string.ask_ok));
        // The text prompt is visible again, which shows the composer was cleared after sending.
        assertEquals(View.VISIBLE, ((View) view(detail, R.id.tv_create_expert_click_to_input_text)).getVisibility());
    }

    @Test
    public void w3_askingWithNothingWrittenIsRefusedBeforeAnyPayment() {
        QaExpertDetailActivity detail = expertPage();
        click(detail, R.id.tv_expert_detail_ask);
        assertEquals(detail.getString(R.string.create_post_detail_hint), lastToast());
        // No pay dialog was shown, so the refusal happens before any payment.
        assertNull(ShadowDialog.getLatestDialog());
        settle();
        assertNull(BackendServer.lastRequest("wenda", "tiwenpay"));
    }

    @Test
    public void w4_lockedAnswerIsPaidToPeekThenShownAndLiked() {
        QaExpertDetailActivity expert = expertPage();
        clickRow(expert, R.id.elv_comment, 1, R.id.ll_media_att_item);
        QaDetailActivity detail = open(expert, QaDetailActivity.class);
        assertEquals("3001", awaitRequest("wenda", "answerdetail").param("tid"));
        awaitText(detail, "高音总是破音");
        awaitText(detail, "1元偷看");
        assertFalse(screenText(detail).contains("腹式呼吸"));
        // While the answer is locked, neither its text nor a submit button is on screen.
        assertFalse(screenText(detail).contains("提交答案"));
        clickText(detail, "1元偷看");
        confirm();
        assertEquals("4001", awaitRequest("wenda", "userguakai").param("tid"));
        settle();
        assertEquals(detail.getString(R.string.order_pay_install_error), lastToast());
        assertFalse(screenText(detail).contains("腹式呼吸"));

        // The stub is reset before PAID is set, so only the status reply below is primed.
        BackendServer.reset();
        BackendServer.replyData("order", "orderstatus", PAID);
        controller.pause().resume();
        assertEquals("GK20261218001", awaitRequest("order", "orderstatus").param("ordercode"));
        awaitText(detail, "腹式呼吸");

        click(detail, R.id.tv_media_att_item_zan_num);
        assertEquals("3001", awaitRequest("wenda", "wending").param("id"));
        settle();
        // The like count shows 7 after the like request.
        assertEquals("7", ((TextView) view(detail, R.id.tv_media_att_item_zan_num)).getText().toString());
    }

    @Test
    public void w4_anAnswerThatNoLongerExistsLeavesTheQuestionShown() {
        // An empty answer list makes the detail screen fall back to showing only the question.
        BackendServer.replyData("wenda", "answerdetail", "[]");
        QaExpertDetailActivity expert = expertPage();
        clickRow(expert, R.id.elv_comment, 1, R.id.ll_media_att_item);
        QaDetailActivity detail = open(expert, QaDetailActivity.class);
        awaitRequest("wenda", "answerdetail");
        awaitText(detail, "高音总是破音");
    }

    @Test
    public void w5_expertAnswersAPendingQuestion() {
        logIn();
        // The list is started from the application context, so open() reads the intent with from
        // set to null.
        QaAnswerListActivity.start(RuntimeEnvironment.getApplication());
        QaAnswerListActivity list = open(null, QaAnswerListActivity.class);
        awaitText(list, "写旋律时怎么避免太平淡");
        clickRow(list, R.id.elv_comment, 0, R.id.ll_media_att_item);
        QaDetailActivity detail = open(list, QaDetailActivity.class);
        awaitRequest("wenda", "problemdetail");
        settle();
        // The answer area is shown because the logged-in user is asked to answer this pending
        // question.
        assertEquals(View.VISIBLE, ((View) view(detail, R.id.mine_answer_llt)).getVisibility());

        addText(detail, "先定一个动机，再用节奏变化推进。");
        click(detail, R.id.tv_expert_detail_ask);
        BackendServer.Request answer = awaitRequest("wenda", "userhuida");
        assertEquals("3004", answer.param("tid"));
        assertEquals("token-1", answer.param("token"));
        assertTrue(answer.param("content").contains("先定一个动机"));
        awaitToast(detail.getString(R.string.answer_ok));
        assertEquals(View.VISIBLE, ((View) view(detail, R.id.tv_create_expert_click_to_input_text)).getVisibility());
    }

    @Test
    public void w6_myQaHubFromTheMyTabShowsMyPriceAndSetsANewOne() {
        MainActivity main = openMyTab();
        click(main, R.id.ll_mine_wenda);
        MineWendaActivity hub = open(main, MineWendaActivity.class);
        assertEquals("1", awaitRequest("wenda", "zhuandetail").param("token"));
        awaitText(hub, "声乐教师");
        type(hub, R.id.et_cost_money, "20");
        BackendServer.reset();
        click(hub, R.id.tv_expert_ask_cost);
        BackendServer.Request offer = awaitRequest("wenda", "offer");
        assertEquals("20", offer.param("danjia"));
        assertEquals("1", offer.param("token"));
        awaitToast(hub.getString(R.string.warm_offer_ok));
        awaitRequest("wenda", "zhuandetail");
        // After the price is set and the hub reloads, the input field is empty again.
        assertEquals("", ((EditText) view(hub, R.id.et_cost_money)).getText().toString());
    }

    @Test
    public void w7_applyingToBeAnExpertSendsTitleAndDescription() {
        // The stub's status reply names a user with ifzhuan "0". This is the case in which the
        // test expects the apply row.
        BackendServer.replyData("wenda", "zhuandetail", "[{\"id\": \"1\", \"username\": \"小林\", \"ifzhuan\": \"0\"}]");
        MineWendaActivity hub = myHub("小林");
        click(hub, R.id.rl_apply_item);
        ApplyForWendaActivity apply = open(hub, ApplyForWendaActivity.class);
        type(apply, R.id.et_touxian, "吉他老师");
        type(apply, R.id.et_description, "教吉他八年。");
        BackendServer.reset();
        click(apply, R.id.ok);
        BackendServer.Request request = awaitRequest("wenda", "authentic");
        assertEquals("吉他老师", request.param("touxian"));
        assertEquals("教吉他八年。", request.param("jianjie"));
        awaitToast(apply.getString(R.string.warm_apply_ok));
        assertTrue(apply.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
        // Returning RESULT_OK with the apply intent makes the hub reload the user's expert status.
        shadowOf(hub).receiveResult(lastStarted, Activity.RESULT_OK, null);
        awaitRequest("wenda", "zhuandetail");
    }

    @Test
    public void w8_myAskedQuestionsShowSpendingAndOpenOne() {
        MineWendaActivity hub = myHub("李老师");
        click(hub, R.id.ll_wenda_ask_list);
        QaAskListActivity list = open(hub, QaAskListActivity.class);
        awaitText(list, "左手跨八度");
        assertEquals("1", BackendServer.lastRequest("wenda", "measked").param("page"));
        awaitText(list, "共提问3个");
        clickRow(list, R.id.elv_comment, 0, R.id.ll_media_att_item);
        open(list, QaDetailActivity.class);
        assertEquals("3003", awaitRequest("wenda", "problemdetail").param("id"));
    }

    @Test
    public void w8_aPullToRefreshEndsWhenNothingWasSpentYet() throws Exception {
        // The spending request returns an empty list. The refresh must still end in that case.
        BackendServer.replyData("wenda", "shangmeasked", "[]");
        MineWendaActivity hub = myHub("李老师");
        click(hub, R.id.ll_wenda_ask_list);
        QaAskListActivity list = open(hub, QaAskListActivity.class);
        awaitText(list, "左手跨八度");
        // A pull shows the spinner and calls the layout's listener.
        final SwipeRefreshLayout pull = view(list, R.id.common_content);
        pull.setRefreshing(true);
        // SwipeRefreshLayout has no public way to fire its listener, so the test reads the private
        // field. This relies on the field keeping that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The test waits until the list turns the spinner off.
        await("the refresh to end", () -> !pull.isRefreshing());
    }

    @Test
    public void w9_myAnsweredQuestionsShowIncomeAndAPendingOneOnlyWarns() {
        MineWendaActivity hub = myHub("李老师");
        click(hub, R.id.ll_wenda_answer_list);
        QaAnswerListActivity list = open(hub, QaAnswerListActivity.class);
        awaitText(list, "排练前怎样开嗓");
        assertEquals("1", BackendServer.lastRequest("wenda", "meanswered").param("page"));
        awaitText(list, "共回答2个问题");
        clickRow(list, R.id.elv_comment, 1, R.id.ll_media_att_item);
        assertEquals("处理中，请耐心等待", lastToast());
        // A pending answered question only shows a toast and starts no screen.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void w10_rulesShowTheRulesArticle() throws Exception {
        MineWendaActivity hub = myHub("李老师");
        click(hub, R.id.check_rule);
        WendaRulesActivity rules = open(hub, WendaRulesActivity.class);
        assertEquals("2255", awaitRequest("zimeiti", "zimeitdetail").param("id"));
        // The path is relative, so the test has to run with the project root as its working
        // directory.
        JSONArray posts = new JSONArray(new String(Files.readAllBytes(
                Paths.get("stubs/server/data/zimeiti/zimeitdetail.json")), StandardCharsets.UTF_8));
        // The text the test waits for is the first text entry of content2 in the stub's first
        // article.
        final String firstText = posts.getJSONObject(0).getJSONArray("content2").getJSONObject(0).getString("text");
        awaitText(rules, firstText);
    }

    @Test
    public void w11_aUsersQaTabListsTheQuestionsTheyAskedAndOpensOne() {
        EcoerDetailActivity profile = profileQaTab("1001");
        BackendServer.Request asked = awaitRequest("wenda", "pmeask");
        assertEquals("1001", asked.param("userid"));
        RecyclerView list = null;
        for (android.support.v4.app.Fragment page : profile.getSupportFragmentManager().getFragments()) {
            // The Q&A tab's list is taken from that tab's fragment view. If no such fragment is
            // attached, list stays null.
            if (page instanceof unnamed.ExpertCommentFragment) {
                list = page.getView().findViewById(R.id.common_content);
            }
        }
        assertTrue(rowText(list, 0).contains("弹唱时手和嗓子总是不同步"));
        row(list, 0).findViewById(R.id.ll_media_att_item).performClick();
        open(profile, QaDetailActivity.class);
        assertEquals("3006", awaitRequest("wenda", "problemdetail").param("id"));
    }

    @Test
    public void w12_aTextSectionEditedOnAnExpertsProfileTabIsKept() {
        // This profile reply marks user 2001 with ifzhuan "1", so the Q&A tab offers the question
        // composer.
        BackendServer.replyData("common", "getinfobyid", "{\"id\": \"2001\", \"username\": \"李老师\", \"ifzhuan\": \"1\"}");
        EcoerDetailActivity profile = profileQaTab("2001");
        addText(profile, "想请教换把");
        RecyclerView sections = view(profile, R.id.rv_post);
        // Tapping the first section opens the text input screen for editing, not for adding.
        firstSection(sections).findViewById(R.id.fl_create_post_section).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        PostInputTextActivity input = launch(PostInputTextActivity.class, edit);
        type(input, R.id.et_post_text, "想请教换把和揉弦");
        click(input, R.id.fl_toolbar_right);
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        settle();
        assertEquals("想请教换把和揉弦",
                ((TextView) firstSection(sections).findViewById(R.id.tv_create_post_text)).getText().toString());
    }

    /** The first section's row as its adapter binds it; the header's list is not laid out again in the host. */
    @SuppressWarnings("unchecked")
    private static View firstSection(RecyclerView sections) {
        // The cast is unchecked because getAdapter returns a wildcard adapter type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = sections.getAdapter();
        // A fresh holder of row 0's view type is bound directly, so the text read reflects the
        // adapter's current data.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(sections, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    /** Logged in, the user's profile page with its fourth tab, Q&A, chosen. */
    private EcoerDetailActivity profileQaTab(String userId) {
        logIn();
        EcoerDetailActivity.start(RuntimeEnvironment.getApplication(), userId);
        EcoerDetailActivity profile = open(null, EcoerDetailActivity.class);
        awaitRequest("common", "getinfobyid");
        settle();
        ((ViewPager) view(profile, R.id.vp_ecoer_detail)).setCurrentItem(3);
        settle();
        return profile;
    }

    /** Logged in, the expert's page as the Q&A list opens it, with its header and questions loaded. */
    private QaExpertDetailActivity expertPage() {
        logIn();
        QaExpertDetailActivity.start(RuntimeEnvironment.getApplication(), "2001", "李老师");
        QaExpertDetailActivity detail = open(null, QaExpertDetailActivity.class);
        awaitText(detail, "声乐教师");
        // Row 0 is skipped. Row 1 is the first question and must be the one the later taps use.
        assertTrue(rowText((RecyclerView) view(detail, R.id.elv_comment), 1).contains("高音总是破音"));
        return detail;
    }

    /** Logged in, my Q&A hub as the my tab opens it, with my expert status loaded. */
    private MineWendaActivity myHub(String name) {
        logIn();
        // The hub is started from the application context, so open() reads the application's next
        // started intent.
        MineWendaActivity.launch(RuntimeEnvironment.getApplication());
        MineWendaActivity hub = open(null, MineWendaActivity.class);
        awaitRequest("wenda", "zhuandetail");
        awaitText(hub, name);
        return hub;
    }

    /** Writes a text section with the app's text input screen and hands its result back. */
    private void addText(Activity composer, String text) {
        click(composer, R.id.tv_create_expert_click_to_input_text);
        Intent request = shadowOf(composer).getNextStartedActivity();
        PostInputTextActivity input = launch(PostInputTextActivity.class, request);
        type(input, R.id.et_post_text, text);
        click(input, R.id.fl_toolbar_right);
        // The input screen finishes only once the toolbar button has accepted the text.
        assertTrue(input.isFinishing());
        shadowOf(composer).receiveResult(request, Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    /** Starts what the app asked for (from the application when from is null) and keeps its controller. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        lastStarted = from == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(from).getNextStartedActivity();
        // The started intent must target the expected class, which catches a tap that opened a
        // different screen.
        assertEquals(type.getName(), lastStarted.getComponent().getClassName());
        // setup() runs the activity through create, start and resume before it is returned.
        ActivityController<T> started = Robolectric.buildActivity(type, lastStarted).setup();
        controller = started;
        return started.get();
    }

    /** Taps the confirm button of the dialog that is shown: the one that asks before paying. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog must be the pay confirmation. Another dialog would fail here before anything
        // is tapped.
        assertTrue(findText(dialog.getWindow().getDecorView(), "确定付费吗？") != null);
        TextView found = findText(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.view_dialog_confirm));
        found.performClick();
        // The main looper is run so that whatever the confirm tap posts happens before the caller
        // checks requests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text also matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The search is depth-first in child order and returns the first match.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A small picture on the device, as the picture picker hands it back. */
    private static File picture() throws IOException {
        // The 8×8 PNG is written to the app's cache directory, which the picker result then points
        // to.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ask.png");
        FileOutputStream out = new FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Taps the view with this id in the given row of a list, scrolled to as a user would. */
    private static void clickRow(Activity activity, int listId, int position, int id) {
        row((RecyclerView) view(activity, listId), position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at this position once the list holds it, scrolled into view. */
    private static View row(final RecyclerView list, final int position) {
        await("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test keeps polling until the adapter holds the row.
                if (list.getAdapter().getItemCount() <= position) {
                    return false;
                }
                list.scrollToPosition(position);
                // The list scrolls to the row and lays out again, and 20 ms of the main looper
                // runs that layout. Only then can a holder exist for the position.
                list.requestLayout();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        // The wait above guarantees that this holder is not null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position) {
        StringBuilder out = new StringBuilder();
        // Every TextView in the row is joined with " | ", so callers match on contains rather than
        // equality.
        collectText(row(list, position), out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectText(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The test polls until the most recent toast has exactly this text. An earlier toast with the
     * same text also satisfies it.
     */
    private static void awaitToast(final String text) {
        await("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(lastToast());
            }
        });
    }
}
