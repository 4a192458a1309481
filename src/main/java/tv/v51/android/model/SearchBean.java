/*
 * Groups search results by kind; content, quanzi and quanzilist all hold PostBean items.
 */
package tv.v51.android.model;

import java.util.List;

public class SearchBean {
    public List<PostBean> content;
    public List<PostBean> quanzi;
    public List<PostBean> quanzilist;
    public List<ProductBean> product;
    public List<UserBean> user;
}
