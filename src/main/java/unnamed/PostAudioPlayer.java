/*
 * Connects one AudioPlayer to whichever RecyclerView row is playing and keeps that row's play
 * icon, buffer bar, seek bar and time texts in step with playback. Callers set the URL and then
 * bind each row as it is shown. bind blanks the row and, if the player already holds this URL,
 * reattaches listeners and restores the buffering, playing or paused look. togglePlay starts,
 * pauses or resumes; on a different row it first resets the old row and the player. Progress
 * updates skip the bar while the user drags, and finish, failure or reset clear duration, seek
 * position and views.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.view.BaseRecyclerAdapter;

public class PostAudioPlayer {

    /**
     * Obtained through AudioPlayer.getInstance, the same way bind looks it up locally. Its
     * filePath shows which URL it currently holds.
     */
    private AudioPlayer audioManager;
    private Context context;
    private String audioUrl;

    /**
     * These views belong to the row in holder and are assigned only in bindViews.
     */
    private TextView progressText;
    private TextView durationText;
    private ProgressBar bufferBar;
    private ImageView playStateView;
    private SeekBar durationSeekBar;

    /**
     * Total length in milliseconds, taken from the first progress callback after a reset. Zero
     * means not known yet.
     */
    private long durationMs;
    /**
     * Seek bar position on a 0 to 100 scale, kept so a rebound row can restore it.
     */
    private int seekProgress;
    /**
     * True while the user drags the seek bar, which stops progress callbacks from moving the bar
     * under the finger.
     */
    private boolean seeking;

    private BaseRecyclerAdapter.ViewHolder holder;

    private AudioPlayer.AudioPlayerListener playbackListener = new AudioPlayer.AudioPlayerListener() {
        @Override
        public void onProgress(int curMs, long totalMs) {
            // The bar stays disabled from resetViews until playback reports a position past zero.
            if (curMs > 0) {
                durationSeekBar.setEnabled(true);
            }
            if (!seeking) {
                // Converts to a percentage. For example, curMs 30000 and totalMs 120000 give
                // 3000000 / 120000 = 25, and the text shows 30 seconds.
                int seekBarProgress = (int) (curMs * 100 / totalMs);
                seekProgress = seekBarProgress;
                durationSeekBar.setProgress(seekProgress);
                progressText.setText(IntUtils.formatTime(curMs / 1000));
            }
            if (durationMs == 0) {
                durationMs = totalMs;
                durationText.setText(IntUtils.formatTime((int) (durationMs / 1000)));
            }
        }

        @Override
        public void onStarted() {
            bufferBar.setVisibility(View.GONE);
            playStateView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinished() {
            // Moves the bar and text back to zero before reset releases the player.
            durationSeekBar.setProgress(0);
            progressText.setText(IntUtils.formatTime(0));
            reset();
        }

        @Override
        public void onPaused() {
            pausePlayback();
        }

        @Override
        public void onBuffering(int percent) {
        }

        @Override
        public void onFailure(Exception e) {
            reset();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While dragging, this previews the target time in seconds. For example, durationMs
            // 200000 and progress 50 give 200000 * 50 / 100 / 1000 = 100.
            if (seeking) {
                int seekMsec = (int) (durationMs * progress / 100 / 1000);
                progressText.setText(IntUtils.formatTime(seekMsec));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekProgress = seekBar.getProgress();
            // Seeks in milliseconds: with the same numbers, 200000 * 50 / 100 = 100000.
            audioManager.seekTo((int) (durationMs * seekProgress / 100));
            seeking = false;
        }
    };

    public PostAudioPlayer(Context context) {
        this.context = context;
        this.audioManager = AudioPlayer.getInstance(context);
    }

    public void bind(BaseRecyclerAdapter.ViewHolder holder) {
        // Clears the drawn state first, because a recycled holder may still show another row's
        // playback.
        resetViews(holder);
        AudioPlayer audioPlayer = AudioPlayer.getInstance(context);
        // If the same holder is rebound with a URL different from the player's file, the player is
        // stopped.
        if (this.holder != null) {
            if (this.holder == holder) {
                if (!audioUrl.equals(audioManager.filePath)) {
                    audioManager.stop();
                }
            }
        }

        // Live state is restored only when the player holds exactly this row's URL.
        if (audioPlayer.filePath != null && audioPlayer.filePath.equals(audioUrl)) {

            if (this.holder != holder) {
                bindViews(holder);
            }

            ProgressBar bufferBar = holder.getView(R.id.pb_post_detail_audio_buffer);
            ImageView playState = holder.getView(R.id.ic_post_detail_audio_play_state);
            SeekBar seekBar = holder.getView(R.id.pb_post_detail_audio_duration);

            seekBar.setOnSeekBarChangeListener(seekListener);

            audioPlayer.setListener(playbackListener);
            // Shows durationMs kept from earlier playback; after a reset it shows zero.
            durationText.setText(IntUtils.formatTime((int) (durationMs / 1000)));

            // 2: buffering, 3: playing, 4: paused
            int state = audioPlayer.getState();
            if (state == 2) {
                playState.setVisibility(View.GONE);
                bufferBar.setVisibility(View.VISIBLE);
            } else if (state == 3) {
                seekBar.setEnabled(true);
                seekBar.setProgress(seekProgress);
                playState.setImageResource(R.drawable.ic_post_detail_pause);
            } else if (state == 4) {
                seekBar.setEnabled(true);
                seekBar.setProgress(seekProgress);
                playState.setImageResource(R.drawable.ic_post_detail_play);
            }
        }
    }

    private void bindViews(BaseRecyclerAdapter.ViewHolder holder) {
        // Fields change only when the holder changes, so repeated calls with the same holder do
        // nothing.
        if (this.holder != holder) {
            this.holder = holder;
            bufferBar = holder.getView(R.id.pb_post_detail_audio_buffer);
            playStateView = holder.getView(R.id.ic_post_detail_audio_play_state);
            progressText = holder.getView(R.id.tv_post_detail_audio_progress);
            durationText = holder.getView(R.id.tv_post_detail_audio_duration);
            durationSeekBar = holder.getView(R.id.pb_post_detail_audio_duration);
        }
    }

    /**
     * Works only on the given holder's views. It detaches the seek listener so a recycled row
     * cannot seek the player.
     */
    private void resetViews(BaseRecyclerAdapter.ViewHolder holder) {
        ProgressBar bufferBar = holder.getView(R.id.pb_post_detail_audio_buffer);
        ImageView playState = holder.getView(R.id.ic_post_detail_audio_play_state);
        TextView progress = holder.getView(R.id.tv_post_detail_audio_progress);
        TextView duration = holder.getView(R.id.tv_post_detail_audio_duration);
        SeekBar seekBar = holder.getView(R.id.pb_post_detail_audio_duration);

        bufferBar.setVisibility(View.GONE);
        playState.setVisibility(View.VISIBLE);
        playState.setImageResource(R.drawable.ic_post_detail_play);
        progress.setText(IntUtils.formatTime(0));
        duration.setText(IntUtils.formatTime(0));
        seekBar.setEnabled(false);
        seekBar.setProgress(0);

        seekBar.setOnSeekBarChangeListener(null);
    }

    public void setAudioUrl(String audioUrl, boolean isFullUrl) {
        // A false isFullUrl passes the path through ImageUrlBuilder.build first.
        this.audioUrl = isFullUrl ? audioUrl : ImageUrlBuilder.build(audioUrl);
    }

    public void togglePlay(BaseRecyclerAdapter.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        // Switching rows: the old row is blanked, the player is reset and playback starts on the
        // new holder.
        if (this.holder != null) {
            if (this.holder != holder) {
                resetViews(this.holder);
                durationMs = 0;
                audioManager.reset();
                bind(holder);
                bindViews(holder);
                startPlayback();
                return;
            }
        }
        // Same or first holder: the action is chosen by the player state below.
        bindViews(holder);
        // 0 and 1: not started, 3: playing, 4: paused
        int state = audioManager.getState();
        if (state == 0 || state == 1) {
            startPlayback();
        } else if (state == 3) {
            pausePlayback();
        } else if (state == 4) {
            resumePlayback();
        }
    }

    private void startPlayback() {
        // The buffer bar replaces the icon until onStarted. The icon is already set to pause, so
        // it is correct once it shows again.
        bufferBar.setVisibility(View.VISIBLE);
        playStateView.setVisibility(View.GONE);
        playStateView.setImageResource(R.drawable.ic_post_detail_pause);

        durationSeekBar.setOnSeekBarChangeListener(seekListener);
        audioManager.setListener(playbackListener);
        audioManager.play(audioUrl, audioUrl);
    }

    private void pausePlayback() {
        durationSeekBar.setOnSeekBarChangeListener(seekListener);
        audioManager.pause();
        playStateView.setImageResource(R.drawable.ic_post_detail_play);
    }

    private void resumePlayback() {
        durationSeekBar.setOnSeekBarChangeListener(seekListener);
        audioManager.setListener(playbackListener);
        audioManager.resume();
        playStateView.setImageResource(R.drawable.ic_post_detail_pause);
    }

    public void reset() {
        // The views are null until bindViews runs, so reset does nothing before the first bind.
        if (playStateView != null) {
            durationSeekBar.setOnSeekBarChangeListener(null);
            audioManager.releasePlayer();
            playStateView.setImageResource(R.drawable.ic_post_detail_play);
            playStateView.setVisibility(View.VISIBLE);
            durationMs = 0;
            seekProgress = 0;
            durationSeekBar.setProgress(seekProgress);
            bufferBar.setVisibility(View.GONE);
        }
    }

}
