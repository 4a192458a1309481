/*
 * Plain holder for one comment: id fields, four picture fields, several string fields whose names
 * start with if, and two lists.
 */
package tv.v51.android.model;

import java.util.List;

public class CommentBean {
    public String id;
    public String quanid;
    public String uid;
    public String create_time;
    public String pic1;
    public String pic2;
    public String pic3;
    public String pic4;
    public String url;
    public String themid;
    public String parent_id;
    public String count;
    public String lou;
    public String ifguan;
    public String ifmaster;
    public String ifzan;
    public String headpic;
    public String username;
    public String ifvip;
    public String faceimg;
    public String ifzhuan;
    public String ziid;
    /**
     * content1 holds SectionBean items and to holds UserBean items; every other field is a String.
     */
    public List<SectionBean> content1;
    public List<UserBean> to;
}
