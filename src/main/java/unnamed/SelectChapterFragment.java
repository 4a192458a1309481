/*
 * Lists the chapters of one tutorial and opens a chapter's detail screen on tap. The title and
 * tutorial travel in the fragment arguments from newInstance to onCreateView. initData, called by
 * LazyFragment, shows the loading state and requests the list with the user's token. The callback
 * fills the adapter and sets loaded, after which each onStart requests the list again so the
 * learned marks stay current.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ChapterListBean;
import tv.v51.android.model.ThirdlyClassificationTutorialBean;
import tv.v51.android.ui.chapterdetail.ChapterDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

public class SelectChapterFragment extends LazyFragment {
    private static final String TITLE_KEY = "select_chapter_title";
    private static final String DATA_KEY = "select_chapter_data";
    private String title;//名称
    private ThirdlyClassificationTutorialBean tutorial;
    private Context context;
    private RecyclerView recyclerView;
    private CommonLayout commonLayout;
    private ApiCallback<List<ChapterListBean>> chaptersCallback;
    private ChapterSelectAdapter adapter;
    /**
     * False until the first response arrives; onStart reloads only after that, so the first load
     * is left to initData.
     */
    private boolean loaded;

    public static SelectChapterFragment newInstance(String title, ThirdlyClassificationTutorialBean tutorial) {
        SelectChapterFragment fragment = new SelectChapterFragment();

        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putParcelable(DATA_KEY, tutorial);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        title = getArguments().getString(TITLE_KEY);
        tutorial = getArguments().getParcelable(DATA_KEY);

        View rootView = inflater.inflate(R.layout.fragment_select_chapter, container, false);
        context = getContext();
        recyclerView = ViewFinder.find(rootView, R.id.common_content);
        commonLayout = ViewFinder.find(rootView, R.id.common_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ChapterSelectAdapter(context);
        recyclerView.setAdapter(adapter);
        // Reset with each new view, so a recreated view waits for initData before onStart reloads
        // it.
        loaded = false;
        ShopFragment.setupAppBarScroll(getActivity(), recyclerView);

        return rootView;
    }

    @Override
    public void initData() {
        commonLayout.showLoading();
        loadChapters();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loaded) {
            loadChapters();
        }
    }

    @Override
    public void cancelInit() {

    }

    private void loadChapters() {
        chaptersCallback = new ApiCallback<List<ChapterListBean>>() {
            @Override
            public void onSuccess(List<ChapterListBean> list) {
                // Marks the data initialized on success and on failure alike; a failure shows the
                // empty state.
                setDataInitialized(true);
                // An empty list clears the adapter and shows the empty state. A null list throws a
                // NullPointerException here.
                if (list.size() > 0) {
                    commonLayout.showContent();
                } else {
                    commonLayout.showEmpty();
                }
                adapter.setData(list);
                loaded = true;
            }

            @Override
            public void onFailure(ApiError error) {
                setDataInitialized(true);
                commonLayout.showEmpty();
                loaded = true;
            }
        };
        // The token is read on every load, so each reload uses the current session.
        String token = UserSession.getInstance().getToken(context);
        IndexApi.request("jiaoclist", chaptersCallback, tutorial.id, token);
    }

    private class ChapterSelectAdapter extends BaseRecyclerAdapter<ChapterListBean> {
        private Context context;

        public ChapterSelectAdapter(Context context) {
            super(context, R.layout.item_select_chapter);
            this.context = context;
        }

        @Override
        protected void bindItem(ViewHolder holder, final ChapterListBean chapter, final int position) {
            TextView number = holder.getView(R.id.tv_select_chapter_number);
            TextView name = holder.getView(R.id.tv_select_chapter_name);
            TextView course = holder.getView(R.id.tv_select_chapter_status);
            // Numbers are one based and padded to two digits: position 0 shows "01" and position
            // 11 shows "12"; three-digit numbers are left as they are.
            String pos = String.valueOf(position + 1);
            number.setText(pos.length() == 1 ? "0" + pos : pos);
            name.setText(chapter.title);
            // Only the string "1" shows the status label; null or any other value hides it, which
            // also clears the label on a recycled row.
            if(chapter.iflearn!=null && chapter.iflearn.equals("1")){
                course.setVisibility(View.VISIBLE);
            }else {
                course.setVisibility(View.GONE);
            }
            holder.getView(R.id.rl_select_chapter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the zero-based adapter position along with the fragment's title and
                    // tutorial.
                    ChapterDetailActivity.start(context, title, tutorial, chapter, position);
                }
            });
        }
    }
}
