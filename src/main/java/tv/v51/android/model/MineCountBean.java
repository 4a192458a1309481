/*
 * Holds a user's summary counts and basic profile. Every count is a String, so a caller needs to
 * parse it before doing any arithmetic.
 */
package tv.v51.android.model;

public class MineCountBean {

    public String fans;
    public String focus;
    public String post;
    public String draft;
    public String shopingcart;
    public String homework;
    public String productlove;
    public String messages;
    public String lovemusic;
    public String viewmusic;
    public String lovepost;
    public String like;
    public String credits;
    public String visitors;
    public String money;
    public String username;
    public String avatar;
}
