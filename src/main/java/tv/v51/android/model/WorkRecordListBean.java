/*
 * Wraps a list response whose task entries are handed to ListProvider consumers through getList,
 * with a courses string alongside.
 */
package tv.v51.android.model;

import java.util.List;

import tv.v51.android.presenter.ListProvider;

public class WorkRecordListBean implements ListProvider<WorkRecordBean> {

    public String courses;

    public List<WorkRecordBean> task;

    @Override
    public List<WorkRecordBean> getList() {
        return task;
    }
}
