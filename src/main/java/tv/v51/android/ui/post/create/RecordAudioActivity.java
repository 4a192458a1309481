/*
 * Runs a record, preview and edit sequence for one audio clip in a single fragment container and
 * returns the finished clip to the caller. The next button and AudioEvent posts from the fragments
 * drive the steps. onNextClicked moves from recording to preview, posts an event to the preview,
 * or collects path, cover and duration from the edit fragment as the result. A launch with an
 * existing path opens straight on the preview. Back shows a two-choice dialog unless the recorder
 * holds nothing, and the answer either restarts recording or quits.
 */
package tv.v51.android.ui.post.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.presenter.SingleChoiceDialogPresenter;

import unnamed.AudioPreviewFragment;
import unnamed.RecordAudioFragment;
import unnamed.AudioEditFragment;
import unnamed.ViewFinder;

public class RecordAudioActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result extras; EXTRA_POSITION is echoed back unchanged from the launch intent.
     */
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_AUDIO_PATH = "audio_path";
    public static final String EXTRA_AUDIO_COVER = "audio_cover";
    public static final String EXTRA_AUDIO_DURATION = "audio_duration";
    private static final String TAG_FRAGMENT = "tag_fragment";

    private Fragment fragment;
    private TextView titleView;
    private String audioPath;
    private String audioCover;
    private int audioDuration;
    private SingleChoiceDialogPresenter dialogPresenter;

    /**
     * Shortcut for a fresh recording: position -1 and no path or cover, so onCreate opens the
     * recorder.
     */
    public static void start(Activity activity, int requestCode) {
        start(activity, requestCode, -1, null, null);
    }

    public static void start(Fragment fragment, int requestCode) {
        start(fragment, requestCode, -1, null, null);
    }

    public static void start(Activity activity, int requestCode, int position, String audioPath, String audioCover) {
        Intent intent = new Intent(activity, RecordAudioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_AUDIO_PATH, audioPath);
        intent.putExtra(EXTRA_AUDIO_COVER, audioCover);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment delivers the result to that fragment rather than to its
     * activity.
     */
    public static void start(Fragment fragment, int requestCode, int position, String audioPath, String audioCover) {
        Intent intent = new Intent(fragment.getActivity(), RecordAudioActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_AUDIO_PATH, audioPath);
        intent.putExtra(EXTRA_AUDIO_COVER, audioCover);
        intent.putExtra(EXTRA_POSITION, position);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so AudioEvent and ChoiceEvent posts reach
        // this activity only while it exists.
        EventBus.getDefault().register(this);

        // 禁止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ViewFinder.find(this, R.id.iv_record_audio_close).setOnClickListener(this);
        ViewFinder.find(this, R.id.tv_record_audio_next).setOnClickListener(this);
        titleView = ViewFinder.find(this, R.id.tv_record_audio_title);
        // After a recreate, the existing fragment is found again by its tag instead of building a
        // new one. audioPath, audioCover and audioDuration are restored from the saved state.
        if (savedInstanceState == null) {
            audioPath = getIntent().getStringExtra(EXTRA_AUDIO_PATH);
            audioCover = getIntent().getStringExtra(EXTRA_AUDIO_COVER);
            if (TextUtils.isEmpty(audioPath)) {
                titleView.setVisibility(View.GONE);
                // 上次没有录过音，打开录制页
                fragment = RecordAudioFragment.newInstance();
            } else {
                // 上次录过音，打开预览页
                fragment = AudioPreviewFragment.newInstance(audioPath, 0, audioCover);
            }
            commitFragment();
        } else {
            fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT);
            audioPath = savedInstanceState.getString(EXTRA_AUDIO_PATH);
            audioCover = savedInstanceState.getString(EXTRA_AUDIO_COVER);
            audioDuration = savedInstanceState.getInt(EXTRA_AUDIO_DURATION);
        }
        // The next button is hidden while recording and shown for the other steps.
        if(fragment instanceof RecordAudioFragment){
            ViewFinder.find(this, R.id.tv_record_audio_next).setVisibility(View.GONE);
        }else{
            ViewFinder.find(this, R.id.tv_record_audio_next).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_AUDIO_PATH, audioPath);
        outState.putString(EXTRA_AUDIO_COVER, audioCover);
        outState.putInt(EXTRA_AUDIO_DURATION, audioDuration);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_audio;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_record_audio_close) {
            onBackPressed();
        } else if (view.getId() == R.id.tv_record_audio_next) {
            // Nothing has been recorded yet, or the recording was discarded, so next does nothing.
            if(audioPath==null){
                return;
            }
            onNextClicked();
        }
    }

    private void onNextClicked() {
        // Record to preview uses the path and duration last set by onNextEvent.
        if (fragment instanceof RecordAudioFragment) {
            // 开始预览播放页
            ViewFinder.find(this, R.id.tv_record_audio_next).setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            fragment = AudioPreviewFragment.newInstance(audioPath, audioDuration);
            commitFragment();
        } else if (fragment instanceof AudioPreviewFragment) {
            // 开始编辑预览页
            ViewFinder.find(this, R.id.tv_record_audio_next).setVisibility(View.VISIBLE);
            // Here the activity does not swap the fragment itself; the step change is left to
            // whoever handles this event.
            EventBus.getDefault().post(new AudioPreviewFragment.NextStepEvent());
        } else if (fragment instanceof AudioEditFragment) {
            // 结束编辑预览页
            ViewFinder.find(this, R.id.tv_record_audio_next).setVisibility(View.VISIBLE);
            audioPath = ((AudioEditFragment) fragment).getAudioPath();
            String cover = ((AudioEditFragment) fragment).getAudioCover();
            audioDuration = ((AudioEditFragment) fragment).getDuration();
            // The launch position is echoed back, -1 when the caller gave none.
            int position = getIntent().getIntExtra(EXTRA_POSITION, -1);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_AUDIO_PATH, audioPath);
            intent.putExtra(EXTRA_AUDIO_COVER, cover);
            intent.putExtra(EXTRA_POSITION, position);
            intent.putExtra(EXTRA_AUDIO_DURATION, audioDuration);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void commitFragment() {
        // Replacing under TAG_FRAGMENT keeps a single step fragment in fl_content and lets
        // onCreate find it again after a recreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment, TAG_FRAGMENT).commit();
    }

    /**
     * A fragment reports a clip: with edit false it advances as if next were tapped, with edit
     * true it opens the editor on this clip with the current cover.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextEvent(AudioEvent event) {
        audioPath = event.path;
        audioDuration = event.duration;
        if (!event.edit) {
            onNextClicked();
        } else {
            titleView.setVisibility(View.VISIBLE);
            fragment = AudioEditFragment.newInstance(event.path, event.duration, audioCover);
            commitFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is immediate only on the recorder with nothing recorded; otherwise the dialog is
        // built once from the string array and reused.
        if (fragment instanceof RecordAudioFragment && !((RecordAudioFragment) fragment).hasRecording()) {
            super.onBackPressed();
        } else {
            if(dialogPresenter==null) {
                String contents[] = getResources().getStringArray(R.array.create_post_audio_exit);
                dialogPresenter = new SingleChoiceDialogPresenter(contents);
            }
            dialogPresenter.show(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClickEvent(SingleChoiceDialogPresenter.ChoiceEvent event) {
        dialogPresenter.dismiss();
        if (event.position == 0) {
            // 重新录制
            audioPath = null;
            ViewFinder.find(this, R.id.tv_record_audio_next).setVisibility(View.GONE);
            fragment = RecordAudioFragment.newInstance();
            commitFragment();
        } else if (event.position == 1) {
            // 放弃发布音频
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted to this activity with the clip's path and duration; edit picks between advancing and
     * opening the editor.
     */
    public static class AudioEvent {
        public String path;
        public int duration;
        public boolean edit;
    }
}
