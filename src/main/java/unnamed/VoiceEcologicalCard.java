/*
 * Loads up to five shops for one category, shows them as square avatars with names, and opens a
 * shop's detail page on tap. bindView must run before loadData, since voiceCategory is only read
 * from ActivityUtils there and both methods compare it with category; setCategory must come before
 * both. onSuccess keeps the list for onClick and fills the tiles once the first avatar has been
 * laid out, hiding the section when the list is null or empty. Success and failure both post a
 * VoiceLoadFinishEvent, unless cancel was called after the last loadData.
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
import tv.v51.android.api.CommonApi;
import tv.v51.android.base.ContextBinder;
import tv.v51.android.model.ShopBean;
import tv.v51.android.ui.eco.EcoerDetailActivity;

/**
 * Binds up to five shop avatars; when the category equals the voice category, it uses a different
 * title and request.
 */
public class VoiceEcologicalCard extends ContextBinder implements View.OnClickListener,
                                                                  ApiCallback<List<ShopBean>> {

    private String category;
    /**
     * Category value read in bindView; its equality with category switches the title text and the
     * request used.
     */
    private String voiceCategory;

    private View sectionLayout;

    private ViewGroup[] itemLayouts = new ViewGroup[5];
    private ImageView[] itemAvatars = new ImageView[5];
    private TextView[] itemNames = new TextView[5];

    private List<ShopBean> shops;

    private boolean cancelled;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        voiceCategory = ActivityUtils.getVoiceCate();
        sectionLayout = ViewFinder.find(rootView, R.id.ll_v51_voice_ecological_1);
        TextView allOff = ViewFinder.find(rootView, R.id.tv_51_voice_ecological);
        // Only the voice category changes the title; for other categories the layout's own text
        // stays.
        if (voiceCategory.equals(category)) {
            allOff.setText(context.getString(R.string.v51_voice_latest_in_person));
        }

        for (int i = 0; i < itemLayouts.length; i++) {
            // Ids are looked up by name: i = 0 gives include_v51_voice_ecological1 and i = 4 gives
            // include_v51_voice_ecological5.
            int resId = rootView.getContext().getResources()
                                          .getIdentifier("include_v51_voice_ecological" + (i + 1),
                                                         "id", context.getPackageName());
            itemLayouts[i] = ViewFinder.find(rootView, resId);
            // The slot index stored as the tag lets onClick find the matching entry in shops.
            itemLayouts[i].setTag(i);
            itemLayouts[i].setOnClickListener(this);
            itemAvatars[i] = ViewFinder.find(itemLayouts[i], R.id.iv_v51_voice_ecological_head);
            itemNames[i] = ViewFinder.find(itemLayouts[i], R.id.tv_v51_voice_ecological_name);
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Ignores taps before the first answer and taps on slots beyond the returned shops.
        if (shops == null || position >= shops.size()) {
            return;
        }
        ShopBean shop = shops.get(position);
        EcoerDetailActivity.start(context, shop.userid);
    }

    public void loadData() {
        cancelled = false;

        CommonApi.ShoplistParams params = new CommonApi.ShoplistParams();
        params.cate1 = category;
        params.limit = "5";
        // The voice category uses "shoplist" with an extra argument; every other category
        // uses "newshoplist".
        if (voiceCategory.equals(category)) {
            CommonApi.request("shoplist", this, params, "1");
        } else {
            CommonApi.request("newshoplist", this, params);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onSuccess(final List<ShopBean> beanList) {
        if (cancelled) {
            return;
        }

        // Stored before the size check, so onClick works on the latest answer, even an empty one.
        shops = beanList;

        if (beanList != null && !beanList.isEmpty()) {
            sectionLayout.setVisibility(View.VISIBLE);
            // The layout listener defers sizing until the first avatar has a measured width, then
            // removes itself so it fires once.
            itemAvatars[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    itemAvatars[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Each avatar becomes a square whose side is the first avatar's width; a first
                    // avatar 120 pixels wide gives 120 by 120 for all of them.
                    int avatarSize = itemAvatars[0].getWidth();

                    int count = beanList.size();
                    for (int i = 0; i < count; i++) {
                        itemLayouts[i].setVisibility(View.VISIBLE);
                        itemAvatars[i].getLayoutParams().width = avatarSize;
                        itemAvatars[i].getLayoutParams().height = avatarSize;
                        ShopBean user = beanList.get(i);
                        itemNames[i].setText(user.shop_name);
                        ImageLoader.getInstance().loadImage(itemAvatars[i], ImageUrlBuilder.build(user.shop_img));
                    }

                    // Remaining slots go INVISIBLE so the row keeps its spacing; three shops leave
                    // slots 3 and 4 hidden.
                    for (; count < itemAvatars.length; count++) {
                        itemLayouts[count].setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // A null or empty list hides the whole section instead of showing blank tiles.
            sectionLayout.setVisibility(View.GONE);
        }

        EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
    }

    @Override
    public void onFailure(ApiError error) {
        // A cancelled load leaves the section and the event bus untouched.
        if (cancelled) {
            return;
        }
        sectionLayout.setVisibility(View.GONE);
        EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
    }
}
