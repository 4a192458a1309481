package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorio.android.R;

import tv.v51.android.base.BaseFragment;

/**
 * 自媒体文章列表 只用来展示获取文章列表信息
 */
public class MediaListFragment2 extends BaseFragment {
    private ContentListController content;

    /**
     * ARG_TYPE must be present in the arguments, or getInt returns 0.
     */
    private static final String ARG_TYPE = "type";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_refreshable_recycle_view, container, false);
        int type =getArguments().getInt(ARG_TYPE);
        // 0 selects the user's own articles. The controller's release() is called in onDestroyView, so
        // its EventBus registration ends with the view.
        content = new ContentListController(0, type);
        content.bindView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (content != null) {
            content.release();
            content = null;
        }
        super.onDestroyView();
    }
}
