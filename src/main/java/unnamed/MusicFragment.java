/*
 * Turns five rows of an inflated music section into entry points. bindView looks up each row and
 * registers this object as their shared click listener, and onClick switches on the clicked view's
 * id to open the matching screen, passing ActivityUtils.getMusicType() to the screens that take a
 * category. Two static helpers open a fixed media post by id without needing an instance, which
 * lets UserListFragment reuse them from its list labels.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.torrorio.android.R;

import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.common.ProductCdActivity;
import tv.v51.android.ui.ecosphere.EcosphereListActivity;
import tv.v51.android.ui.find.FindMediaActivity;
import tv.v51.android.ui.find.MusicianShopActivity;
import tv.v51.android.ui.media.MediaDetailActivity;

public class MusicFragment extends ContextBinder implements View.OnClickListener {
    @Override
    public void bindView(View view) {
        // The base binding runs before the lookups; the context used in onClick is inherited from
        // ContextBinder and is not set in this class.
        super.bindView(view);
        LinearLayout musicShop = ViewFinder.find(view, R.id.ll_v51_music_shop);
        LinearLayout musicCd = ViewFinder.find(view, R.id.ll_v51_music_cd);
        LinearLayout musicSettled = ViewFinder.find(view, R.id.ll_v51_music_settled);
        LinearLayout selfMedia = ViewFinder.find(view, R.id.ll_v51_music_self_media);
        LinearLayout musicMusicCircles = ViewFinder.find(view, R.id.ll_v51_music_music_circles);
        musicShop.setOnClickListener(this);
        musicCd.setOnClickListener(this);
        musicSettled.setOnClickListener(this);
        selfMedia.setOnClickListener(this);
        musicMusicCircles.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the five rows falls through the switch and does nothing; the CD and
        // music-circle screens also get a localized title string alongside the music type.
        switch (v.getId()) {
            case R.id.ll_v51_music_shop: // 音乐店铺
                MusicianShopActivity.start(context);
                break;
            case R.id.ll_v51_music_cd: // CD
                ProductCdActivity.startWithCategory(context, context.getString(R.string.v51_music_cd), ActivityUtils.getMusicType());
                break;
            case R.id.ll_v51_music_settled: // 入驻歌手
                openMusicianPost(context);
                break;
            case R.id.ll_v51_music_self_media: // 自媒体明星
                FindMediaActivity.start(context, ActivityUtils.getMusicType());
                break;
            case R.id.ll_v51_music_music_circles: // 音乐圈
                EcosphereListActivity.start(context, ActivityUtils.getMusicType(), context.getString(R.string.v51_music_music_circles));
                break;
        }
    }

    /**
     * Builds a PostBean carrying only the id and hands both the bean and that id to
     * MediaDetailActivity; UserListFragment calls it from its musician label, which is why it is
     * static.
     */
    public static void openMusicianPost(Context context) {
        PostBean postBean = new PostBean();
        postBean.id = "1197";
        MediaDetailActivity.start(context, 0, postBean, postBean.id);
    }
    /**
     * Same as openMusicianPost but for post "1203". UserListFragment reaches it through its podcasts
     * label.
     */
    public static void openPodcastPost(Context context) {
        PostBean postBean = new PostBean();
        postBean.id = "1203";
        MediaDetailActivity.start(context, 0, postBean, postBean.id);
    }
}
