/*
 * Plain data holder for the text, link and images of an invite.
 */
package tv.v51.android.model;

public class InvateFriendsBean {

    public String title;
    public String jifen;
    public String content;
    public String url;
    public String pic;
    public String mainpic;
}
