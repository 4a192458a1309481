/*
 * Holds a user's total score and a list of DetailBean rows, and defines the int codes that a row's
 * type field is compared against. Gaps in the codes, such as 3, 4 and 10 to 14, have no constant
 * here.
 */
package tv.v51.android.model;

import java.util.List;

public class IntegralBean {

    public static final int TYPE_SIGN=1;
    public static final int TYPE_PUBLISG_POST=2;
    public static final int TYPE_COMMNENT=5;
    public static final int TYPE_SHARE=6;
    public static final int TYPE_BIND_PHONE=7;
    public static final int TYPE_FINISH_INFO=8;
    public static final int TYPE_APP_STORE=9;
    public static final int TYPE_INVATE_FRIENDS=15;


    public String score;

    /**
     * Each DetailBean carries one of the TYPE_ codes above in its int type field.
     */
    public List<DetailBean> detail;

    static public class DetailBean {
        public String name;
        public int type;
        public String num;
        public String credits;
    }
}
