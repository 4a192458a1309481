/*
 * Plain data holder for one entry in a favourites product list.
 */
package tv.v51.android.model;

public class FavoriteProductBean {

    public String id;
    public String useid;
    public String price;
    public String proname;
    public String proimg;
    public String like;
}
