/*
 * Exposes its list through ListProvider; getList returns the field itself, not a copy, or null if
 * it is unset.
 */
package tv.v51.android.model;

import java.util.List;

import tv.v51.android.presenter.ListProvider;

public class ShopPrivilegeOrderListBean implements ListProvider<ShopPrivilegeOrderBean> {
    public List<ShopPrivilegeOrderBean> list;

    @Override
    public List<ShopPrivilegeOrderBean> getList() {
        return list;
    }
}
