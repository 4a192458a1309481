/*
 * Loads up to three posts for one category through ZimeitiApi, shows them as cover tiles with a
 * title and a type icon, and opens the media detail page on tap. setCategory and bindView come
 * before loadData: bindView resolves the tile views, and loadData sends the request with this card
 * as the callback. onSuccess stores the posts for onClick; once the first cover has been laid out,
 * it sets every cover's height and fills the tiles. Success and failure both post a
 * VoiceLoadFinishEvent, unless cancel ran after the last loadData.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.media.MediaDetailActivity;

public class VoiceSelfMediaCard extends ContextBinder implements View.OnClickListener,
                                                                  ApiCallback<List<PostBean>> {

    private String category;
    private View sectionLayout;

    private ViewGroup[] itemLayouts = new ViewGroup[3];
    private ImageView[] itemCovers = new ImageView[3];
    private ImageView[] itemTypeIcons = new ImageView[3];
    private TextView[] itemTitles = new TextView[3];

    private List<PostBean> posts;

    private boolean cancelled;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        sectionLayout = ViewFinder.find(rootView, R.id.ll_v51_voice_self_media_1);

        for (int i = 0; i < itemLayouts.length; i++) {
            // Ids resolve by name: i = 0 gives include_v51_voice_self_media1, through
            // include_v51_voice_self_media3 for i = 2.
            int resId = rootView.getContext().getResources()
                                          .getIdentifier("include_v51_voice_self_media" + (i + 1),
                                                         "id", context.getPackageName());
            itemLayouts[i] = ViewFinder.find(rootView, resId);
            // The slot index in the tag is how onClick maps a tile back to posts.
            itemLayouts[i].setTag(i);
            itemLayouts[i].setOnClickListener(this);
            itemCovers[i] = ViewFinder.find(itemLayouts[i], R.id.iv_daily_in);
            itemTypeIcons[i] = ViewFinder.find(itemLayouts[i], R.id.iv_media_popular_type);
            itemTitles[i] = ViewFinder.find(itemLayouts[i], R.id.tv_daily_in_content);
        }
    }

    public void loadData() {
        cancelled = false;
        ZimeitiApi.ListParams params = new ZimeitiApi.ListParams();
        params.cate1 = category;
        params.limit = "3";
        params.needcut = "1";
        ZimeitiApi.request("list", this, params);
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onSuccess(final List<PostBean> beanList) {
        if (cancelled) {
            return;
        }

        posts = beanList;

        if (beanList != null && !beanList.isEmpty()) {
            sectionLayout.setVisibility(View.VISIBLE);
            // Sizing is deferred until the first cover has been measured; the listener detaches
            // itself so it runs once.
            itemCovers[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    itemCovers[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int imageWidth = itemCovers[0].getWidth();
                    // Only the height is set, from ScreenUtils.coverHeight of the first cover's
                    // width; the width is left to the layout.
                    int imageHeight = ScreenUtils.coverHeight(imageWidth);

                    int count = beanList.size();
                    for (int i = 0; i < count; i++) {
                        itemLayouts[i].setVisibility(View.VISIBLE);
                        itemCovers[i].getLayoutParams().height = imageHeight;
                        PostBean post = beanList.get(i);
                        itemTitles[i].setText(post.title);
                        // The cover image and type icon are filled by
                        // PopularMediaFragment.bindMediaPreview, shared with the popular page.
                        PopularMediaFragment.bindMediaPreview(post, itemCovers[i], itemTypeIcons[i]);
                    }

                    // Empty slots go GONE here, so the row collapses; one post hides slots 1 and
                    // 2.
                    for (; count < itemCovers.length; count++) {
                        itemLayouts[count].setVisibility(View.GONE);
                    }
                }
            });
        }

        EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
    }

    @Override
    public void onFailure(ApiError error) {
        if (cancelled) {
            return;
        }
        sectionLayout.setVisibility(View.GONE);
        EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Taps before any answer, or on a slot past the end of the list, are ignored.
        if (posts == null || position >= posts.size()) {
            return;
        }
        PostBean post = posts.get(position);
        MediaDetailActivity.start(context, 0, post, post.id);
    }
}
