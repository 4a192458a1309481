/*
 * Holds config strings and a list of the nested CateBean, which is a different class from
 * tv.v51.android.model.CateBean.
 */
package tv.v51.android.model;

import java.util.List;

public class ConfigBean {
    public String title;
    public String imgurl;
    public String mainurl;
    public List<CateBean> cate;

    public static class CateBean{
        public String cate1;
        public String name;
    }
}
