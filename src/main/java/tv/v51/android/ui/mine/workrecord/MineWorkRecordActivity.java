/*
 * Shows a user's paged list of study records, with a header that gives the number of completed
 * lessons. onCreate registers on the EventBus and builds the view. initView attaches the adapter
 * to the RecyclerView and hands both to the paged presenter. That presenter's onLoadMore requests
 * the "study" page for the user id from UserSession, and its onSuccess rewrites the lesson-count
 * header. Tapping a row stores its position in PostLikeEvent.selectedPosition and then opens the
 * media detail screen; like events arriving on the main thread are passed back to the adapter.
 * onDestroy cancels the load and unregisters from the bus.
 */
package tv.v51.android.ui.mine.workrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.torrorio.android.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.WorkRecordBean;
import tv.v51.android.model.WorkRecordListBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.presenter.WorkRecordDingPresenter;
import tv.v51.android.ui.media.MediaDetailActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ImageLoader;
import unnamed.ImageUrlBuilder;
import unnamed.PostLikeEvent;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 描述：工作历程
 */
public class MineWorkRecordActivity extends BaseActivity {
    private WorkRecordAdapter adapter;
    private TextView doneLessonText;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of this screen to the top of its task
     * instead of stacking another. FLAG_ACTIVITY_NEW_TASK is added only when the context is not an
     * Activity, because Android requires that flag to start an activity from such a context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MineWorkRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the paged load that initView started, before this screen leaves the bus.
        recordListPresenter.cancelLoad();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setTitleRes(R.string.mine_work_record);
        titleBar.setToolbarBackgroundColor(Color.WHITE);
        ((LinearLayout) ViewFinder.find(this, R.id.ll_record_done_lesson)).setVisibility(View.VISIBLE);
        doneLessonText = ViewFinder.find(this, R.id.tv_record_done_lesson_num);
        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));
        RecyclerView mRecyclerView = ViewFinder.find(this, R.id.common_content);
        mRecyclerView.addItemDecoration(new DividerDecoration(this));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WorkRecordAdapter(this);
        mRecyclerView.setAdapter(adapter);
        // The header starts with a count of 0 until the first page arrives. Both spans run from 0
        // to length - 1, so all characters except the last are drawn red and 1.6 times larger. For
        // a 10-character text, indices 0 to 8 are styled and index 9 keeps the normal look.
        SpannableString spannableString = new SpannableString(getString(R.string.mine_record_done_lesson_num, String.valueOf(0)));
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_e84064)), 0,
                spannableString.length() - 1 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new RelativeSizeSpan(1.6f),0, spannableString.length() - 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        doneLessonText.setText(spannableString);
        // Loading starts only after the adapter is attached, so the presenter can fill it
        // directly.
        recordListPresenter.load(commonLayout, mRecyclerView, adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(PostLikeEvent event) {
        PostLikeEvent.onWorkRecordLikeEvent(adapter, event);
    }

    /**
     * This is a field initializer, so the presenter already exists when onCreate calls initView
     * and when onDestroy cancels it. As an inner class it reaches the activity through
     * MineWorkRecordActivity.this.
     */
    private PagedListPresenter<WorkRecordListBean, WorkRecordBean> recordListPresenter = new PagedListPresenter<WorkRecordListBean, WorkRecordBean>() {

        @Override
        public void onLoadMore() {
            // pageIndex comes from PagedListPresenter; the presenter itself is passed as the
            // callback that receives the page.
            UserApi.request("study", this, UserSession.getInstance().getUserId(MineWorkRecordActivity.this), pageIndex);
        }

        @Override
        public void onSuccess(WorkRecordListBean result) {
            // The base class handles the list page first. The header is rebuilt only when both
            // result and courses are non-null; otherwise it keeps its previous count. The same
            // styling as in initView is applied, so the last character stays unstyled.
            super.onSuccess(result);
            if (result != null && result.courses != null) {
                SpannableString spannableString = new SpannableString(MineWorkRecordActivity.this.getString(R.string.mine_record_done_lesson_num, result.courses));
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MineWorkRecordActivity.this, R.color.red_e84064)), 0,
                        spannableString.length() - 1 ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(1.6f),0, spannableString.length() - 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                doneLessonText.setText(spannableString);
            }
        }
    };

    private class WorkRecordAdapter extends BaseRecyclerAdapter<WorkRecordBean> {
        private WorkRecordDingPresenter likePresenter;

        public WorkRecordAdapter(Context context) {
            super(context, R.layout.item_activity_message_common);
            // One like presenter is shared by every row the adapter binds.
            likePresenter = new WorkRecordDingPresenter(context);
        }

        @Override
        protected void bindItem(ViewHolder holder, final WorkRecordBean data, final int position) {
            CircularImageView circularImageView = holder.getView(R.id.civ_message_common_head1);
            TextView nameTV = holder.getView(R.id.tv_message_common_name);
            TextView statusTV = holder.getView(R.id.tv_message_common_content);
            final TextView doneNumTV = holder.getView(R.id.tv_record_done_num);
            final TextView zanNumTV = holder.getView(R.id.tv_record_zan_num);
            TextView timeTV = holder.getView(R.id.tv_message_common_time);
            ImageView themeImage = holder.getView(R.id.iv_message_common_theme);

            // The item layout is shared with message lists, so each bind shows the done and like
            // counts and hides the time and theme image.
            doneNumTV.setVisibility(View.VISIBLE);
            zanNumTV.setVisibility(View.VISIBLE);
            timeTV.setVisibility(View.GONE);
            themeImage.setVisibility(View.GONE);
            likePresenter.updateDingView(zanNumTV, data);
            // The listener captures this row's data, so a click toggles the like state for the
            // record bound at that moment.
            zanNumTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likePresenter.clickDing(zanNumTV, data);
                }
            });
            ImageLoader.getInstance().loadImage(circularImageView, ImageUrlBuilder.buildUrl(data.faceimg));
            nameTV.setText(data.username);
            // A null create_time is shown as empty text, and a null ding count further down as
            // "0".
            statusTV.setText(data.create_time == null ? "" : data.create_time);
            doneNumTV.setText(data.jiaotitle);
            zanNumTV.setText(data.ding == null ? "0" : data.ding);

            holder.getView(R.id.ll_message_common_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static selectedPosition records which row was opened, so a later like
                    // event can find its row. position is the value captured when the row was
                    // bound.
                    PostLikeEvent.selectedPosition = position;
                    // Only the record id is copied into a new PostBean for the detail screen.
                    PostBean postBean = new PostBean();
                    postBean.id = data.id;
                    MediaDetailActivity.start(context,0,postBean, postBean.id);
                }
            });
        }
    }
}
