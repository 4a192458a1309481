/*
 * Drives the play controls of a single audio clip: a cover image, a buffering spinner, a
 * play/pause icon, a seek bar, and progress and duration text, all backed by the player that
 * AudioPlayer.getInstance returns. bind must run first, because it sets every view, the section
 * and the player, and it registers this presenter's listener. playState moves from IDLE to PLAYING
 * on the first click, then toggles between PLAYING and PAUSED on later clicks. It falls back to
 * IDLE through stop when the player reports pause, finish or failure, and when the lifecycle
 * pauses or destroys. A static list of presenters lets a click reset the others before this one
 * takes over the player's listener.
 */
package tv.v51.android.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.LifecyclePresenter;
import tv.v51.android.model.SectionBean;

import unnamed.AudioPlayer;
import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.IntUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

public class AudioPlayPresenter extends LifecyclePresenter implements View.OnClickListener {

  private static final String TAG = "DetailAudioPlayPresente";
  /**
   * These are the values playState can hold, and onClick chooses between start, resume and pause
   * from them.
   */
  private static final int STATE_IDLE = 0;
  private static final int STATE_PAUSED = 1;
  private static final int STATE_PLAYING = 2;

  private ImageView audioIcon;
  private ProgressBar bufferProgress;
  private ImageView playStateIcon;
  private TextView progressText;
  private TextView durationText;
  private SeekBar seekBar;

  private AudioPlayer player;
  private SectionBean section;
  private boolean absoluteUrl;

  private int playState = STATE_IDLE;
  /**
   * Holds the clip length in milliseconds; zero means it is not yet known, and onProgress then
   * fills it from the player. The seek listener uses it to turn a percent into a position.
   */
  private long durationMs;
  /**
   * This is true while the user drags the seek bar, so that onProgress does not overwrite the
   * thumb or the progress text.
   */
  private boolean seeking;

  /**
   * The list is shared by every instance: bind adds to it without checking, onResume adds only
   * when absent, and onDestroy removes.
   */
  private static List<AudioPlayPresenter> presenters = new ArrayList<AudioPlayPresenter>();

  public void bind(BaseActivity activity, View view, SectionBean section, boolean absoluteUrl) {
    this.activity = activity;
    this.section = section;
    this.absoluteUrl = absoluteUrl;

    player = AudioPlayer.getInstance(this.activity);

    audioIcon = ViewFinder.find(view, R.id.ic_post_detail_audio);
    bufferProgress = ViewFinder.find(view, R.id.pb_post_detail_audio_buffer);
    playStateIcon = ViewFinder.find(view, R.id.ic_post_detail_audio_play_state);
    progressText = ViewFinder.find(view, R.id.tv_post_detail_audio_progress);
    durationText = ViewFinder.find(view, R.id.tv_post_detail_audio_duration);
    seekBar = ViewFinder.find(view, R.id.pb_post_detail_audio_duration);
    playStateIcon.setOnClickListener(this);
    progressText.setText(IntUtils.formatDuration(0));
    seekBar.setEnabled(false);
    seekBar.setProgress(0);
    seekBar.setOnSeekBarChangeListener(seekListener);
    // Sections from the backend carry milliseconds; a local section (absoluteUrl: a clip just
    // recorded, shown in the post preview) carries the recorder's seconds.
    durationMs = absoluteUrl ? section.duration * 1000L : section.duration;
    // The milliseconds are turned into whole seconds for formatting, so 125000 ms becomes 125.
    durationText.setText(IntUtils.formatDuration((int) (durationMs / 1000)));

    ImageLoader.getInstance().loadImage(audioIcon, absoluteUrl ? this.section.thumb : ImageUrlBuilder.build(this.section.thumb));
    // The player's listener is the most recently bound presenter's until pauseOthers sets it
    // again.
    player.setListener(playerListener);
    presenters.add(this);
  }

  private AudioPlayer.AudioPlayerListener playerListener = new AudioPlayer.AudioPlayerListener() {

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onStarted() {
      bufferProgress.setVisibility(View.GONE);
      playStateIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int progress, long duration) {
      // The seek bar is enabled only once playback reports a positive position, so dragging cannot
      // happen before audio starts.
      if (progress > 0) {
        seekBar.setEnabled(true);
      }
      if (!seeking) {
        // Position is converted to a percent; for example, 30000 of 120000 gives 25.
        seekBar.setProgress((int) (progress * 100 / duration));
        progressText.setText(IntUtils.formatDuration(progress / 1000));
      }
      // This is a fallback for sections that arrived with no duration: the player's own duration
      // is kept and shown once.
      if (durationMs == 0) {
        durationMs = duration;
        durationText.setText(IntUtils.formatDuration((int) duration / 1000));
      }
    }

    @Override
    public void onPaused() {
      // A pause reported by the player resets the UI and calls stop, so the state returns to IDLE
      // rather than PAUSED, and the next click starts from the beginning.
      seekBar.setProgress(0);
      progressText.setText(IntUtils.formatDuration(0));
      stop();
    }

    @Override
    public void onFinished() {
      onPaused();
    }

    @Override
    public void onFailure(Exception e) {
      L.e("播放出错------> e is : " + e.getMessage() + "<------" + e);
      stop();
    }

  };

  public void release() {
    player.releasePlayer();
  }

  @Override
  public void onClick(View v) {
    pauseOthers();
    L.e(TAG, "mPlayState is : " + playState);
    // The first click from IDLE starts playback and records a view for each non-empty id of the
    // section.
    if (playState == STATE_IDLE) {
      startPlay();
      // 添加音乐播放历史记录
      if (!TextUtils.isEmpty(section.id)) {
        UserApi.request("addMusicViews", null, UserSession
            .getInstance().getUserId(activity), section.id);
      }
      if (!TextUtils.isEmpty(section.yinid)) {
        UserApi.request("addMusicViews", null, UserSession
            .getInstance().getUserId(activity), section.yinid);
      }
    } else if (playState == STATE_PAUSED) {
      resume();
    } else {
      pause();
    }
  }

  // Resets every other presenter so that only one audio plays at a time.
  private void pauseOthers() {
    for (AudioPlayPresenter presenter : presenters) {
      L.e((presenter == this) + ", " + presenter);
      // Idle presenters are skipped; any other presenter runs its own onPaused, which resets its
      // UI and calls stop on the player.
      if (presenter != this && presenter.playState != STATE_IDLE) {
        presenter.playerListener.onPaused();
      }
    }
    L.e(TAG, "sPresenter 集合大小 : " + presenters.size());
    // The listener is set after the other presenters' stop calls, so later player callbacks reach
    // this presenter.
    player.setListener(playerListener);
  }

  private void startPlay() {
    // The spinner shows and the icon hides until onStarted; the icon is preset to "pause" for when
    // it reappears.
    bufferProgress.setVisibility(View.VISIBLE);
    playStateIcon.setVisibility(View.GONE);
    playStateIcon.setImageResource(R.drawable.ic_post_detail_pause);
    String url = null;
    if (absoluteUrl) {
      url = section.url;
    } else {
      url = ImageUrlBuilder.build(section.url);
    }
    L.e("play audio: " + url);
    player.play(url, url);
    playState = STATE_PLAYING;
  }

  public void pause() {
    L.e(TAG, "pause" + " sPresenter 集合大小 : " + presenters.size());
    player.pause();
    playStateIcon.setImageResource(R.drawable.ic_post_detail_play);
    playState = STATE_PAUSED;
  }

  private void resume() {
    L.e(TAG, "restart" + " sPresenter 集合大小 : " + presenters.size());
    player.resume();
    playStateIcon.setImageResource(R.drawable.ic_post_detail_pause);
    playState = STATE_PLAYING;
  }

  public void stop() {
    seekBar.setEnabled(false);
    player.stop();
    playStateIcon.setImageResource(R.drawable.ic_post_detail_play);
    playState = STATE_IDLE;
    bufferProgress.setVisibility(View.GONE);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!presenters.contains(this)) {
      presenters.add(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    presenters.remove(this);
    // onDestroy also leaves the static list, while onPause only stops and releases; onResume
    // re-adds the presenter.
    stop();
    release();
  }

  @Override
  public void onPause() {
    super.onPause();
    stop();
    release();
  }

  private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // The percent is mapped back to milliseconds; for example, 25 of 120000 gives 30000.
      player.seekTo((int) (durationMs * seekBar.getProgress() / 100));
      seeking = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      seeking = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // The cast applies to durationMs before the arithmetic, so 120000 * 25 / 100 / 1000 gives 30
      // seconds while dragging.
      progressText.setText(IntUtils.formatDuration((int) durationMs * progress / 100 / 1000));
    }
  };

}
