/*
 * Plays one audio clip through the player returned by AudioPlayer.getInstance and spins a cover
 * image while it plays. A caller runs init first. After that, togglePlayback cycles between idle,
 * playing and paused, and each step swaps the play button icon and starts or stops the rotation.
 * The player calls back into this object. onStarted seeks to the clip start, onProgress turns the
 * position into a percent for an OnProgressListener and stops at the clip end, and onFinished and
 * onFailure return to idle. Callbacks that change views are posted through the play button so they
 * run on its UI thread.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.torrorio.android.R;

import wxc.android.logwriter.L;

/**
 * 发布页中的音频播放，播放时封面旋转
 */
public class AudioPlayerView implements AudioPlayer.AudioPlayerListener {
    /**
     * The state values are only ever compared for equality, so their numeric order has no meaning.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 1;
    private String audioUrl;
    private ImageView playButton;
    private AudioPlayer player;
    private int state = STATE_IDLE;
    /**
     * Both values are in seconds. startTime is where the clip begins, and durationSeconds is where
     * it ends, measured from the start of the track, not from startTime.
     */
    private int startTime;
    private int durationSeconds;
    private OnProgressListener progressListener;
    private ImageView coverView;
    private Animator rotateAnimator;
    /**
     * Cover angle saved when a running rotation is cancelled with keepRotation true. The next
     * rotation starts from this angle modulo 360.
     */
    private float rotation;

    public void init(View parent, String audioUrl) {
        playButton = ViewFinder.findView(parent, R.id.iv_record_audio_play);
        coverView = ViewFinder.findView(parent, R.id.iv_audio_cover);
        this.audioUrl = audioUrl;
        player = AudioPlayer.getInstance(parent.getContext());
    }

    /**
     * The range arguments are stored on every call, including pause, and the listener is set again
     * before the state switch. Later onProgress and onStarted callbacks therefore use the latest
     * values.
     */
    public void togglePlayback(int startTime, int duration) {
        L.e(startTime + ", " + duration + ", " + state);
        this.startTime = startTime;
        this.durationSeconds = duration;
        player.setListener(this);
        if (state == STATE_IDLE) {
            state = STATE_PLAYING;
            player.play(audioUrl, audioUrl);
            playButton.setImageResource(R.drawable.ic_create_post_audio_pause);
            startRotation();
        } else if (state == STATE_PLAYING) {
            state = STATE_PAUSED;
            player.pause();
            playButton.setImageResource(R.drawable.ic_create_post_audio_play);
            // Keeping the angle lets a resume continue the spin from where the cover stopped
            // instead of snapping back to zero.
            stopRotation(true);
        } else if (state == STATE_PAUSED) {
            state = STATE_PLAYING;
            player.resume();
            playButton.setImageResource(R.drawable.ic_create_post_audio_pause);
            rotateAnimator.start();
            // startRotation cancels whatever animator is running and builds a new one from the
            // saved angle.
            startRotation();
        }
    }

    /**
     * Spins from the saved angle to 3,600,000 degrees over 50,000,000 ms with a linear
     * interpolator. That is 360 degrees every 5,000 ms, so the animation effectively runs until
     * cancelled.
     */
    private void startRotation() {
        // Passing false cancels any previous animator without overwriting the angle already saved
        // by a pause.
        stopRotation(false);
        rotateAnimator = ObjectAnimator.ofFloat(coverView, View.ROTATION, rotation % 360, 360 * 10000f);
        rotateAnimator.setDuration(5000 * 10000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    /**
     * The angle is read only when a running animator is actually cancelled. If nothing is running,
     * the saved rotation stays unchanged.
     */
    private void stopRotation(boolean keepRotation) {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
            if (keepRotation) {
                rotation = coverView.getRotation();
            }
        }
    }

    /**
     * The angle is kept here too, so the next play starts spinning from the current position.
     */
    public void stopPlayback() {
        stopRotation(true);
        state = STATE_IDLE;
        player.stop();
        playButton.setImageResource(R.drawable.ic_create_post_audio_play);
    }

    public void setCover(String coverUrl) {
        L.e("set cover: " + coverUrl);
        ImageLoader.getInstance().loadImageNoPlaceholder(coverView, coverUrl);
    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onProgress(int current, long duration) {
        int percent;
        // Clip end check: current is in milliseconds, so with durationSeconds 30 playback stops
        // once current reaches 30000. The stop is posted to the UI thread, and progress is reset
        // to 0.
        if (durationSeconds > 0 && current >= durationSeconds * 1000) {
            playButton.post(new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                    if (progressListener != null) {
                        progressListener.onProgress(0);
                    }
                }
            });
        } else if (startTime >= 0) {
            // Gives the percent of the clipped range. For example, with startTime 10, duration 30
            // and current 20000, the result is (20-10)*100/20 = 50. If durationSeconds does not
            // exceed startTime, no percent is reported.
            if (durationSeconds <= startTime) {
                return;
            }
            percent = (current / 1000 - startTime) * 100 / (durationSeconds - startTime);
            if (progressListener != null) {
                progressListener.onProgress(percent);
            }
        } else {
            // A negative startTime means the full track is used. For example, current 15000 of
            // duration 60000 gives 1500000 / 60000 = 25. The division is done in long before the
            // cast.
            percent = (int) (current * 100 / duration);
            if (progressListener != null) {
                progressListener.onProgress(percent);
            }
        }
    }

    @Override
    public void onFinished() {
        playButton.post(new Runnable() {
            @Override
            public void run() {
                stopPlayback();
            }
        });
    }

    @Override
    public void onFailure(Exception e) {
        e.printStackTrace();
        playButton.post(new Runnable() {
            @Override
            public void run() {
                stopPlayback();
            }
        });
    }

    @Override
    public void onPaused() {
        L.e("onPlayStopBySystem");
    }

    @Override
    public void onStarted() {
        // Only a positive start seeks; a start of 0 or below plays from the beginning.
        if (startTime > 0) {
            player.seekTo(startTime * 1000);
        }
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface OnProgressListener {
        void onProgress(int percent);
    }

}
