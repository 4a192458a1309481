/*
 * Wraps the proshop list so that list-driven code can fetch it through ListProvider.
 */
package tv.v51.android.model;

import java.util.List;

import tv.v51.android.presenter.ListProvider;

public class ListDistributionShopBean implements ListProvider<DistributionShopBean> {
	public List<DistributionShopBean> proshop;
	@Override
	public List<DistributionShopBean> getList() {
		return proshop;
	}
}
