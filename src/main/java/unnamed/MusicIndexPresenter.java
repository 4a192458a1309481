/*
 * Supplies BannerPresenter with a banner request for the stored category and makes refreshUi post
 * a MusicLoadEvent, so MusicHomeFragment counts the banner load as finished.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.IndexApi;
import tv.v51.android.presenter.BannerPresenter;

/**
 * 首页-首页滑动-轮播图
 */
public class MusicIndexPresenter extends BannerPresenter {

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
        EventBus.getDefault().post(new MusicHomeFragment.MusicLoadEvent());
    }
}
