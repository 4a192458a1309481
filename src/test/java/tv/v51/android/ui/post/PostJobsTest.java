/*
 * Robolectric tests of writing, publishing and editing posts, the circle post's detail and its
 * actions, drafts, the user's posts, the picture gallery and audio recording and trimming, run
 * against the BackendServer fake. Helpers write real files into the cache directory (small PNGs
 * and PCM WAVs) and build Post objects whose sections point at them. A test starts a screen,
 * follows each child screen it opens, and uses returnResult to hand the child's result back, much
 * as the system would. Several tests call BackendServer.reset before an action so that awaited and
 * last requests belong to that action alone. The static gallery list and the static editor field
 * carry state between a helper and its test.
 */
package tv.v51.android.ui.post;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import tv.v51.android.AppTestCase;
import tv.v51.android.db.DatabaseManager;
import tv.v51.android.db.Post;
import tv.v51.android.model.CateBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.comment.CommentActivity;
import tv.v51.android.ui.comment.SelectPeopleActivity;
import tv.v51.android.ui.comment.SelectPicActivity;
import tv.v51.android.ui.comment.SelectPostActivity;
import tv.v51.android.ui.mine.post.MinePostActivity;
import tv.v51.android.ui.mine.post.PostDraftActivity;
import tv.v51.android.ui.reward.RewardMoneyActivity;
import tv.v51.android.ui.reward.RewardPeopleActivity;
import tv.v51.android.ui.share.ReportActivity;
import tv.v51.android.ui.main.MainActivity;
import tv.v51.android.ui.post.create.CreatePostActivity;
import tv.v51.android.ui.post.create.CreatePostSearchActivity;
import tv.v51.android.ui.post.create.PostInputTextActivity;
import tv.v51.android.ui.post.create.PostPreviewActivity;
import tv.v51.android.ui.post.create.PostSelectLabelActivity;
import tv.v51.android.ui.post.create.RecordAudioActivity;
import tv.v51.android.ui.post.create.view.CutAudioSeekBar;
import unnamed.AudioEditFragment;
import unnamed.AudioPreviewFragment;
import unnamed.ImageUrlBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post, comment and reward jobs (P1-P19). */
public class PostJobsTest extends AppTestCase {

    /** A small picture file, as the gallery would hand it over. */
    private static File picture(String name) throws IOException {
        // An 8x8 PNG at full quality: small enough to keep tests fast, yet a real image file with
        // content to upload.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Hands the child's result back to the screen that started it. */
    private static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing. Its own start intent serves as the request intent,
        // and settle lets the parent apply the result.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        settle();
    }

    @Test
    public void p1_composePostWithTextPictureAndLabelOpensPreview() throws IOException {
        logIn();
        MainActivity main = launch(MainActivity.class);
        awaitRequest("common", "config");
        settle();
        ((TabLayout) view(main, R.id.bottom_bar)).getTabAt(2).select();
        settle();
        click(main, R.id.ll_media_main_write);
        CreatePostActivity create = follow(main, CreatePostActivity.class);
        type(create, R.id.et_create_post_title, "周末的吉他练习");

        click(create, R.id.iv_create_post_text);
        PostInputTextActivity input = follow(create, PostInputTextActivity.class);
        type(input, R.id.et_post_text, "今天练了一首民谣");
        click(input, R.id.fl_toolbar_right);
        returnResult(create, input);

        click(create, R.id.iv_create_post_picture);
        Intent pick = shadowOf(create).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("guitar.png").getPath());
        // The picture picker is started plainly, not for a result, so the test feeds the reply
        // through receiveResult with the recorded intent.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));

        click(create, R.id.ll_create_post_label);
        PostSelectLabelActivity labels = follow(create, PostSelectLabelActivity.class);
        // The label list comes from cate2, and its reply must be applied before 民谣 can be tapped.
        awaitRequest("common", "cate2");
        settle();
        clickText(labels, "民谣");
        click(labels, R.id.fl_toolbar_right);
        returnResult(create, labels);
        assertTrue(screenText(create), screenText(create).contains("民谣"));

        click(create, R.id.fl_toolbar_right);
        PostPreviewActivity preview = follow(create, PostPreviewActivity.class);
        String text = screenText(preview);
        assertTrue(text, text.contains("周末的吉他练习") && text.contains("今天练了一首民谣") && text.contains("民谣"));
    }

    /** A post as the editor hands it to the preview: a text, a picture and a recorded clip with its cover. */
    private static Post postWithFiles() throws IOException {
        // thumbUrl carries the title; p2 expects it as title. There are five files across the
        // sections: stage.png, clip.wav with cover.png, and film.mp4 with frame.png. Category id
        // 12 named 民谣 ends up in the cate parameter.
        Post post = new Post();
        post.thumbUrl = "录了一段新歌";
        post.sections = new ArrayList<>();
        post.sections.add(section("text", "副歌部分", null, null));
        post.sections.add(section("image", null, picture("stage.png").getPath(), null));
        post.sections.add(section("audio", null, wav("clip.wav", 1).getPath(), picture("cover.png").getPath()));
        post.sections.add(section("video", null, wav("film.mp4", 2).getPath(), picture("frame.png").getPath()));
        CateBean cate = new CateBean();
        cate.id = "12";
        cate.classifyname = "民谣";
        post.categories = new ArrayList<>();
        post.categories.add(cate);
        return post;
    }

    private static SectionBean section(String type, String text, String url, String thumb) {
        // A plain field setter: fields that a section type doesn't use are passed as null.
        SectionBean section = new SectionBean();
        section.type = type;
        section.text = text;
        section.url = url;
        section.thumb = thumb;
        return section;
    }

    /** Seconds of a quiet tone as a WAV file, standing in for the microphone's output. */
    private static File wav(String name, int seconds) throws IOException {
        // Mono 16-bit PCM at 8000 Hz uses 2 bytes per sample, so one second is 16000 data bytes,
        // and 20 seconds are 320000.
        int rate = 8000;
        int size = rate * 2 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header, little-endian: RIFF size 36 + data, a 16-byte fmt chunk, format 1
        // (PCM), 1 channel, the rate, byte rate rate*2, block align 2, 16 bits, then the data
        // chunk's size.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        // size/2 samples of a sine with amplitude 1000, so the waveform is not flat and has
        // something to draw and cut.
        for (int i = 0; i < size / 2; i++) {
            b.putShort((short) (1000 * Math.sin(i / 10.0)));
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(b.array());
        out.close();
        return file;
    }

    private static PostPreviewActivity preview(Post post) {
        // The preview is started with the application context, then launched from the intent
        // recorded on the application.
        PostPreviewActivity.start(RuntimeEnvironment.getApplication(), post, false, "1");
        return launch(PostPreviewActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void p2_publishUploadsEachFileThenSendsThePost() throws IOException {
        logIn();
        PostPreviewActivity preview = preview(postWithFiles());
        assertTrue(screenText(preview).contains("副歌部分"));
        click(preview, R.id.fl_toolbar_right);
        BackendServer.Request add = awaitRequest("zimeiti", "add");
        int uploads = 0;
        for (BackendServer.Request request : BackendServer.requests()) {
            if ("upfile".equals(request.action)) {
                uploads++;
                assertEquals(1, request.files.size());
                // Each upload carries one file with more than 40 bytes, so empty or header-only
                // parts fail the test.
                assertTrue(request.files.get(0).size() > 40);
            }
        }
        // Four upfile requests: the image, the audio clip, its cover and the video frame. The
        // video file goes on its own through testupfile.
        assertEquals(4, uploads);
        BackendServer.Request video = BackendServer.lastRequest("common", "testupfile");
        assertEquals("film.mp4", video.files.get(0).filename);
        assertEquals("1", video.param("arctype"));
        // The video upload is tagged with a cccid that starts with the token, and the same cccid
        // goes out with the post.
        assertTrue(video.param("cccid").startsWith("token-1"));
        assertEquals(video.param("cccid"), add.param("cccid"));
        assertEquals("token-1", add.param("token"));
        assertEquals("录了一段新歌", add.param("title"));
        String content = add.param("content");
        // The content holds upload paths with the original file names, plus the text section.
        assertTrue(content, content.contains("upload") && content.contains("clip.wav")
                && content.contains("film.mp4") && content.contains("副歌部分"));
        assertTrue(add.param("cate"), add.param("cate").contains("民谣"));
        settle();
        assertEquals(preview.getString(R.string.create_post_publish_success), lastToast());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void p2_failedUploadKeepsThePostForLater() throws IOException {
        logIn();
        // Both upload endpoints answer 500, so publishing stops before zimeiti add and must not
        // lose the post.
        BackendServer.reply("common", "upfile", 500, "上传失败");
        BackendServer.reply("common", "testupfile", 500, "上传失败");
        PostPreviewActivity preview = preview(postWithFiles());
        click(preview, R.id.fl_toolbar_right);
        awaitRequest("common", "upfile");
        await("the post is kept", () -> preview.isFinishing());
        assertEquals(preview.getString(R.string.create_post_publish_error), lastToast());
        assertEquals(null, BackendServer.lastRequest("zimeiti", "add"));
        // The failed post is saved to the local database as published-but-pending, with its title
        // kept.
        List<Post> kept = DatabaseManager.getInstance().getPublishedPosts(preview);
        assertEquals(1, kept.size());
        assertEquals("录了一段新歌", kept.get(0).thumbUrl);
    }

    /** A circle post opened as the circle's post list opens it. */
    private static PostDetailActivity openCirclePost() {
        // Post id 501 with type 1 opens a circle post. The detail, its comments and its rewards
        // each load from a separate request, and all three replies must arrive before the screen
        // is read.
        PostBean post = new PostBean();
        post.id = "501";
        PostDetailActivity.start(RuntimeEnvironment.getApplication(), 1, post, "1");
        PostDetailActivity detail = launch(PostDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        awaitRequest("quanzi", "quanzidetail");
        awaitRequest("quanzi", "pinglunlist");
        awaitRequest("index", "shanglist");
        settle();
        return detail;
    }

    @Test
    public void p17_circlePostShowsContentCommentsAndRewards() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        // Each request names the same post under another key: id, themid, pid.
        assertEquals("501", BackendServer.lastRequest("quanzi", "quanzidetail").param("id"));
        assertEquals("501", BackendServer.lastRequest("quanzi", "pinglunlist").param("themid"));
        assertEquals("501", BackendServer.lastRequest("index", "shanglist").param("pid"));
        String text = screenText(detail);
        assertTrue(text, text.contains("吉他弹唱交流帖") && text.contains("大家最近在练什么曲子")
                && text.contains("阿木") && text.contains("1人打赏"));
        RecyclerView comments = view(detail, R.id.elv_comment);
        // Scrolling to the last comment makes its row laid out, so its text shows up in
        // screenText.
        comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
        settle();
        text = screenText(detail);
        assertTrue(text, text.contains("我在练《成都》") && text.contains("小周") && text.contains("指弹入门中"));
    }

    @Test
    public void p12_likeCirclePostCountsUp() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        TextView zan = view(detail, R.id.tv_post_detail_zan_num);
        // The fake reply's like count of 5 becomes 6 once quanding is sent.
        assertEquals("5", zan.getText().toString());
        click(detail, R.id.tv_post_detail_zan_num);
        BackendServer.Request like = awaitRequest("order", "quanding");
        assertEquals("501", like.param("themid"));
        assertEquals("token-1", like.param("token"));
        settle();
        assertEquals("6", zan.getText().toString());
    }

    @Test
    public void p13_collectPostFromShareDialog() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        Dialog share = openShare(detail);
        share.findViewById(R.id.tv_share_collect).performClick();
        BackendServer.Request collect = awaitRequest("order", "shouquanzi");
        assertEquals("501", collect.param("qid"));
        assertEquals("token-1", collect.param("token"));
        settle();
        assertEquals(detail.getString(R.string.share_collect_success), lastToast());
        // Collecting from the share dialog also closes that dialog.
        assertFalse(share.isShowing());
    }

    @Test
    public void p9_commentWithPictureUploadsThenPostsAndRefreshes() throws IOException {
        logIn();
        PostDetailActivity detail = openCirclePost();
        click(detail, R.id.tv_post_detail_comment);
        CommentActivity comment = follow(detail, CommentActivity.class);
        type(comment, R.id.et_comment_input, "弹得真好，求谱");
        click(comment, R.id.iv_comment_pic);
        Intent pick = shadowOf(comment).getNextStartedActivity();
        assertEquals(SelectPicActivity.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("score.png").getPath());
        shadowOf(comment).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("list", paths));
        // Recorded requests are cleared so the upfile found next, and the pinglunlist awaited
        // after return, come from this send and not from opening the post.
        BackendServer.reset();
        click(comment, R.id.fl_toolbar_right);
        BackendServer.Request sent = awaitRequest("quanzi", "pinglun");
        BackendServer.Request upload = BackendServer.lastRequest("common", "upfile");
        assertEquals("score.png", upload.files.get(0).filename);
        assertEquals("501", sent.param("themid"));
        assertTrue(sent.param("content"), sent.param("content").contains("弹得真好，求谱"));
        // The picture is uploaded first, and its path, ending in score.png, is sent as pic1 with
        // the comment.
        assertTrue(sent.param("pic1"), sent.param("pic1").contains("score.png"));
        settle();
        assertEquals(comment.getString(R.string.comment_successed), lastToast());
        returnResult(detail, comment);
        awaitRequest("quanzi", "pinglunlist");
    }

    @Test
    public void p9_aCommentWhoseSendFailedIsSentAgain() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        click(detail, R.id.tv_post_detail_comment);
        CommentActivity comment = follow(detail, CommentActivity.class);
        type(comment, R.id.et_comment_input, "弹得真好");
        // The first send is answered with a failure code. The second tap must reach the backend
        // again, so a failed send doesn't leave the comment unsendable.
        BackendServer.reply("quanzi", "pinglun", BackendServer.CODE_FAILED, "评论失败");
        click(comment, R.id.fl_toolbar_right);
        awaitRequest("quanzi", "pinglun");
        settle();
        BackendServer.reset();
        click(comment, R.id.fl_toolbar_right);
        awaitRequest("quanzi", "pinglun");
    }

    private static MinePostActivity openMinePosts(int type) {
        // type 0 opens the user's published posts, type 1 the collected ones.
        MinePostActivity.start(RuntimeEnvironment.getApplication(), type);
        return launch(MinePostActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void p19_myPublishedAndCollectedPosts() {
        logIn();
        MinePostActivity mine = openMinePosts(0);
        // Published posts come from two lists, self-media (zimeiti) and circle (quanzi), both for
        // uid 1. tv_mine_post_circle switches to the circle one.
        assertEquals("1", awaitRequest("zimeiti", "list").param("uid"));
        assertEquals("1", awaitRequest("quanzi", "list").param("uid"));
        settle();
        assertTrue(screenText(mine), screenText(mine).contains("夏夜弹唱一首"));
        click(mine, R.id.tv_mine_post_circle);
        settle();
        assertTrue(screenText(mine), screenText(mine).contains("我的第一首原创"));

        MinePostActivity collected = openMinePosts(1);
        // The collected view loads two lists with the token; only one is checked by its text.
        assertEquals("token-1", awaitRequest("order", "shouzilist").param("token"));
        awaitRequest("order", "shouqulist");
        settle();
        assertTrue(screenText(collected), screenText(collected).contains("尤克里里入门十课"));
    }

    /** Opens the share dialog of the post detail, as its share icon does. */
    private static Dialog openShare(PostDetailActivity detail) {
        // In the detail, the toolbar's right control opens the share dialog rather than a menu.
        click(detail, R.id.fl_toolbar_right);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        return share;
    }

    @Test
    public void p3_editMyPostFromShareDialogSendsEdit() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        openShare(detail).findViewById(R.id.tv_share_edit).performClick();
        settle();
        CreatePostActivity edit = follow(detail, CreatePostActivity.class);
        // The edit screen is filled from the loaded post: title and content text.
        assertEquals("吉他弹唱交流帖", ((TextView) view(edit, R.id.et_create_post_title)).getText().toString());
        assertTrue(screenText(edit), screenText(edit).contains("大家最近在练什么曲子"));
        type(edit, R.id.et_create_post_title, "吉他弹唱交流帖（更新）");
        click(edit, R.id.fl_toolbar_right);
        PostPreviewActivity preview = follow(edit, PostPreviewActivity.class);
        click(preview, R.id.fl_toolbar_right);
        BackendServer.Request sent = awaitRequest("quanzi", "edit");
        // aid is the post, 501, and cid the circle, 301, both from the fake detail reply.
        assertEquals("501", sent.param("aid"));
        assertEquals("301", sent.param("cid"));
        assertEquals("吉他弹唱交流帖（更新）", sent.param("title"));
        assertTrue(sent.param("content"), sent.param("content").contains("501.jpg"));
        // The post's existing picture, 501.jpg, goes back in the content without any upload
        // request.
        assertEquals(null, BackendServer.lastRequest("common", "upfile"));
        settle();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void p3_anEditAnsweredWithoutCccidStillClosesThePreview() {
        // The edit reply holds only jiajifen, with no cccid. It is set before logIn so it is in
        // place when the preview publishes.
        BackendServer.replyData("quanzi", "edit", "{\"jiajifen\": \"0\"}");
        logIn();
        PostDetailActivity detail = openCirclePost();
        openShare(detail).findViewById(R.id.tv_share_edit).performClick();
        settle();
        CreatePostActivity edit = follow(detail, CreatePostActivity.class);
        click(edit, R.id.fl_toolbar_right);
        PostPreviewActivity preview = follow(edit, PostPreviewActivity.class);
        click(preview, R.id.fl_toolbar_right);
        awaitRequest("quanzi", "edit");
        settle();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void p4_deleteMyPostClosesTheDetail() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        openShare(detail).findViewById(R.id.tv_share_del).performClick();
        // Delete goes out straight from the dialog tap, with no confirmation step in between.
        BackendServer.Request sent = awaitRequest("quanzi", "ddelete");
        assertEquals("501", sent.param("aid"));
        assertEquals("token-1", sent.param("token"));
        settle();
        assertEquals(detail.getString(R.string.ecosphere_content_del_successed), lastToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void p14_reportPostWithReasonAndDetail() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        openShare(detail).findViewById(R.id.tv_share_report).performClick();
        settle();
        ReportActivity report = follow(detail, ReportActivity.class);
        // The third reason is sent as cate "3", and the post type as "arc".
        click(report, R.id.tv_report_reason3);
        type(report, R.id.et_report_reason_detail, "内容与音乐无关");
        click(report, R.id.fl_toolbar_right);
        BackendServer.Request sent = awaitRequest("index", "jubao");
        assertEquals("arc", sent.param("type"));
        assertEquals("501", sent.param("pid"));
        assertEquals("3", sent.param("cate"));
        assertEquals("内容与音乐无关", sent.param("content"));
        settle();
        assertEquals(report.getString(R.string.report_success), lastToast());
        assertTrue(report.isFinishing());
    }

    @Test
    public void p15_tipPostWithPresetAmount() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        click(detail, R.id.tv_post_detail_reward);
        RewardMoneyActivity reward = follow(detail, RewardMoneyActivity.class);
        click(reward, R.id.tv_reward_money_5);
        click(reward, R.id.tv_reward_money_sure);
        BackendServer.Request sent = awaitRequest("index", "dashang");
        // The preset of 5 is sent formatted with two decimals.
        assertEquals("5.00", sent.param("jine"));
        assertEquals("501", sent.param("pid"));
        settle();
        // Clearing the record makes the awaited shanglist the reload that follows the reward's
        // result.
        BackendServer.reset();
        returnResult(detail, reward);
        assertEquals(detail.getString(R.string.reward_money_successed), lastToast());
        awaitRequest("index", "shanglist");
    }

    @Test
    public void p16_whoTippedListsTheRewarders() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        // Clearing here makes the awaited shanglist the one the rewarder screen sends, not the one
        // from opening the detail.
        BackendServer.reset();
        click(detail, R.id.tv_post_detail_reward_num);
        RewardPeopleActivity people = follow(detail, RewardPeopleActivity.class);
        assertEquals("501", awaitRequest("index", "shanglist").param("pid"));
        settle();
        assertTrue(screenText(people), screenText(people).contains("吉他弹唱交流帖"));
        RecyclerView grid = view(people, R.id.common_content);
        // One grid cell, matching the single rewarder (1人打赏) shown on the detail.
        assertEquals(1, grid.getChildCount());
    }

    /** Taps the row of a shown dialog whose text contains the given text. */
    private static void clickInDialog(Dialog dialog, String text) {
        // find needs an exact text match, and the found view itself is clicked, so the dialog's
        // row must be that TextView. settle then lets the dialog's action run.
        android.view.View found = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no " + text + " in the dialog", found != null);
        found.performClick();
        settle();
    }

    private static android.view.View find(android.view.View view, String text) {
        // Depth-first over the view tree: returns the first TextView, in child order, whose whole
        // text equals the target, or null when none matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void p5_draftSavedOnExitReopensAndDeletes() {
        logIn();
        // The null arguments open an empty editor; back press with a typed title offers to save a
        // draft in a dialog.
        CreatePostActivity.startCreate(RuntimeEnvironment.getApplication(), null, null, false, "1", null);
        CreatePostActivity create = launch(CreatePostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(create, R.id.et_create_post_title, "新歌词草稿");
        create.onBackPressed();
        settle();
        clickInDialog(ShadowDialog.getLatestDialog(), "保存草稿");
        assertTrue(create.isFinishing());

        // The draft list reads the saved drafts from the database, so the draft shows there once
        // saved.
        final PostDraftActivity drafts = launch(PostDraftActivity.class);
        awaitText(drafts, "新歌词草稿");
        click(drafts, R.id.rl_mine_draft);
        CreatePostActivity reopened = follow(drafts, CreatePostActivity.class);
        assertEquals("新歌词草稿", ((TextView) view(reopened, R.id.et_create_post_title)).getText().toString());

        // A long press on the row asks for confirmation; confirming removes the draft from the
        // database and the list.
        view(drafts, R.id.rl_mine_draft).performLongClick();
        clickInDialog(ShadowDialog.getLatestDialog(), drafts.getString(R.string.view_dialog_confirm));
        assertTrue(DatabaseManager.getInstance().getDraftPosts(drafts).isEmpty());
        assertFalse(screenText(drafts).contains("新歌词草稿"));
    }

    /** Taps the list row that shows the given text (the row holds the click, not the text). */
    private static void clickRow(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no row " + text, view != null);
        // Climbs to the first ancestor with a click listener, since list rows take the click and
        // their labels don't.
        while (!view.hasOnClickListeners()) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        settle();
    }

    @Test
    public void p11_replyToAndLikeAComment() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        RecyclerView comments = view(detail, R.id.elv_comment);
        comments.scrollToPosition(comments.getAdapter().getItemCount() - 1);
        settle();
        // Tapping a comment's text opens a dialog offering reply and like.
        clickText(detail, "我在练《成都》");
        clickInDialog(ShadowDialog.getLatestDialog(), "回复");
        CommentActivity reply = follow(detail, CommentActivity.class);
        type(reply, R.id.et_comment_input, "我也在练这首");
        click(reply, R.id.fl_toolbar_right);
        BackendServer.Request sent = awaitRequest("quanzi", "reping");
        // The reply goes to reping with the comment's id, 801, from the fake comment list.
        assertEquals("801", sent.param("commentid"));
        assertTrue(sent.param("content"), sent.param("content").contains("我也在练这首"));
        settle();
        // Cleared so the pinglunlist awaited after return is the reload caused by the reply.
        BackendServer.reset();
        returnResult(detail, reply);
        awaitRequest("quanzi", "pinglunlist");
        settle();

        clickText(detail, "我在练《成都》");
        clickInDialog(ShadowDialog.getLatestDialog(), "点赞");
        assertEquals("801", awaitRequest("order", "quanpingding").param("pingid"));
        settle();
        assertTrue(screenText(detail), screenText(detail).contains("4"));
        // Drawn again, the liked comment keeps the liked icon.
        comments.getAdapter().notifyDataSetChanged();
        settle();
        boolean liked = false;
        for (int i = 0; i < comments.getChildCount(); i++) {
            TextView zan = comments.getChildAt(i).findViewById(R.id.tv_post_comment_item_zan);
            // getCompoundDrawables()[1] is the top drawable. A row counts as liked if its count
            // reads 4 and that drawable came from the liked icon resource.
            liked |= zan != null && "4".equals(zan.getText().toString()) && shadowOf(zan.getCompoundDrawables()[1])
                    .getCreatedFromResId() == R.drawable.ic_ecoer_detail_self_media_good;
        }
        assertTrue(liked);
    }

    @Test
    public void p7_mentionPeopleGoesOutWithThePost() {
        logIn();
        // Starting with circle "301" sends the post through quanzi add with that cid.
        CreatePostActivity.startWithArcType(RuntimeEnvironment.getApplication(), "301", "1");
        CreatePostActivity create = launch(CreatePostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(create, R.id.et_create_post_title, "周六一起排练");
        click(create, R.id.iv_create_post_text);
        // The text editor is started plainly; the test answers it at once with a "text" extra.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("text", "地点在琴房"));
        click(create, R.id.iv_create_post_at);
        SelectPeopleActivity people = follow(create, SelectPeopleActivity.class);
        // The people list is built from the atlist and guanzhulist replies; the latter is asked
        // for the user's follows with fid 1.
        awaitRequest("order", "atlist");
        assertEquals("1", awaitRequest("order", "guanzhulist").param("fid"));
        settle();
        clickRow(people, "小雨");
        click(people, R.id.fl_toolbar_right);
        returnResult(create, people);

        click(create, R.id.fl_toolbar_right);
        PostPreviewActivity preview = follow(create, PostPreviewActivity.class);
        click(preview, R.id.fl_toolbar_right);
        BackendServer.Request sent = awaitRequest("quanzi", "add");
        assertEquals("301", sent.param("cid"));
        String at = sent.param("atusers");
        // The mentioned user goes out with both id 1008 and name 小雨.
        assertTrue(at, at.contains("1008") && at.contains("小雨"));
    }

    @Test
    public void p10_attachACollectedOrSearchedPostToAComment() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        click(detail, R.id.tv_post_detail_comment);
        CommentActivity comment = follow(detail, CommentActivity.class);
        click(comment, R.id.iv_comment_find_post);
        SelectPostActivity select = follow(comment, SelectPostActivity.class);
        // The picker first lists collected posts (shoutielist); a search key on the field sends
        // tiesearch with the typed keyword.
        assertEquals("token-1", awaitRequest("search", "shoutielist").param("token"));
        settle();
        assertTrue(screenText(select), screenText(select).contains("吉他改装心得"));
        EditText search = view(select, R.id.et_sel_person_search);
        search.setText("和弦");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("和弦", awaitRequest("search", "tiesearch").param("keyword"));
        settle();
        clickRow(select, "民谣和弦大全");
        returnResult(comment, select);
        assertTrue(screenText(comment), screenText(comment).contains("民谣和弦大全"));

        type(comment, R.id.et_comment_input, "这篇对你有用");
        click(comment, R.id.fl_toolbar_right);
        String content = awaitRequest("quanzi", "pinglun").param("content");
        // The attached post goes into the comment content as its id, 141, with an article marker.
        assertTrue(content, content.contains("141") && content.contains("article"));
    }

    @Test
    public void p6_insertASearchedPostIntoThePost() {
        logIn();
        CreatePostActivity.startCreate(RuntimeEnvironment.getApplication(), null, null, false, "1", null);
        CreatePostActivity create = launch(CreatePostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(create, R.id.iv_comment_find_post);
        CreatePostSearchActivity search = follow(create, CreatePostSearchActivity.class);
        // searchlist loads history and hot words when the screen opens; a search sends hotsearch
        // with the keyword.
        awaitRequest("search", "searchlist");
        type(search, R.id.et_search, "民谣");
        click(search, R.id.iv_find_search);
        assertEquals("民谣", awaitRequest("search", "hotsearch").param("keyword"));
        settle();
        clickRow(search, "民谣吉他弹唱合集");
        returnResult(create, search);
        assertTrue(screenText(create), screenText(create).contains("民谣吉他弹唱合集"));
    }

    @Test
    public void p6_aUserWithNoHistorySearchesAHotWord() {
        logIn();
        // With an empty history, only the two hot words are shown; tapping one searches it.
        BackendServer.replyData("search", "searchlist", "{\"history\": [], \"hot\": [\"口琴\", \"尤克里里\"]}");
        CreatePostSearchActivity search = launch(CreatePostSearchActivity.class);
        awaitRequest("search", "searchlist");
        settle();
        clickRow(search, "口琴");
        assertEquals("口琴", awaitRequest("search", "hotsearch").param("keyword"));
    }

    /** The device's gallery (MediaStore's images), holding the pictures a test puts there. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Static, so every query sees what the test put there, and it stays between tests unless
         * cleared.
         */
        static final ArrayList<String> pictures = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                String[] args, String order) {
            // Each row is the path and then a 1-based index, so it fits only a projection of
            // exactly two columns; MatrixCursor rejects rows of another length.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (int i = 0; i < pictures.size(); i++) {
                cursor.addRow(new Object[] {pictures.get(i), i + 1});
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every uri is typed as a PNG image; the gallery holds nothing else.
            return "image/png";
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Writes are ignored: the gallery is read-only here, with nothing inserted, deleted or
            // updated.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void p8_pickPicturesFromTheGallery() throws IOException {
        // The static list is cleared first so pictures from an earlier test don't show up.
        Gallery.pictures.clear();
        Gallery.pictures.add(picture("newest.png").getPath());
        Gallery.pictures.add(picture("older.png").getPath());
        // Registered under the media authority, so the picker's MediaStore queries reach Gallery.
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, "media");
        logIn();
        CreatePostActivity.startCreate(RuntimeEnvironment.getApplication(), null, null, false, "1", null);
        CreatePostActivity create = launch(CreatePostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(create, R.id.iv_create_post_picture);
        SelectPicActivity pick = follow(create, SelectPicActivity.class);
        final android.widget.GridView grid = view(pick, R.id.gv_sel_pic);
        // Three cells for two pictures: the first cell is not a picture. Grid child 2 is therefore
        // pictures index 1, older.png, which is why subList(1, 2) is expected.
        await("the gallery", () -> grid.getChildCount() == 3);
        grid.getChildAt(2).findViewById(R.id.siv_sel_pic_item).performClick();
        // The done label shows 1 of 9 chosen.
        assertTrue(screenText(pick), screenText(pick).contains(pick.getString(R.string.ecosphere_create_done, 1, 9)));
        click(pick, R.id.fl_toolbar_right);
        assertEquals(Gallery.pictures.subList(1, 2), shadowOf(pick).getResultIntent().getStringArrayListExtra("list"));
        returnResult(create, pick);
        // With a picture added, the empty editor's tap-to-type hint is hidden.
        assertEquals(View.GONE, view(create, R.id.tv_create_post_click_to_input_text).getVisibility());
    }

    private static Fragment audioPage(RecordAudioActivity record) {
        // Both audio pages, preview and edit, are placed under the same tag, so this returns
        // whichever page is current.
        return record.getSupportFragmentManager().findFragmentByTag("tag_fragment");
    }

    @Test
    public void au1_recordAClipThenGoOnToItsPreview() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                android.os.SystemClock.sleep(5); // a microphone hands over its samples as time passes
                return size;
            }
        });
        logIn();
        CreatePostActivity.startCreate(RuntimeEnvironment.getApplication(), null, null, false, "1", null);
        CreatePostActivity create = launch(CreatePostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(create, R.id.iv_create_post_audio);
        final RecordAudioActivity record = follow(create, RecordAudioActivity.class);
        click(record, R.id.tv_record_audio_record);
        assertEquals(record.getString(R.string.record_audio_stop),
                ((TextView) view(record, R.id.tv_record_audio_record)).getText().toString());
        // Twelve seconds of clock pass while recording, enough for the duration check of at least
        // 10 below.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(12));
        click(record, R.id.tv_record_audio_record);
        await("the preview", () -> audioPage(record) instanceof AudioPreviewFragment);
        // The preview page gets the recorded file's path and its length in seconds as arguments.
        File clip = new File(audioPage(record).getArguments().getString("path"));
        assertTrue(audioPage(record).getArguments().getInt("duration") >= 10);
        // More than 44 bytes means audio data was written past a WAV-sized header.
        assertTrue(clip.length() > 44);
        assertEquals(View.VISIBLE, view(record, R.id.tv_record_audio_next).getVisibility());
    }

    /** The editor that openAudioPreview opened. */
    private static CreatePostActivity editor;

    /** An audio section of a draft opened again in the editor, and tapped: its preview. */
    private static RecordAudioActivity openAudioPreview(File clip, int seconds) {
        // the clip's length, as the device's media framework reads it from the file
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000));
        Post draft = new Post();
        draft.thumbUrl = "排练录音";
        draft.sections = new ArrayList<>();
        // The draft's only section is audio with an asset cover, cover_1; it is row 0 in the
        // editor.
        draft.sections.add(section("audio", null, clip.getPath(), "file:///android_asset/audio_cover/cover_1.png"));
        CreatePostActivity.startWithPost(RuntimeEnvironment.getApplication(), draft);
        CreatePostActivity create = editor = launch(CreatePostActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        RecyclerView rows = view(create, R.id.rv_post);
        rows.getChildAt(0).findViewById(R.id.fl_create_post_section).performClick();
        final RecordAudioActivity record = follow(create, RecordAudioActivity.class);
        assertTrue(audioPage(record) instanceof AudioPreviewFragment);
        // A dialog shows while the clip is read for its waveform; once it is hidden the bar is
        // ready to touch.
        await("the waveform", () -> !ShadowDialog.getLatestDialog().isShowing());
        return record;
    }

    @Test
    public void au2_trimTheClipOnTheWaveform() throws IOException {
        File clip = wav("take.wav", 20);
        final RecordAudioActivity record = openAudioPreview(clip, 20);
        CutAudioSeekBar bar = view(record, R.id.sb_audio_preview_cut);
        // The bar is drawn once into a bitmap of its own size before any touch is sent.
        bar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(bar.getWidth(), bar.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        float y = bar.getHeight() / 2f;
        // Sweeps the press point rightward, dragging each time a quarter width, until the start
        // time leaves 0 or half the width is reached, since the start handle's exact spot isn't
        // known.
        for (int x = 0; x < bar.getWidth() / 2 && bar.getStartTime() == 0; x++) {
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + bar.getWidth() / 4f, y, 0));
            bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + bar.getWidth() / 4f, y, 0));
        }
        int start = bar.getStartTime();
        assertTrue(start > 0 && bar.getEndTime() == 20);
        click(record, R.id.tv_record_audio_next);
        await("the cut clip", () -> audioPage(record) instanceof AudioEditFragment);
        AudioEditFragment edit = (AudioEditFragment) audioPage(record);
        // The cut keeps from the start to the unchanged end of 20 s; a start of 5 gives 15.
        assertEquals(20 - start, edit.getDuration());
        File cut = new File(edit.getAudioPath());
        // Cutting writes a new, shorter file and leaves the original in place.
        assertTrue(cut.exists() && !cut.equals(clip) && cut.length() < clip.length());
    }

    @Test
    public void au3_previewPickACoverAndReturnTheClipToTheEditor() throws IOException {
        File clip = wav("song.wav", 15);
        final RecordAudioActivity record = openAudioPreview(clip, 15);
        click(record, R.id.tv_record_audio_next);
        await("the edit page", () -> audioPage(record) instanceof AudioEditFragment);
        settle();
        RecyclerView covers = view(record, R.id.rv_audio_edit_cover);
        // Cover item 1 is the second asset, cover_2.png, which is handed back as audio_cover.
        covers.getChildAt(1).findViewById(R.id.iv_audio_cover_item).performClick();
        click(record, R.id.tv_record_audio_next);
        assertTrue(record.isFinishing());
        Intent result = shadowOf(record).getResultIntent();
        // With no cut, the original path and 15-second length go back, with position 0, the
        // section's row in the editor.
        assertEquals(clip.getPath(), result.getStringExtra("audio_path"));
        assertEquals("file:///android_asset/audio_cover/cover_2.png", result.getStringExtra("audio_cover"));
        assertEquals(15, result.getIntExtra("audio_duration", 0));
        assertEquals(0, result.getIntExtra("position", -1));
        returnResult(editor, record);
        final android.widget.ImageView cover = ((RecyclerView) view(editor, R.id.rv_post)).getChildAt(0)
                .findViewById(R.id.iv_create_post_section); // drawn from the app's asset, not asked of the backend
        // The new cover is shown once the section's image holds a TransitionDrawable, which the
        // test waits for.
        await("the chosen cover", () -> cover.getDrawable() instanceof android.graphics.drawable.TransitionDrawable);
    }

    @Test
    public void p18_aTracksDurationIsShownInMinutesAndSeconds() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        TextView duration = view(detail, R.id.ll_post_play_music).findViewById(R.id.tv_post_detail_audio_duration);
        assertEquals("03:00", duration.getText().toString()); // the backend's 180000 ms
    }

    @Test
    public void p18_playATrackAndUnlockAPaidOne() {
        logIn();
        PostDetailActivity detail = openCirclePost();
        View player = view(detail, R.id.ll_post_play_music);
        // The player's track is registered under the URL that ImageUrlBuilder makes from the
        // track's path, with 180000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ImageUrlBuilder.build("files/audio/701.mp3")),
                new ShadowMediaPlayer.MediaInfo(180000, 0)); // the track as the device's player reads it
        player.findViewById(R.id.ic_post_detail_audio_play_state).performClick();
        BackendServer.Request played = awaitRequest("user", "addMusicViews");
        assertEquals("701", played.param("cid"));
        assertEquals("1", played.param("token"));

        // Selecting the paid track 夜曲 hides the player and shows the pay hint in its place.
        clickRow(detail, "夜曲");
        assertEquals(View.VISIBLE, view(detail, R.id.ll_pay_music_hint).getVisibility());
        assertEquals(View.GONE, player.getVisibility());
        click(detail, R.id.tv_post_detail_reward);
        RewardMoneyActivity reward = follow(detail, RewardMoneyActivity.class);
        click(reward, R.id.tv_reward_money_1);
        click(reward, R.id.tv_reward_money_sure);
        BackendServer.Request paid = awaitRequest("index", "dashang");
        // The reward unlocks the track: yinid is the paid track, 702, and the preset 1 goes out as
        // 1.00.
        assertEquals("702", paid.param("yinid"));
        assertEquals("1.00", paid.param("jine"));
        settle();
        returnResult(detail, reward);
        assertEquals(detail.getString(R.string.reward_money_successed), lastToast());
        // After the reward's result, the pay hint hides and the player is shown again.
        assertEquals(View.GONE, view(detail, R.id.ll_pay_music_hint).getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
    }
}
