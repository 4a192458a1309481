package unnamed;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.lib.cutaudio.AudioCutter;
import tv.v51.android.ui.post.create.RecordAudioActivity;
import tv.v51.android.ui.post.create.view.CutAudioSeekBar;

/**
 * 试听页: plays the audio with its cover turning, and the bar's two handles pick the part to keep,
 * at first the whole audio. When the host's next step comes, the kept part is cut into a new file
 * and handed on to the edit page in an AudioEvent; the whole audio is handed on as it is.
 */
public class AudioPreviewFragment extends Fragment implements View.OnClickListener, AudioCutter.CutListener {
    private static final String ARG_PATH = "path";
    private static final String ARG_DURATION = "duration";
    private static final String ARG_COVER = "cover";

    private String audioPath;
    private int duration;
    private int cutDuration;
    private CutAudioSeekBar cutBar;
    private AudioPlayerView playerView = new AudioPlayerView();
    private AudioCutter cutter;

    /**
     * Posted by the host when the user asks for the next step.
     */
    public static class NextStepEvent {
    }

    public static AudioPreviewFragment newInstance(String path, int duration) {
        return newInstance(path, duration, null);
    }

    /**
     * A duration of 0 means unknown; it is then read from the file.
     */
    public static AudioPreviewFragment newInstance(String path, int duration, String cover) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putInt(ARG_DURATION, duration);
        args.putString(ARG_COVER, cover);
        AudioPreviewFragment fragment = new AudioPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_preview, container, false);
        audioPath = getArguments().getString(ARG_PATH);
        duration = getArguments().getInt(ARG_DURATION);
        if (duration <= 0) {
            duration = readDuration(audioPath);
        }

        playerView.init(view, audioPath);
        String cover = getArguments().getString(ARG_COVER);
        if (!TextUtils.isEmpty(cover)) {
            playerView.setCover(cover);
        }
        cutBar = ViewFinder.find(view, R.id.sb_audio_preview_cut);
        cutBar.setMaxTime(duration);
        // Moving a handle changes what plays, so playback starts over from the new start.
        cutBar.setOnCutChangeListener(new CutAudioSeekBar.OnCutChangeListener() {
            @Override
            public void onCutChanged() {
                playerView.stopPlayback();
                cutBar.setProgress(0);
            }
        });
        playerView.setProgressListener(new AudioPlayerView.OnProgressListener() {
            @Override
            public void onProgress(int percent) {
                cutBar.setProgress(percent);
            }
        });
        ViewFinder.find(view, R.id.iv_record_audio_play).setOnClickListener(this);

        cutter = new AudioCutter(getActivity());
        cutter.setListener(this);
        cutter.loadFile(audioPath);
        EventBus.getDefault().register(this);
        return view;
    }

    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return IntUtils.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        playerView.togglePlayback(cutBar.getStartTime(), cutBar.getEndTime());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextStepEvent(NextStepEvent event) {
        playerView.stopPlayback();
        int startTime = cutBar.getStartTime();
        int endTime = cutBar.getEndTime();
        if (startTime == 0 && endTime == duration) {
            postAudio(audioPath, duration);
        } else {
            cutDuration = endTime - startTime;
            cutter.cutAudio(startTime, endTime);
        }
    }

    /**
     * Called on the cutter's thread; EventBus hands the event to the host on the main thread.
     */
    @Override
    public void onCutComplete(String path) {
        postAudio(path, cutDuration);
    }

    @Override
    public void onCutError(final String errorMessage) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(activity, errorMessage);
                }
            });
        }
    }

    private void postAudio(String path, int seconds) {
        RecordAudioActivity.AudioEvent audioEvent = new RecordAudioActivity.AudioEvent();
        audioEvent.path = path;
        audioEvent.duration = seconds;
        audioEvent.edit = true;
        EventBus.getDefault().post(audioEvent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        playerView.stopPlayback();
        cutter.dismissProgress();
    }
}
