/*
 * Plain data holder for history, hot search terms and a title.
 */
package tv.v51.android.model;

import java.util.ArrayList;
import java.util.List;

public class HotSearchBean {


    /**
     * Starts as an empty list, so history is non-null even when nothing is filled in.
     */
    public List<String>history = new ArrayList<>();
    public List<String>hot;
    public String title;
}
