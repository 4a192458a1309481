/*
 * Flat holder of nine strings, including id, arcid, path and collectstatus, with no behaviour.
 */
package tv.v51.android.model;

public class VisitedAudioBean {

    public String id;
    public String arcid;
    public String yinname;
    public String path;
    public String viewstime;
    public String pic;
    public String arctype;
    public String type;
    public String collectstatus;
}
