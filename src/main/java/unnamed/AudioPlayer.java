/*
 * Plays one audio file at a time through a process-wide singleton that owns a single MediaPlayer,
 * and reports start, buffering, progress, finish, pause and failure to one weakly held listener.
 * play() requests audio focus if none is held, then preparePlayer registers a becoming-noisy
 * receiver, creates the Handler and player if needed, and starts asynchronous preparation;
 * onPrepared starts playback, and progressTask polls the position every 200 ms. The sourceId
 * stored by play() decides which caller may rebind or remove the listener. Completion, errors,
 * focus loss and the noisy broadcast all lead to resets that drop the listener, receiver and
 * focus, and all but completion also release the player and Handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import wxc.android.logwriter.L;

/**
 * Implements the focus and MediaPlayer callbacks itself, so the same instance is registered with
 * both AudioManager and the MediaPlayer.
 */
public class AudioPlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * State codes held in the public volatile state field; play, pause, resume, reset and the
     * callbacks below move between them.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;

    private static final int PROGRESS_INTERVAL_MS = 200;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AudioPlayer instance;

    /**
     * Held weakly so the player does not keep the listener reachable; every callback site checks
     * both the reference and get() for null because either can be missing.
     */
    private volatile WeakReference<AudioPlayerListener> listener;
    private NoisyReceiver noisyReceiver;
    private Context appContext;
    private Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * Non-null only while focus is held: play() creates it and requests focus only when it is
     * null, and releaseResources abandons focus and nulls it, so the next play() asks again.
     */
    AudioManager audioManager;

    public volatile int state;
    public volatile long duration;
    public volatile int currentPosition;
    public String filePath;
    private String sourceId;
    /**
     * Written only on permanent focus loss and read on AUDIOFOCUS_GAIN to decide whether playback
     * restarts; it starts as STATE_IDLE (0).
     */
    private int stateBeforeFocusLoss;

    /**
     * Only the first call's context matters; later calls return the existing instance whatever
     * context they pass.
     */
    public static AudioPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer(context);
                }
            }
        }

        return instance;
    }

    private AudioPlayer(Context context) {
        // Keeping the application context means the singleton does not retain the caller's
        // Activity.
        appContext = context.getApplicationContext();
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Rebinds only when sourceId equals the id stored by the last play(); a null id never matches.
     */
    public void setListenerForSource(String sourceId, AudioPlayerListener listener) {
        if (sourceId != null && sourceId.equals(this.sourceId)) {
            this.listener = new WeakReference<>(listener);
        }
    }

    /**
     * Returns true only when the source id matches and the given listener is the very instance
     * held (compared by reference); otherwise the current listener is left untouched.
     */
    public boolean removeListener(String sourceId, AudioPlayerListener listener) {
        boolean removed = false;

        if (sourceId == null || !sourceId.equals(this.sourceId)) return false;
        if (this.listener != null && listener != null && listener == this.listener.get()) {
            this.listener = null;
            removed = true;
        }

        return removed;
    }

    public void clearListener() {
        this.listener = null;
    }

    public int getState() {
        return state;
    }

    /**
     * Reschedules itself every 200 ms for as long as handler is non-null; releasePlayer removes
     * the callback and nulls handler, which ends the loop. It reports only while the player is
     * actually playing, so ticks during preparation or pause are silent.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.isPlaying()) {
                updateProgress();
            }

            if (handler != null) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * @param sourceId Unique id for the source for {@link #removeListener}
     * @param path     path to audio file
     */
    public void play(String sourceId, String path) {
        L.e(path);
        // Empty id or path returns before anything changes, so state and the current track stay as
        // they were.
        if (TextUtils.isEmpty(sourceId) || TextUtils.isEmpty(path)) return;
        // State becomes PREPARING before focus is asked for; if focus is refused it drops back to
        // IDLE.
        state = STATE_PREPARING;
        this.sourceId = sourceId;
        this.filePath = path;

        // Defaults to granted so a repeat play() while focus is still held (audioManager non-null)
        // reuses that focus instead of requesting it again.
        int result = AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (audioManager == null) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            try {
                // Stops the current track before preparePlayer resets the same MediaPlayer for the
                // new path.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                preparePlayer();
                // handler is non-null here because preparePlayer has just created it; the first
                // progress tick follows 200 ms later.
                handler.postDelayed(progressTask, PROGRESS_INTERVAL_MS);
            } catch (IOException e) {
                // setDataSource failed: the listener is told before releaseResources clears it,
                // otherwise onFailure would reach no one.
                state = STATE_ERROR;
                filePath = null;
                this.sourceId = null;
                if (listener != null && listener.get() != null) {
                    listener.get().onFailure(e);
                }
                releaseResources();
                releasePlayer();
            }
        } else {
            // Focus refused: audioManager is nulled so the next play() requests focus again.
            state = STATE_IDLE;
            filePath = null;
            this.sourceId = null;
            audioManager = null;
        }
    }

    public void pause() {
        // Only acts while playing, so pausing during preparation leaves state at PREPARING.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
        }
    }

    public void resume() {
        // Acts whenever a player exists and is not playing, and sets PLAYING without checking the
        // prior state.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            state = STATE_PLAYING;
        }
    }

    /**
     * Releases the player before the resources; releaseResources also drops the listener, so no
     * callback is sent.
     */
    public void reset() {
        state = STATE_IDLE;
        filePath = null;
        sourceId = null;
        releasePlayer();
        releaseResources();
    }

    /**
     * Same teardown as reset, but sends onPaused first.
     */
    public void stop() {
        // The listener is cleared before onPaused goes out, so a listener that stops again ends here.
        AudioPlayerListener old = listener != null ? listener.get() : null;
        listener = null;
        if (old != null) {
            old.onPaused();
        }
        reset();
    }

    private void updateProgress() {
        if (listener != null && listener.get() != null) {
            // Values are in milliseconds; the int duration is turned into a long through its
            // decimal text, e.g. 185000 becomes 185000L.
            currentPosition = mediaPlayer.getCurrentPosition();
            duration = Long.parseLong(String.valueOf(mediaPlayer.getDuration()));
            listener.get().onProgress(currentPosition, duration);
        }
    }

    /**
     * Does nothing for an empty filePath, so no prepare starts and onPrepared never fires. The
     * receiver, Handler and player are created lazily and reused across plays; reset() returns a
     * reused player to the idle state, which setDataSource needs. prepareAsync returns at once,
     * and onPrepared or onError follows later on the player's callback thread.
     */
    private void preparePlayer() throws IOException {
        if (!TextUtils.isEmpty(filePath)) {
            if (noisyReceiver == null) {
                noisyReceiver = new NoisyReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                appContext.registerReceiver(noisyReceiver, filter);
            }

            if (handler == null) {
                handler = new Handler();
            }

            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * Stops only a playing player, then resets and releases it; nulling the field makes
     * preparePlayer build a fresh one next time.
     */
    public void releasePlayer() {
        if (handler != null) {
            handler.removeCallbacks(progressTask);
            handler = null;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Also drops the listener, so later callbacks reach no one until setListener is called again.
     * The null checks keep a second call from unregistering the receiver twice, which would throw
     * IllegalArgumentException.
     */
    private void releaseResources() {
        listener = null;
        if (noisyReceiver != null) {
            appContext.unregisterReceiver(noisyReceiver);

            noisyReceiver = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
            audioManager = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Media Player Listener
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as preparation ends; there is no separate start call.
        mp.start();
        state = STATE_PLAYING;
        if (listener != null && listener.get() != null) {
            listener.get().onStarted();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Audio Focus Change Listener
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onAudioFocusChange(int focusChange) {
        L.e("onAudioFocusChange: " + focusChange + ", " + stateBeforeFocusLoss + ", " + state);
        switch (focusChange) {
            // Restarts only if playback was running at the last permanent loss: a released player
            // is prepared again from the current filePath, and a paused one is started. Full
            // volume is restored in every case to undo ducking.
            case AudioManager.AUDIOFOCUS_GAIN:
                if (stateBeforeFocusLoss == STATE_PLAYING) {
                    if (mediaPlayer == null) {
                        try {
                            preparePlayer();
                        } catch (IOException e) {
                            state = STATE_ERROR;
                            filePath = null;
                            sourceId = null;
                            if (listener != null && listener.get() != null) {
                                listener.get().onFailure(e);
                            }
                            releaseResources();
                            releasePlayer();
                        }
                    } else if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                }
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                // Records the state before stop(), which releases the player, focus and listener.
                stateBeforeFocusLoss = state;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stop();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Stops like a permanent loss but records no state, so a later GAIN does not
                // restart from this loss.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    stop();
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // Ducks to 10% volume while playing; the GAIN branch restores 1.0.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    // Lower the volume
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // Completion and Error Listener
    ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Keeps the MediaPlayer and Handler (only releaseResources runs), so the next play()
        // reuses them; progressTask keeps ticking but reports nothing while not playing.
        state = STATE_IDLE;
        filePath = null;
        sourceId = null;
        if (listener != null && listener.get() != null) {
            listener.get().onFinished();
        }
        releaseResources();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The what and extra codes are not passed on; the listener gets an Exception with no
        // details.
        state = STATE_ERROR;
        filePath = null;
        sourceId = null;
        if (listener != null && listener.get() != null) {
            listener.get().onFailure(new Exception());
        }
        releaseResources();
        releasePlayer();

        // return true means the error is handled
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null && listener.get() != null) {
            // percent is the share of the stream buffered so far, 0 to 100.
            listener.get().onBuffering(percent);
        }
    }

    /**
     * ACTION_AUDIO_BECOMING_NOISY is broadcast when output is about to move to the built-in
     * speaker, such as when headphones are unplugged; playback stops instead of carrying on aloud.
     */
    private class NoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                stop();
            }
        }
    }

    /**
     * onProgress gets the position and duration in milliseconds; onPaused is sent only by stop().
     */
    public interface AudioPlayerListener {
        void onStarted();

        void onBuffering(int percent);

        void onProgress(int progress, long duration);

        void onFailure(Exception e);

        void onFinished();

        void onPaused();
    }
}
