/*
 * One classification node with id, parentid and a child list of ThirdlyClassificationTutorialBean
 * entries.
 */
package tv.v51.android.model;

import java.util.List;

public class SecondaryClassificationTutorialBean {
    public String id;
    public String classifyname;
    public String parentid;
    public String pic;
    public List<ThirdlyClassificationTutorialBean> child;
}
