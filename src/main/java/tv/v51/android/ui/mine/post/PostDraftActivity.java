/*
 * Lists locally saved post drafts, querying DatabaseManager off the main thread each time the screen
 * starts and switching the CommonLayout between loading, content and empty states. Tapping a draft
 * opens CreatePostActivity with that Post for editing. A long press asks for confirmation through
 * a single ConfirmDialog owned by the adapter, then removes the draft from both the adapter's
 * items and the database. Because loading happens in onStart rather than onCreate, coming back
 * from the editor runs the query again and shows the current drafts.
 */
package tv.v51.android.ui.mine.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.db.Post;
import tv.v51.android.db.DatabaseManager;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.post.create.CreatePostActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerDecoration;

import unnamed.IntUtils;
import unnamed.ViewFinder;

public class PostDraftActivity extends BaseActivity {

    private CommonLayout commonLayout;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    private DraftAdapter adapter;


    public static void start(Context context) {
        Intent intent = new Intent(context, PostDraftActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.mine_draft);
        commonLayout = ViewFinder.findView(this, R.id.common_layout);
        commonLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));
        RecyclerView commonContent = ViewFinder.findView(this, R.id.common_content);
        commonContent.addItemDecoration(new DividerDecoration(this));
        commonContent.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DraftAdapter(this);
        commonContent.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }




    @Override
    protected void onStart() {
        super.onStart();

        // 遮罩
        commonLayout.showLoading();

        // The database query runs in doInBackground so the main thread is not blocked.
        // onPostExecute runs back on the main thread, where the adapter and layout may be touched.
        AsyncTask<Void, Void , List<Post>> loadDraftTask = new AsyncTask<Void, Void, List<Post>>() {


            @Override
            protected List<Post> doInBackground(Void... params) {

                // 加载本地数据库草稿
                List<Post> postList = DatabaseManager.getInstance().getDraftPosts(getApplicationContext());
                return postList;
            }

            @Override
            protected void onPostExecute(List<Post> posts) {
                super.onPostExecute(posts);

                // A null result and an empty list both lead to the empty state; in that branch the
                // adapter is not updated.
                if (posts != null && !posts.isEmpty()) {
                    adapter.setData(posts);
                    // 显示界面
                    commonLayout.showContent();
                } else {
                    // 显示空界面
                    commonLayout.showEmpty();
                }
            }
        };
        loadDraftTask.execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is created in the adapter's constructor during onCreate, so it exists here. A
        // dialog still showing is dismissed before the activity goes away so its window is not
        // left attached.
        if (adapter.confirmDialog.isShowing()) {
            adapter.confirmDialog.dismiss();
        }
    }

    private class DraftAdapter extends BaseRecyclerAdapter<Post> {

        /**
         * One dialog is shared by every row. Each long press replaces its confirm listener, so
         * onConfirm always acts on the post that was long-pressed most recently.
         */
        private ConfirmDialog confirmDialog;
        public DraftAdapter(Activity activity) {
            super(activity, R.layout.item_mine_draft);
            confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.common_dialog_delete_message));
        }

        @Override
        protected void bindItem(ViewHolder holder, final Post post, int position) {
            TextView titleText = holder.getView(R.id.tv_draft_title);
            TextView timeText = holder.getView(R.id.tv_draft_time);

            // A null or empty title falls back to a placeholder string resource.
            if (!TextUtils.isEmpty(post.thumbUrl)) {
                titleText.setText(post.thumbUrl);
            } else {
                titleText.setText(R.string.mine_draft_no_title);
            }

            String time = IntUtils.formatTime(post.createTime);
            timeText.setText(time);

            View rootView = holder.getView(R.id.rl_mine_draft);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 启动编辑草稿界面
                    CreatePostActivity.startWithPost(context, post);
                }
            });

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {

                            // Removes the post from the in-memory items, deletes it from the
                            // database and then redraws, so the emptiness check below sees the
                            // list after the removal.
                            data.remove(post);
                            DatabaseManager.getInstance().deletePost(post);
                            notifyDataSetChanged();

                            confirmDialog.dismiss();

                            // 删除全部草稿后显示空界面
                            if (data.isEmpty()) {
                                commonLayout.showEmpty();
                            }

                        }

                        @Override
                        public void onCancel() {
                            confirmDialog.dismiss();
                        }
                    });
                    // The guard avoids calling show on a dialog that is already visible. Returning
                    // true consumes the long press, so no click follows it.
                    if (!confirmDialog.isShowing()) confirmDialog.show();
                    return true;
                }
            });
        }


    }

}
