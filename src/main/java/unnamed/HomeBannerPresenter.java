/*
 * Fetches home banners through the index API under "getBanners" and, on UI refresh, posts a
 * home-load-finished event to the default EventBus.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.IndexApi;

public class HomeBannerPresenter extends tv.v51.android.presenter.BannerPresenter {
    @Override
    protected void loadBanners() {
        IndexApi.request("getBanners", this);
    }

    @Override
    protected void refreshUi() {
        EventBus.getDefault().post(new HomeFragment.HomeLoadFinishEvent());
    }
}
