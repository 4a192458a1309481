/*
 * Holds a page of products plus a user list, and supplies the products through ListProvider.
 */
package tv.v51.android.model;

import java.util.List;

import tv.v51.android.presenter.ListProvider;

public class ListProductBean implements ListProvider<ProductBean>{

    public String count;
    public String total;

    /**
     * getList returns only this list; userList is never reached through ListProvider.
     */
    public List<ProductBean> list;

    public List<UserBean> userList;

    @Override
    public List<ProductBean> getList() {
        return list;
    }
}
