/*
 * Fills one list item's preview from a post's sections: joined text, a picture slot, an audio slot
 * and a video slot. bind(), called from the constructor, walks the sections once. It collects the
 * text, loads the first image and the first audio and video thumbnails, and remembers up to two
 * extra image URLs. It then sets each slot's visibility; a slot with no media of its own borrows a
 * spare image, audio first, so three images can fill all three slots.
 */
package tv.v51.android.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.model.SectionBean;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.SquareImageView;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;

/**
 * Description:对 Post 中 sections 的绑定
 */
public class SectionViewBinder {

    private BaseRecyclerAdapter.ViewHolder viewHolder;
    private List<SectionBean> sections;
    private String coverUrl;

    /**
     * Binding happens in the constructor, so creating an instance is enough; bind() can be called
     * again on the same data.
     */
    public SectionViewBinder(BaseRecyclerAdapter.ViewHolder viewHolder, List<SectionBean> sections, String coverUrl) {
        this.viewHolder = viewHolder;
        this.sections = sections;
        this.coverUrl = coverUrl;
        bind();
    }


    public void bind() {

        //读取view
        TextView tv_media_att_item_detail = viewHolder.getView(R.id.tv_media_att_item_detail);

        // The audio and video containers hold the same child ids, so their image and icon are
        // found by the same ids inside each container.
        RelativeLayout rl_media_att_item_autio_pic = viewHolder.getView(R.id.rl_media_att_item_autio_pic);
        SquareImageView siv_sel_pic_item_audio = (SquareImageView) rl_media_att_item_autio_pic.findViewById(R.id.siv_sel_pic_item);
        ImageView iv_media_audio_play = (ImageView) rl_media_att_item_autio_pic.findViewById(R.id.iv_media_type);

        RelativeLayout rl_media_att_item_video_pic = viewHolder.getView(R.id.rl_media_att_item_video_pic);
        SquareImageView siv_sel_pic_item_video = (SquareImageView) rl_media_att_item_video_pic.findViewById(R.id.siv_sel_pic_item);
        ImageView iv_media_video_play = (ImageView) rl_media_att_item_video_pic.findViewById(R.id.iv_media_type);

        RelativeLayout rl_media_att_item_pic = viewHolder.getView(R.id.rl_media_att_item_pic);
        SquareImageView siv_sel_pic_item_pic = (SquareImageView) rl_media_att_item_pic.findViewById(R.id.siv_sel_pic_item);

        String textInSections = "";

        boolean hasImageInSections = false;
        boolean hasAudioInSections = false;
        boolean hasVideoInSections = false;

        // The second and third image URLs in section order; the first image goes straight to the
        // picture slot and any image after the third is ignored.
        String randomImgUrl = null;
        String randomImgUrl2 = null;

        if (sections != null && sections.size() > 0) {
            for (SectionBean section : sections) {
                // Sections without a type are skipped, as is any type other than the four matched
                // below.
                if (section.type == null) {
                    continue;
                }
                String type = section.type;
                if ("text".equals(type)) {
                    // Text sections are joined in order with no separator; a null text adds
                    // nothing.
                    textInSections += section.text == null ? "" : section.text;
                } else if ("image".equals(type)) {
                    if (!hasImageInSections) {
                        hasImageInSections = true;
                        // A first image with a null url still sets hasImageInSections, so the slot
                        // is shown but nothing is loaded into it.
                        if (section.url != null) {
                            ImageLoader.getInstance().loadImage(siv_sel_pic_item_pic, ImageUrlBuilder.build(section.url));
                        }
                    } else {
                        if (randomImgUrl == null) {
                            randomImgUrl = section.url;
                        } else if (randomImgUrl2 == null) {
                            randomImgUrl2 = section.url;
                        }
                    }
                } else if ("audio".equals(type)) {
                    if (!hasAudioInSections) {
                        hasAudioInSections = true;

                        // Only the first audio section counts; its play icon is shown here, while
                        // a borrowed image below hides it.
                        iv_media_audio_play.setVisibility(View.VISIBLE);
                        iv_media_audio_play.setImageResource(R.drawable.ic_voice_top_audio);

                        if (section.thumb != null) {
                            ImageLoader.getInstance().loadImage(siv_sel_pic_item_audio, ImageUrlBuilder.build(section.thumb));
                        }
                    }
                } else if ("video".equals(type)) {
                    if (!hasVideoInSections) {
                        hasVideoInSections = true;

                        iv_media_video_play.setVisibility(View.VISIBLE);
                        iv_media_video_play.setImageResource(R.drawable.ic_voice_top_video);

                        if (section.thumb != null) {
                            ImageLoader.getInstance().loadImage(siv_sel_pic_item_video, ImageUrlBuilder.build(section.thumb));
                        }
                    }
                }
            }
        }

        //对section数据进行绑定

        if (TextUtils.isEmpty(textInSections)) {
            tv_media_att_item_detail.setVisibility(View.GONE);
        } else {
            tv_media_att_item_detail.setVisibility(View.VISIBLE);
            tv_media_att_item_detail.setText(textInSections);
        }

        // Without an image section the coverUrl fills the picture slot; with neither, the slot is
        // hidden.
        if (hasImageInSections) {
            rl_media_att_item_pic.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.getInstance().loadImage(siv_sel_pic_item_pic, ImageUrlBuilder.build(coverUrl));
            rl_media_att_item_pic.setVisibility(View.VISIBLE);
        } else {
            rl_media_att_item_pic.setVisibility(View.GONE);
        }

        if (hasAudioInSections) {
            rl_media_att_item_autio_pic.setVisibility(View.VISIBLE);
        } else {
            //没有语音，进行传递
            if (randomImgUrl != null) {
                rl_media_att_item_autio_pic.setVisibility(View.VISIBLE);
                iv_media_audio_play.setVisibility(View.GONE);
                ImageLoader.getInstance().loadImage(siv_sel_pic_item_audio, ImageUrlBuilder.build(randomImgUrl));
                randomImgUrl = null;
            } else if (randomImgUrl2 != null) {
                rl_media_att_item_autio_pic.setVisibility(View.VISIBLE);
                iv_media_audio_play.setVisibility(View.GONE);
                ImageLoader.getInstance().loadImage(siv_sel_pic_item_audio, ImageUrlBuilder.build(randomImgUrl2));
                randomImgUrl2 = null;
            } else {
                rl_media_att_item_autio_pic.setVisibility(View.GONE);
            }
        }

        if (hasVideoInSections) {
            rl_media_att_item_video_pic.setVisibility(View.VISIBLE);
        } else {
            //没有视频，进行传递
            if (randomImgUrl != null) {
                rl_media_att_item_video_pic.setVisibility(View.VISIBLE);
                iv_media_video_play.setVisibility(View.GONE);
                ImageLoader.getInstance().loadImage(siv_sel_pic_item_video, ImageUrlBuilder.build(randomImgUrl));
            } else if (randomImgUrl2 != null) {
                rl_media_att_item_video_pic.setVisibility(View.VISIBLE);
                iv_media_video_play.setVisibility(View.GONE);
                ImageLoader.getInstance().loadImage(siv_sel_pic_item_video, ImageUrlBuilder.build(randomImgUrl2));
            } else {
                rl_media_att_item_video_pic.setVisibility(View.GONE);
            }
        }

    }

}
