/*
 * Shows what learners have done for one chapter: a header with the entry count and up to five
 * avatars, and a paged list of entries below it. Each round runs two requests, dynamiclist for the
 * header and the paged jiaoworklist for the list, and each callback calls onLoadFinished.
 * pendingCount counts them down from 2, and failCount decides between the error and content
 * states. initData starts the first round; onDestroyView zeroes pendingCount so the next onStart
 * begins another. The homework button opens post creation only for a learned chapter or one
 * matching ChapterVideoActivity.currentChapterId.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.LazyFragment;
import tv.v51.android.model.ChapterListBean;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.TrainingDynamicBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.presenter.TrainingDynamicDingPresenter;
import tv.v51.android.ui.chapterdetail.ChapterVideoActivity;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.ui.post.create.CreatePostActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.SquareCircularImageView;

public class TrainingDynamicFragment extends LazyFragment implements View.OnClickListener{
    private static final String ARG_DATA = "training_dynamic_data";
    private Context context;
    private ChapterListBean chapter;
    private CommonLayout commonLayout;
    private RecyclerView recyclerView;
    private TrainingDynamicAdapter adapter;
    private TextView countView;
    private LinearLayout headerLayout;
    private ImageView moreView;
    /**
     * The five avatar slots of the header, in order; the header can show at most this many.
     */
    private SquareCircularImageView[] avatarViews = new SquareCircularImageView[5];
    private String token;
    /**
     * How many of the two requests have yet to report in the current round; 0 or less means no
     * round is running.
     */
    private int pendingCount = 2;
    /**
     * Requests in this round that failed with a code other than 400.
     */
    private int failCount = 0;

    public static TrainingDynamicFragment newInstance(ChapterListBean chapter){
        TrainingDynamicFragment fragment = new TrainingDynamicFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_DATA, chapter);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        chapter = getArguments().getParcelable(ARG_DATA);

        View rootView = inflater.inflate(R.layout.fragment_training_dynamic, container, false);
        context = getContext();
        token = UserSession.getInstance().getToken(context);
        bindViews(rootView);

        return rootView;
    }

    private void bindViews(View rootView) {
        commonLayout = ViewFinder.find(rootView, R.id.common_layout);
        commonLayout.showLoading();
        //header
        View headerView = LayoutInflater.from(context).inflate(R.layout.item_training_dynamic_header, commonLayout, false);
        countView = ViewFinder.find(headerView, R.id.tv_training_dynamic_num);
        SquareCircularImageView iv1 = ViewFinder.find(headerView, R.id.iv_training_dynamic_header1);
        SquareCircularImageView iv2 = ViewFinder.find(headerView, R.id.iv_training_dynamic_header2);
        SquareCircularImageView iv3 = ViewFinder.find(headerView, R.id.iv_training_dynamic_header3);
        SquareCircularImageView iv4 = ViewFinder.find(headerView, R.id.iv_training_dynamic_header4);
        SquareCircularImageView iv5 = ViewFinder.find(headerView, R.id.iv_training_dynamic_header5);
        avatarViews[0] = iv1;
        avatarViews[1] = iv2;
        avatarViews[2] = iv3;
        avatarViews[3] = iv4;
        avatarViews[4] = iv5;
        headerLayout = ViewFinder.find(headerView, R.id.ll_training_dynamic_head);
        moreView = ViewFinder.find(headerView, R.id.iv_training_dynamic_header_more);
        moreView.setOnClickListener(this);
        ViewFinder.find(headerView, R.id.tv_training_dynamic_hand_in_homework).setOnClickListener(this);
        //content
        recyclerView = ViewFinder.find(rootView, R.id.common_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TrainingDynamicAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.addHeaderView(headerView);
        ShopFragment.setupAppBarScroll(getActivity(), recyclerView);
    }

    @Override
    public void cancelInit() {

    }

    private ApiCallback<List<TrainingDynamicBean.ListBean>> dynamicCallback = new ApiCallback<List<TrainingDynamicBean.ListBean>>() {
        @Override
        public void onSuccess(List<TrainingDynamicBean.ListBean> list) {
            // Drops a late result once the fragment has no activity, since getString throws when
            // the fragment is not attached.
            if (getActivity() == null || isDetached()) {
                return;
            }
            if (list != null) {
                headerLayout.setVisibility(View.VISIBLE);
                int size = list.size();
                // The count uses the full list size, before the list is cut to five: with 8
                // entries the header shows 8 while five avatars are filled.
                String num = getString(R.string.chapter_detail_training_dynamic_num, size);
                countView.setText(num);
                if (size > 0) {
                    if (size > 5) {
                        list = list.subList(0, 5);
                    }
                    // With 3 entries, slots 0 to 2 are loaded and shown and the inner loop hides
                    // slots 3 and 4; with 5 or more, all five are shown and the inner loop does
                    // not run.
                    for (int i = 0; i < list.size(); i++) {
                        TrainingDynamicBean.ListBean train = list.get(i);
                        avatarViews[i].setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().loadImage(avatarViews[i], ImageUrlBuilder.build(train.faceimg));
                        for (int j = size; j < avatarViews.length; j++) {
                            avatarViews[j].setVisibility(View.GONE);
                        }
                    }
                    moreView.setVisibility(View.VISIBLE);
                } else {
                    // With no entries the avatar slots keep their earlier visibility and only the
                    // more button is hidden.
                    moreView.setVisibility(View.GONE);
                }
            }
            // A null list still counts as a finished request.
            onLoadFinished();
        }

        @Override
        public void onFailure(ApiError error) {
            if (getActivity() == null || isDetached()) {
                return;
            }
            // A 400 code is not counted as a failure: the header shows a count of 0 and is hidden,
            // and the round can still end in the content state.
            if (error.code != 400) {
                failCount++;
            } else {
                String num = getString(R.string.chapter_detail_training_dynamic_num, 0);
                countView.setText(num);
                headerLayout.setVisibility(View.GONE);
            }
            onLoadFinished();
        }
    };

    private void onLoadFinished() {
        // Only the callback that brings the count to exactly 0 picks the final state; with one
        // failure out of two requests the error view is shown.
        pendingCount--;
        if (pendingCount == 0) {
            if (failCount > 0) {
                commonLayout.showError();
            } else {
                setDataInitialized(true);
                commonLayout.showContent();
            }
        }
    }

    private PagedListPresenter<TrainingDynamicBean, TrainingDynamicBean.ListBean> pagedPresenter = new PagedListPresenter<TrainingDynamicBean, TrainingDynamicBean.ListBean>() {
        @Override
        public void onLoadMore() {
            IndexApi.RelatedEquipmentParams params = new IndexApi.RelatedEquipmentParams();
            params.jiaoid = chapter.id;
            params.token = token;
            // pageIndex and pageSize are fields of PagedListPresenter, sent as strings.
            params.page = String.valueOf(pageIndex);
            params.pagesize = String.valueOf(pageSize);
            // The presenter passes itself as the callback, so its onSuccess and onFailure below
            // handle each page.
            IndexApi.request("jiaoworklist", this, params);
        }

        @Override
        public void onSuccess(TrainingDynamicBean trainingDynamicBean) {
            // Skips results that arrive after the fragment has left its activity. This return also
            // skips onLoadFinished; onDestroyView has already reset pendingCount for that round.
            if (getActivity() == null || isDetached()) {
                return;
            }
            // The base class handles the page first, then the request is counted. Later pages also
            // call onLoadFinished and take pendingCount below 0, which onStart also treats as no
            // round running.
            super.onSuccess(trainingDynamicBean);
            onLoadFinished();
        }

        @Override
        public void onFailure(ApiError error) {
            if (getActivity() == null || isDetached()) {
                return;
            }
            super.onFailure(error);
            // As with the header request, code 400 does not count as a failure.
            if (error.code != 400) {
                failCount++;
            }
            onLoadFinished();
        }
    };

    @Override
    public void initData() {
        // Marked initialized at once, before either request answers.
        setDataInitialized(true);
        pagedPresenter.load(commonLayout, recyclerView, adapter);
        loadDynamics();
    }

    private void loadDynamics() {
        IndexApi.request("dynamiclist", dynamicCallback, chapter.id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static id that onClick compares with, so until it is set again only iflearn
        // can allow the homework button.
        ChapterVideoActivity.currentChapterId = null;
        if (pagedPresenter != null) {
            pagedPresenter.cancelLoad();
        }
        // Zeroing the count lets the next onStart begin a fresh round.
        pendingCount = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start pendingCount is still 2, so initData does the first load. Once a
        // round has finished, every start reloads both the header and the first page.
        if (pendingCount <= 0) {
            pendingCount = 2;
            failCount = 0;
            loadDynamics();
            pagedPresenter.resetState();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_training_dynamic_hand_in_homework:
                // The reversed equals keeps a null iflearn from throwing; chapter.id must not be
                // null.
                if("1".equals(chapter.iflearn) || chapter.id.equals(ChapterVideoActivity.currentChapterId)) {
                    CreatePostActivity.startForCourse(context, chapter.id, true);
                }else {
                    ToastUtils.show(getContext(), R.string.common_please_watch_video);
                }
                break;
        }
    }

    private static class TrainingDynamicAdapter extends BaseRecyclerAdapter<TrainingDynamicBean.ListBean> {
        private TrainingDynamicDingPresenter dingPresenter;

        public TrainingDynamicAdapter(Activity activity) {
            super(activity, R.layout.item_training_dynamic);
            this.context = activity;
            dingPresenter = new TrainingDynamicDingPresenter(activity);
        }

        @Override
        protected void bindItem(ViewHolder holder, final TrainingDynamicBean.ListBean item, int position) {
            CircularImageView avatar = holder.getView(R.id.iv_training_dynamic_avatar);
            TextView name = holder.getView(R.id.tv_training_dynamic_name);
            TextView state = holder.getView(R.id.tv_training_dynamic_state);
            TextView time = holder.getView(R.id.tv_training_dynamic_time);
            TextView content = holder.getView(R.id.tv_training_dynamic_content);
            final TextView praiseNum = holder.getView(R.id.tv_training_dynamic_praise_num);
            TextView postName = holder.getView(R.id.tv_training_dynamic_post_name);
            ImageLoader.getInstance().loadImage(avatar, ImageUrlBuilder.build(item.faceimg));
            name.setText(item.username);
            // create_time is in seconds and is multiplied by 1000 for formatTime; a non-numeric
            // value makes Long.valueOf throw NumberFormatException.
            time.setText(IntUtils.formatTime(Long.valueOf(item.create_time) * 1000));
            content.setText(item.pinglun);
            postName.setText(item.title);
            // The praise view is refreshed and its click listener replaced on every bind, so a
            // recycled row acts on its current item.
            dingPresenter.updateDingView(praiseNum, item);
            praiseNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dingPresenter.clickDing(praiseNum, item);
                }
            });
            holder.getView(R.id.ll_training_dynamic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the id is filled in on the PostBean handed to the detail screen.
                    PostBean post = new PostBean();
                    post.id = item.id;
                    MediaDetailActivity.start(context, 0, post, post.id);
                }
            });
        }
    }
}
