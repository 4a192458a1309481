/*
 * Two PostBean lists, quanzi and zimeiti, with no behaviour of their own.
 */
package tv.v51.android.model;

import java.util.List;

public class SearchPostBean {
    public List<PostBean> quanzi;
    public List<PostBean> zimeiti;
}
