/*
 * Supplies the banner base with the "zuiconfig" index request and the screen size, and signals
 * PopularMediaFragment by posting a MediaLoadedEvent in refreshUi.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.IndexApi;
import tv.v51.android.presenter.BannerPresenter;

public class ZuiConfigPresenter extends BannerPresenter {

    @Override
    protected void loadBanners() {
        IndexApi.request("zuiconfig", this);
    }

    @Override
    protected void refreshUi() {
        EventBus.getDefault().post(new PopularMediaFragment.MediaLoadedEvent());
    }

    @Override
    protected int[] getScreenSize() {
        return ScreenUtils.getSize();
    }
}
