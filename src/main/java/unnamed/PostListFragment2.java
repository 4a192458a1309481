/*
 * Hosts a ContentListController with contentType 1 and the tabIndex from the "type" argument in a
 * refreshable recycler layout, releasing it with the view.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import tv.v51.android.base.BaseFragment;

/**
 * 用于展示用户文章的列表
 */
public class PostListFragment2 extends BaseFragment {

    private static final String ARG_TYPE = "type";

    private ContentListController content;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);

        int type = getArguments().getInt(ARG_TYPE);
        content = new ContentListController(1, type);
        content.bindView(rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // release ends the controller's EventBus registration for this view.
        content.release();
    }
}
