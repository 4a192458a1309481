/*
 * Plays one video passed in the launch intent and shows its thumbnail as a cropped image. Values
 * containing "storage" are used as they are; all others are first passed through
 * ImageUrlBuilder.build. The extra must hold a SectionBean with non-null url and thumb, since both
 * are read without a check.
 */
package tv.v51.android.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.torrorio.android.R;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.SectionBean;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;

public class VideoViewActivity extends BaseActivity {

    private static final String EXTRA_VIDEO = "video";

    public static void start(Context context, SectionBean video) {
        Intent intent = new Intent(context, VideoViewActivity.class);
        // CLEAR_TOP reuses an existing instance; NEW_TASK is needed when starting from a context
        // that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_VIDEO, video);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SectionBean video = getIntent().getParcelableExtra(EXTRA_VIDEO);
        JCVideoPlayerStandard player = (JCVideoPlayerStandard) findViewById(R.id.jc_video);
        // For example, a url containing "storage" goes to a unchanged; any other url is built by
        // ImageUrlBuilder first.
        player.setUp(video.url.contains("storage") ? video.url : ImageUrlBuilder.build(video.url), JCVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
        player.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().loadImageWithColorPlaceholder(player.thumbImageView,
                video.thumb.contains("storage") ? video.thumb : ImageUrlBuilder.build(video.thumb));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_view;
    }
}
