/*
 * Holds shop info, a product count and the product list, and gives ListProvider callers that list
 * through getList.
 */
package tv.v51.android.model;

import java.util.List;

import tv.v51.android.presenter.ListProvider;

/**产品列表*/
public class DistributionShopListBean implements ListProvider<DistributionProductBean>{
	
	public DistributionShopBean usershopinfo;
	public int userproductCount;
	public List<DistributionProductBean> userproduct;

	/**
	 * Returns the userproduct list itself, which is null until something assigns it.
	 */
	@Override
	public List<DistributionProductBean> getList() {
		return userproduct;
	}
}
