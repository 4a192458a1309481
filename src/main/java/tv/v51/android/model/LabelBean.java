/*
 * Plain data holder: a name, a count and two parallel string arrays.
 */
package tv.v51.android.model;

public class LabelBean {
    public String name;
    public String count="0";
    public String[] classifyname;
    public String[] num;
}
