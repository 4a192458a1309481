/*
 * Plain data holder with two separate lists of PostBean.
 */
package tv.v51.android.model;

import java.util.List;

public class HotlistBean {
    public List<PostBean> putong;
    public List<PostBean>guanfang;
}
