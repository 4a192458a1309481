/*
 * Plain data holder for one row of a score history.
 */
package tv.v51.android.model;

public class IntegralDetailBean {

    public String id;
    public String uid;
    public String jifen;
    public String type;
    public String ji_time;
    public String typename;
}
