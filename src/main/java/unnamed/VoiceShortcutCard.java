/*
 * Wires four shortcut tiles that open list screens for one category; in the voice category it also
 * swaps their icons and labels. bindView reads voiceCategory, which onClick compares with category
 * again to pick two of the targets. So setCategory must come before bindView, and bindView before
 * any tap. Each target receives category so the opened screen is scoped to it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.base.ContextBinder;
import tv.v51.android.ui.common.ProductFilterActivity;
import tv.v51.android.ui.eco.EcoerListActivity;
import tv.v51.android.ui.ecosphere.EcosphereListActivity;
import tv.v51.android.ui.find.FindMediaActivity;
import tv.v51.android.ui.find.V51VoiceTopActivity;

/**
 * Four shortcut entries whose icons, labels and targets change when the category equals the
 * voice category.
 */
public class VoiceShortcutCard extends ContextBinder implements View.OnClickListener {

    private String category;
    /**
     * Read once in bindView; onClick relies on it being set.
     */
    private String voiceCategory;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void bindView(View rootView) {
        super.bindView(rootView);
        voiceCategory = ActivityUtils.getVoiceCate();
        LinearLayout ecological = ViewFinder.find(rootView, R.id.ll_v51_voice_ecological);
        LinearLayout selfMedia = ViewFinder.find(rootView, R.id.ll_v51_voice_self_media);
        LinearLayout circle = ViewFinder.find(rootView, R.id.ll_v51_voice_circle);
        LinearLayout commodity = ViewFinder.find(rootView, R.id.ll_v51_voice_commodity);

        // In the voice category the shortcut labels come from a string array that must hold
        // at least four entries, in the same order as the drawables.
        if (voiceCategory.equals(category)) {
            String[] names = context.getResources().getStringArray(R.array.v51_voice_shortcut);
            // Drawable order is list, self media, circle, podcast, matching icon slots 1 to 4.
            Drawable[] drawables = {ContextCompat.getDrawable(context, R.drawable.ic_list),
                    ContextCompat.getDrawable(context, R.drawable.ic_self_media),
                    ContextCompat.getDrawable(context, R.drawable.ic_circle),
                    ContextCompat.getDrawable(context, R.drawable.ic_podcast)};
            ImageView[] icons = new ImageView[4];
            TextView[] titles = new TextView[4];
            int iconId;
            int titleId;
            for (int i = 0; i < icons.length; i++) {
                // Ids resolve by name: i = 0 finds iv_v51_voice1 and tv_v51_voice1, and i = 3
                // finds iv_v51_voice4 and tv_v51_voice4.
                iconId = context.getResources().getIdentifier("iv_v51_voice" + (i + 1), "id", context.getPackageName());
                titleId = context.getResources().getIdentifier("tv_v51_voice" + (i + 1), "id", context.getPackageName());
                icons[i] = ViewFinder.find(rootView, iconId);
                titles[i] = ViewFinder.find(rootView, titleId);
                icons[i].setImageDrawable(drawables[i]);
                titles[i].setText(names[i]);
            }
        }
        // Listeners are attached for every category; the target is chosen on each tap in onClick.
        ecological.setOnClickListener(this);
        selfMedia.setOnClickListener(this);
        circle.setOnClickListener(this);
        commodity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_v51_voice_ecological:
                // The same ecological tile opens the top list for the voice category and the
                // ecoer list for any other.
                if (voiceCategory.equals(category)) {
                    V51VoiceTopActivity.start(context);
                } else {
                    EcoerListActivity.start(context, context.getString(R.string.v51_voice_ecological_off), category);
                }
                break;
            case R.id.ll_v51_voice_self_media:
                // The self media and circle tiles open the same screens for every category,
                // passing category along.
                FindMediaActivity.start(context, category);
                break;
            case R.id.ll_v51_voice_circle:
                EcosphereListActivity.start(context, category, context.getString(R.string.v51_voice_circle));
                break;
            case R.id.ll_v51_voice_commodity:
                // The commodity tile opens podcasts for the voice category and the product
                // filter otherwise.
                if (voiceCategory.equals(category)) {
                    EcoerListActivity.start(context, context.getString(R.string.ecoer_list_podcasts), category);
                } else {
                    ProductFilterActivity.start(context, context.getString(R.string.v51_voice_commodity), category);
                }
                break;
            default:
        }
    }
}
