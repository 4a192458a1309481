/*
 * Holds today and count strings and a VisitDetailBean list; each detail entry is a flat set of
 * strings with no behaviour.
 */
package tv.v51.android.model;

import java.util.List;

public class VisitBean {

    public String today;
    public String count;
    public List<VisitDetailBean> list;

    public static class VisitDetailBean {
        public String id;
        public String vid;
        public String uid;
        public String ifmaster;
        public String ifvip;
        public String username;
        public String faceimg;
        public String ctime;
        public String ifguan;
        public String ifzhuan;
    }
}
