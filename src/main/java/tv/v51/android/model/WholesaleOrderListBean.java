/*
 * Implements ListProvider over the userorder field, so getList returns that list directly, or null
 * when it is absent.
 */
package tv.v51.android.model;

import java.util.List;

import tv.v51.android.presenter.ListProvider;

public class WholesaleOrderListBean implements ListProvider<WholesaleOrderBean> {

    public List<WholesaleOrderBean> userorder;

    @Override
    public List<WholesaleOrderBean> getList() {
        return userorder;
    }
}
