/*
 * Plain data holder for a single notice string.
 */
package tv.v51.android.model;

public class NoticeBean {

    public String notice;
}
