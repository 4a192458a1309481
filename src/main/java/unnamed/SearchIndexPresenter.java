/*
 * Feeds the category search page: loadBanners requests "shouindex" for the stored category, and
 * refreshUi posts a finish event tagged with that category, which SearchCategoryFragment counts.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.IndexApi;
import tv.v51.android.presenter.BannerPresenter;

public class SearchIndexPresenter extends BannerPresenter {

    private String category;

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    protected void loadBanners() {
        IndexApi.request("shouindex", this, category);
    }

    @Override
    protected void refreshUi() {
        EventBus.getDefault().post(new SearchCategoryFragment.VoiceLoadFinishEvent(category));
    }
}
