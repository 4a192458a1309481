/*
 * Edit step for a recorded audio. It reads path, duration and cover from its arguments and turns
 * the names under assets/audio_cover into asset URLs shown in a horizontal list. Tapping a cover
 * updates both the audioCover field and the player's displayed cover, and the getters give the
 * host whatever is current. A single AudioPlayerView handles playback, and it is stopped when the
 * view is destroyed.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.v51.android.view.BaseRecyclerAdapter;

/**
 * 编辑页: the audio as it will be posted, playable with its cover turning, and its cover chosen
 * from the covers that come with the app (assets/audio_cover). Audio without a cover gets the first
 * of them, since every posted audio needs one. The host takes the path, cover and duration from
 * here when the user finishes.
 */
public class AudioEditFragment extends Fragment {
    /**
     * These argument keys are written by newInstance and read back in onCreateView.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_DURATION = "duration";
    private static final String ARG_COVER = "cover";
    private static final String COVER_DIR = "audio_cover";
    /**
     * The prefix turns an asset name into a URL that points into the app's assets folder, for
     * loading by the image loader and the player.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private String audioPath;
    private int duration;
    private String audioCover;
    /**
     * The player is created with the fragment, but it is tied to widgets only through init in
     * onCreateView.
     */
    private AudioPlayerView playerView = new AudioPlayerView();

    public static AudioEditFragment newInstance(String path, int duration, String cover) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putInt(ARG_DURATION, duration);
        args.putString(ARG_COVER, cover);
        AudioEditFragment fragment = new AudioEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_audio_edit, container, false);
        // The fields are reset from the arguments each time the view is built, so a cover picked
        // earlier is lost if the view is recreated.
        audioPath = getArguments().getString(ARG_PATH);
        duration = getArguments().getInt(ARG_DURATION);
        audioCover = getArguments().getString(ARG_COVER);

        List<String> covers = new ArrayList<>();
        try {
            // The names come back without the folder, so the folder is added to each one.
            for (String name : getContext().getAssets().list(COVER_DIR)) {
                covers.add(ASSET_PREFIX + COVER_DIR + "/" + name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(audioCover) && !covers.isEmpty()) {
            audioCover = covers.get(0);
        }

        // The player is bound to this view before the cover is set on it.
        playerView.init(view, audioPath);
        playerView.setCover(audioCover);
        ViewFinder.find(view, R.id.iv_record_audio_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page plays the whole audio, from 0 to the full duration; no part is cut
                // here.
                playerView.togglePlayback(0, duration);
            }
        });
        ((TextView) ViewFinder.find(view, R.id.tv_audio_edit_duration)).setText(IntUtils.formatTime(duration));

        RecyclerView coverList = ViewFinder.find(view, R.id.rv_audio_edit_cover);
        coverList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        CoverAdapter adapter = new CoverAdapter(getContext());
        coverList.setAdapter(adapter);
        // Each item binds its own click handler when it is shown.
        adapter.setData(covers);
        return view;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioCover() {
        return audioCover;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping here keeps the audio from playing after the page has left the screen.
        playerView.stopPlayback();
    }

    /**
     * Declared as an inner class so that its click handlers can write the fragment's audioCover
     * and reach its player.
     */
    private class CoverAdapter extends BaseRecyclerAdapter<String> {

        public CoverAdapter(Context context) {
            super(context, R.layout.item_audio_cover);
        }

        @Override
        protected void bindItem(ViewHolder holder, final String cover, int position) {
            ImageView coverView = holder.getView(R.id.iv_audio_cover_item);
            ImageLoader.getInstance().loadImage(coverView, cover);
            coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is kept only in this field; the list itself does not mark the
                    // chosen cover.
                    audioCover = cover;
                    playerView.setCover(cover);
                }
            });
        }
    }
}
