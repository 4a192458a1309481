/*
 * Lists the posts stored locally as published and lets the user open a preview or delete one with
 * a long press. onCreate sets up the toolbar, list and adapter once. onStart queries the database
 * on a background task each time the screen becomes visible, switching commonLayout between
 * loading, empty and content states. The adapter removes a deleted post from both its list and the
 * database and shows the empty state when none are left.
 */
package tv.v51.android.ui.mine.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import tv.v51.android.db.DatabaseManager;
import tv.v51.android.db.Post;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.post.create.PostPreviewActivity;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.ConfirmDialog;
import tv.v51.android.view.DividerDecoration;

import unnamed.ViewFinder;
import unnamed.IntUtils;

public class UploadListActivity extends BaseActivity {
    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private CommonLayout commonLayout;
    private UploadListAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, UploadListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setTitleRes(R.string.mine_setting_upload_list);
        titleBar.setToolbarBackgroundColor(Color.WHITE);

        commonLayout = ViewFinder.find(this, R.id.common_layout);
        commonLayout.showLoading();
        commonLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_ededed));

        RecyclerView rv = ViewFinder.find(this, R.id.common_content);
        rv.addItemDecoration(new DividerDecoration(this));
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UploadListAdapter(this);
        rv.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate and again whenever the screen returns to view, such as after
        // leaving the preview, so the loading state and the query repeat each time.
        commonLayout.showLoading();
        new AsyncTask<Void, Void, List<Post>>() {
            @Override
            protected List<Post> doInBackground(Void... params) {
                List<Post> uploadList = DatabaseManager.getInstance().getPublishedPosts(getApplicationContext());

                return uploadList;
            }

            @Override
            protected void onPostExecute(List<Post> uploadList) {
                super.onPostExecute(uploadList);
                // A null or empty result shows the empty state and leaves the adapter's data as it
                // was.
                if (uploadList == null || uploadList.isEmpty()) {
                    commonLayout.showEmpty();
                } else {
                    adapter.setData(uploadList);
                    commonLayout.showContent();
                }
            }
        }.execute();
    }

    private class UploadListAdapter extends BaseRecyclerAdapter<Post> {

        /**
         * A single dialog is shared by all rows. Each long press replaces its listener, so confirm
         * acts on the post pressed most recently.
         */
        private ConfirmDialog deleteDialog;

        public UploadListAdapter(Activity activity) {
            super(activity, R.layout.item_activity_upload_list);
            deleteDialog =  new ConfirmDialog(activity, activity.getString(R.string.common_dialog_delete_message));
        }

        @Override
        protected void bindItem(ViewHolder holder, final Post post, int position) {
            TextView infoText = holder.getView(R.id.tv_upload_list_title);
            TextView timeText = holder.getView(R.id.tv_upload_list_time);

            infoText.setText(post.thumbUrl);
            timeText.setText(IntUtils.formatTime(post.createTime));

            holder.getView(R.id.rl_upload_list_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostPreviewActivity.start(context, post, !TextUtils.isEmpty(post.title), null);
                }
            });

            // Long press asks to delete the saved post
            holder.getView(R.id.rl_upload_list_item).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    deleteDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The post is removed from the adapter's list and from the database,
                            // the list is refreshed and the dialog is closed. The empty state is
                            // shown only after removal leaves no posts.
                            data.remove(post);
                            DatabaseManager.getInstance().deletePost(post);
                            notifyDataSetChanged();
                            deleteDialog.dismiss();
                            if (data.isEmpty()) {
                                commonLayout.showEmpty();
                            }
                        }

                        @Override
                        public void onCancel() {
                            deleteDialog.dismiss();
                        }
                    });

                    // This check keeps a second long press from showing the dialog again while it
                    // is already open.
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                    // Returning true consumes the long press, so Android does not also deliver the
                    // row's click and open the preview.
                    return true;
                }
            });
        }
    }
}
