/*
 * Exposes its VisitedAudioBean list through ListProvider; getList returns the field itself, or
 * null if it is unset.
 */
package tv.v51.android.model;

import java.util.List;

import tv.v51.android.presenter.ListProvider;

public class VisitedAudioListBean implements ListProvider<VisitedAudioBean> {
    public List<VisitedAudioBean> list;

    @Override
    public List<VisitedAudioBean> getList() {
        return list;
    }
}
