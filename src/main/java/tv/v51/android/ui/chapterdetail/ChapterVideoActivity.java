/*
 * Plays a chapter video, using the chapter's cate2pic as the thumbnail, and lists the chapter's
 * geci images underneath. Playback starts on every resume and all videos are released on pause.
 * When playback finishes on its own, a learn request goes to the search API, and a non-null result
 * is shown in a completion dialog. The static currentChapterId is cleared on create and set to
 * this chapter's id once that request succeeds.
 */
package tv.v51.android.ui.chapterdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.torrorio.android.R;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.SearchApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.ChapterDetailBean;
import tv.v51.android.model.LearnCompleteBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.view.BaseRecyclerAdapter;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class ChapterVideoActivity extends BaseActivity implements View.OnClickListener {
  private static final String EXTRA_VIDEO_PATH = "video_path";
  private static final String EXTRA_VIDEO_DATA = "video_data";
  /**
   * Public and static, so it outlives this instance. It is null from onCreate until a completion
   * request succeeds.
   */
  public static String currentChapterId;
  private TutorialCompleteDialog completeDialog;
  private BaseApiCallback<LearnCompleteBean> learnCallback;
  private JCVideoPlayerStandard videoPlayer;
  private ChapterDetailBean chapterDetail;

  public ChapterVideoActivity() {
  }

  /**
   * The flags match ChapterDetailActivity.start: NEW_TASK only for a context that is not an
   * Activity, plus CLEAR_TOP.
   */
  public static void start(Context context, String playUrl, ChapterDetailBean data) {
    Intent intent = new Intent(context, ChapterVideoActivity.class);
    intent.putExtra(EXTRA_VIDEO_PATH, playUrl);
    intent.putExtra(EXTRA_VIDEO_DATA, data);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    currentChapterId = null;
    String playUrl = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
    chapterDetail = getIntent().getParcelableExtra(EXTRA_VIDEO_DATA);
    // chapterDetail is assigned on the line above because playVideo reads its cate2pic for the
    // thumbnail.
    playVideo(playUrl);
    ViewFinder.find(this, R.id.iv_chapter_video_close).setOnClickListener(this);
    RecyclerView rvLyrics = ViewFinder.find(this, R.id.rv_chapter_lyrics);
    rvLyrics.setLayoutManager(new LinearLayoutManager(this));
    LyricsAdapter adapter = new LyricsAdapter(this);
    adapter.setData(chapterDetail.geci);
    rvLyrics.setAdapter(adapter);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_chapter_video;
  }

  /**
   * Sets up the player with the URL, the normal screen layout and an empty title, then loads the
   * center-cropped thumbnail from cate2pic.
   */
  private void playVideo(String playUrl) {
    videoPlayer = ViewFinder.find(this, R.id.custom_videoplayer_standard);
    videoPlayer.setUp(playUrl, JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
    videoPlayer.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    L.e(ImageUrlBuilder.build(chapterDetail.cate2pic));
    ImageLoader.getInstance().loadImage(videoPlayer.thumbImageView, ImageUrlBuilder.build(chapterDetail.cate2pic));
    // 视频播放完成后加载练习完成
    JCVideoPlayer.setJcUserAction(new JCUserAction() {
      @Override
      public void onEvent(int type, String url, int screen, Object... objects) {
        if (type == JCUserAction.ON_AUTO_COMPLETE) {
          loadLearnComplete();
        }
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Clicking the start button programmatically starts playback on each resume, including after
    // onPause has released the player.
    videoPlayer.startButton.performClick();
  }

  /**
   * 加载练习完成
   */
  private void loadLearnComplete() {
    // A new callback is built for each completed playback, and the user id and chapter id are sent
    // with the request.
    learnCallback = new BaseApiCallback<LearnCompleteBean>(this, "") {
      @Override
      public void onSuccess(LearnCompleteBean result) {
        super.onSuccess(result);
        // Set on any successful response, even when the result is null and no dialog is shown.
        currentChapterId = chapterDetail.id;
        if (result != null) {
          // One dialog instance is created and reused for later completions of this activity.
          if (completeDialog == null) {
            completeDialog = new TutorialCompleteDialog();
          }
          completeDialog.show(ChapterVideoActivity.this, result);
        }
      }
    };
    String uid = UserSession.getInstance().getUserId(this);
    SearchApi.request("jiaolearn", learnCallback, uid, chapterDetail.id);
  }

  @Override
  protected void onPause() {
    super.onPause();
    JCVideoPlayer.releaseAllVideos();
  }

  @Override
  protected void onDestroy() {
    // Clearing the static listener before destruction drops the anonymous listener that holds this
    // activity.
    JCVideoPlayer.setJcUserAction(null);
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_chapter_video_close:
        finish();
        break;
    }
  }

  /**
   * Static, so it holds no reference to the activity. Each SectionBean's url is loaded scaled to
   * the item width.
   */
  private static class LyricsAdapter extends BaseRecyclerAdapter<SectionBean> {
    public LyricsAdapter(Context context) {
      super(context, R.layout.item_chapter_lyrics);
    }

    @Override
    protected void bindItem(ViewHolder holder, SectionBean data, int position) {
      ImageView iv = holder.getView(R.id.iv_chapter_lyrics);
      ImageLoader.getInstance().loadFitWidthImage(iv, ImageUrlBuilder.build(data.url));
    }
  }

}
