/*
 * Fills a circle section of up to four tiles from a catelist request for one category, and opens
 * the tapped post's content list. setCategory and bindView come first: bindView resolves each
 * tile's views, and loadData sends the request with this card as the callback. onSuccess stores
 * the list for onClick and, once the first image has been laid out, sizes and fills the tiles.
 * Both outcomes post a VoiceLoadFinishEvent with the category. cancel sets a flag that makes a
 * late answer change nothing, and loadData clears it again.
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
import tv.v51.android.api.QuanZiApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.PostBean;
import tv.v51.android.ui.ecosphere.EcosphereContentListActivity;

public class VoiceCircleCard extends ContextBinder implements View.OnClickListener,
                                                               ApiCallback<List<PostBean>> {

    private String category;
    private View sectionLayout;

    /**
     * Four slots per array, one for each included tile; the request limit of 4 in loadData matches
     * this size.
     */
    private ViewGroup[] itemLayouts = new ViewGroup[4];
    private ImageView[] itemImages = new ImageView[4];
    private TextView[] itemTitles = new TextView[4];
    private TextView[] itemCounts = new TextView[4];

    private List<PostBean> posts;

    private boolean cancelled;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        sectionLayout = ViewFinder.find(view, R.id.ll_v51_voice_circle_1);

        for (int i = 0; i < itemLayouts.length; i++) {
            // Tile ids are resolved by name, so i = 0 finds include_v51_voice_circle1, and so on
            // up to include_v51_voice_circle4 for i = 3.
            int resId = view.getContext().getResources().getIdentifier("include_v51_voice_circle" + (i + 1),
                    "id", context.getPackageName());
            itemLayouts[i] = ViewFinder.find(view, resId);
            // The tag holds the slot index, which onClick turns back into a position in posts.
            itemLayouts[i].setTag(i);
            itemLayouts[i].setOnClickListener(this);
            itemImages[i] = ViewFinder.find(itemLayouts[i], R.id.iv_v51_voice_circle);
            itemTitles[i] = ViewFinder.find(itemLayouts[i], R.id.tv_v51_voice_circle_title);
            itemCounts[i] = ViewFinder.find(itemLayouts[i], R.id.tv_v51_voice_circle_count);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // A tap before any answer, or on a slot past the end of the list, does nothing.
        if (posts == null || position >= posts.size()) {
            return;
        }
        PostBean post = posts.get(position);
        EcosphereContentListActivity.launch(context, post);
    }

    public void loadData() {
        cancelled = false;
        QuanZiApi.CateListParams params = new QuanZiApi.CateListParams();
        params.cate1 = category;
        params.limit = "4";
        params.ifpai = "1";
        QuanZiApi.request("catelist", this, params);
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
            // Sizing waits for a layout pass so that getWidth on the first image returns its
            // measured width; the listener removes itself so it runs once.
            itemImages[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    itemImages[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    int imageWidth = itemImages[0].getWidth();
                    // Every tile takes the first image's width and the height that
                    // ScreenUtils.cardHeight derives from it, so all tiles match.
                    int imageHeight = ScreenUtils.cardHeight(imageWidth);

                    int count = beanList.size();
                    for (int i = 0; i < beanList.size(); i++) {
                        itemLayouts[i].setVisibility(View.VISIBLE);
                        itemImages[i].getLayoutParams().width = imageWidth;
                        itemImages[i].getLayoutParams().height = imageHeight;
                        PostBean circle = beanList.get(i);
                        itemTitles[i].setText(circle.quanname);
                        itemCounts[i].setText(circle.contentnum);
                        ImageLoader.getInstance().loadImage(itemImages[i], ImageUrlBuilder.build(circle.quanimg));
                    }

                    // Slots after the last post become INVISIBLE, keeping their space; with two
                    // posts, slots 2 and 3 are hidden.
                    for (; count < itemImages.length; count++) {
                        itemLayouts[count].setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Posted after every successful answer, whether or not it held posts; the early return
        // above means a cancelled load posts nothing.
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
}
