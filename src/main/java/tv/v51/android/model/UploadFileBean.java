/*
 * Plain holder for two strings, url and cccid.
 */
package tv.v51.android.model;

public class UploadFileBean {

    public String url;
    public String cccid;
}
