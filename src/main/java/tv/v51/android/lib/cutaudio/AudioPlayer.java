package tv.v51.android.lib.cutaudio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * AudioPlayer
 * A class to play PCM audio in chunks with Audiotrack.
 * 
 */
class AudioPlayer {

	// ShortBuffer containing audio section to play, and its properties.
    private ShortBuffer buffer;
    private int sampleRate;
    private int channels;
    private int frameCount;
    
    // Current frame position to start from.
    private int startFrame;
    
    // Internal AudioTrack and thread to feed AudioTrack with audio data.
	private AudioTrack track;
	private Thread feedThread;
	
	// Audio chunk.
	private short[] chunk;
	private boolean running;
	
	// Play complete callback.
	private OnCompleteListener completeListener;
	
	
	/**
	 * Constructor.
	 * 
	 * @param buffer 	ShortBuffer containing the audio data.
	 * @param sampleRate
	 * @param channels
	 * @param frameCount
	 */
    public AudioPlayer(ShortBuffer buffer, int sampleRate, int channels, int frameCount) {
        this.buffer = buffer;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.frameCount = frameCount;
        startFrame = 0;
        
        // Initialize the AudioTrack.
        int minSize = AudioTrack.getMinBufferSize(
        		this.sampleRate,
        		this.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, 
        		AudioFormat.ENCODING_PCM_16BIT);
        int chunkSize = minSize > this.channels * this.sampleRate * 2 ? 
        		minSize : this.channels * this.sampleRate * 2;
        this.chunk = new short[chunkSize / 2];
        this.track = new AudioTrack(
        		AudioManager.STREAM_MUSIC,
        		this.sampleRate, 
        		this.channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, 
        		AudioFormat.ENCODING_PCM_16BIT, 
        		this.chunk.length * 2, 
        		AudioTrack.MODE_STREAM);
        this.track.setNotificationMarkerPosition(this.frameCount - 1);
        this.track.setPlaybackPositionUpdateListener(
        		new AudioTrack.OnPlaybackPositionUpdateListener() {
			
					@Override
					public void onMarkerReached(AudioTrack track) {
						// Stop the playback.
						stop();
						if (completeListener != null) {
							completeListener.onComplete();
						}
					}
					
					@Override
					public void onPeriodicNotification(AudioTrack track) {
						// Nothing.
					}
				});
        
        // Initialize the thread.
        this.feedThread = null;
        
        // Initialize the flag.
        this.running = true;
        
        // Initialize the complete listener.
        this.completeListener = null;
    }
    
    
    /**
     * Constructor.
     * 
     * @param soundFile SoundFile containing the audio data.
     */
    public AudioPlayer(SoundFile soundFile) {
    	this(soundFile.getSamples(), soundFile.getSampleRate(),
    			soundFile.getChannels(), soundFile.getNumFrames());
    }
    
    
    /**
     * Set complete callback listener.
     * 
     * @param listener
     */
    public void setCompleteListener(OnCompleteListener listener) {
    	this.completeListener = listener;
    }
    

    /**
     * Check if this audio player is playing.
     * 
     * @return boolean True if playing, false otherwise.
     */
    public boolean isPlaying() {
    	return track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }
    
    
    /**
     * Check if this audio player is paused.
     * 
     * @return boolean True if paused, false otherwise.
     */
    public boolean isPaused() {
    	return this.track.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    
    /**
     * Play from start frame to end frame, or go on from where pause() stopped.
     */
    public void play() {
        if (isPaused()) {
        	this.track.play();
        } else if (!isPlaying()) {
        	this.running = true;
        	this.track.flush();
        	this.track.play();
            this.feedThread = new Thread() {
                public void run() {
                	int frameOffset = startFrame * channels;
                	int endOffset = frameCount * channels;
                    ((Buffer) buffer).position(frameOffset);
                    while (buffer.position() < endOffset && running) {
                    	int remaining = endOffset - buffer.position();
                    	if (remaining >= chunk.length) {
                    		buffer.get(chunk);
                    	} else {
                    		for (int i = remaining; i < chunk.length; i++) {
                    			chunk[i] = 0;
                    		}
							buffer.get(chunk, 0, remaining);
                    	}
                    	track.write(chunk, 0, chunk.length);
                    }
                }
            };
            this.feedThread.start();
        }
    }
    

    /**
     * Pause the AudioTrack.
     */
    public void pause() {
    	if (isPlaying()) {
    		this.track.pause();
    	}
    }
    

    /**
     * Stop the AudioTrack.
     * The next play() call will start again from the start frame.
     */
    public void stop() {
        if (isPlaying() || isPaused()) {
        	this.running = false;
        	this.track.pause();
            this.track.stop();
            if (this.feedThread != null) {
                try {
                	this.feedThread.join();
                } catch (InterruptedException e) {}
                this.feedThread = null;
            }
            this.track.flush();
        }
    }
    
    
    /**
     * Release the AudioTrack.
     */
    public void release() {
    	stop();
    	this.track.release();
    }
    
    
    /**
     * Seek to position.
     * 
     * @param position Position in millisecond.
     */
    public void seekTo(int position) {
    	boolean playing = isPlaying();
    	stop();
    	this.startFrame = (int)(position * (this.sampleRate / 1e3));
    	if (this.startFrame > this.frameCount) {
    		this.startFrame = this.frameCount;
    	}
    	this.track.setNotificationMarkerPosition(
    			this.frameCount - 1 - this.startFrame);
    	if (playing) {
    		play();
    	}
    }
    
    
    /**
     * Get current position.
     * 
     * @return Position in millisecond.
     */
    public int getPosition() {
    	return (int)((this.startFrame + this.track.getPlaybackHeadPosition()) * 
    			(1000.0 / this.sampleRate));
    }
    
    
    /**
     * Audio play complete listener.
     * 
     */
    public interface OnCompleteListener {
    	void onComplete();
    }
}
