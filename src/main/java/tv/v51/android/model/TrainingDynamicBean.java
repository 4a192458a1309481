/*
 * Holds a worknum value and a list of ListBean entries; as a ListProvider it exposes only the
 * list, so worknum must be read from its field.
 */
package tv.v51.android.model;

import java.util.List;

import tv.v51.android.presenter.ListProvider;

/**
 * 训练营动态
 */
public class TrainingDynamicBean implements ListProvider<TrainingDynamicBean.ListBean> {

    public String worknum;

    public List<ListBean> list;

    @Override
    public List<ListBean> getList() {
        // Returns the stored list itself, or null when it was never set.
        return list;
    }

    public static class ListBean {
        public String id;
        public String useid;
        public String username;
        public String faceimg;
        public String title;
        public String tupian;
        public String create_time;
        public String ding;
        public String pinglun;
        public String jiaoid;
        public String view;
        public String ifzan;
    }
}
