/*
 * Shows the settings menu, opens the sub-screens, clears the image disk cache and logs the user
 * out. bindMenuItem sets up each reused row. For the clear-cache row it also starts a background
 * walk that sums file sizes into cacheSize and then shows the formatted total. onClick is the
 * single listener for every row and the logout button, and it first requires a login. Confirming
 * the dialog deletes cache entries off the main thread and shows the size as zero.
 */
package tv.v51.android.ui.mine.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.io.File;
import java.text.DecimalFormat;

import tv.v51.android.api.CommonApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.ui.login.PhoneLoginActivity;
import tv.v51.android.ui.mine.integral.MyAccountActivity;
import tv.v51.android.ui.mine.message.MessageSettingActivity;
import tv.v51.android.view.ConfirmDialog;

import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

import wxc.android.logwriter.L;

/**
 * The activity implements ConfirmListener so it receives the clear-cache dialog's confirm and
 * cancel callbacks itself.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, ConfirmDialog.ConfirmListener {
    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private ConfirmDialog clearCacheDialog;
    private Button logoutButton;

    /**
     * cachePath is assigned in onCreate before initViews because the background task started by
     * bindMenuItem reads it.
     */
    private String cachePath;
    /**
     * Added to by calculateCacheSize on a worker thread and read in onPostExecute on the main
     * thread once the walk is done.
     */
    private long cacheSize = 0;
    private TextView cacheSizeText;


    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Image disk cache directory
        cachePath = getCacheDir().getAbsolutePath() + "/image_manager_disk_cache";
        L.e(cachePath);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    private void initViews() {
        titleBar.setLeftIconRes(R.drawable.ic_back);
        titleBar.setTitleRes(R.string.mine_setting);
        titleBar.setToolbarBackgroundColor(Color.WHITE);

        LinearLayout accountLayout = ViewFinder.find(this, R.id.ll_setting_account);
        LinearLayout uploadListLayout = ViewFinder.find(this, R.id.ll_setting_upload_list);
        LinearLayout downloadLessonLayout = ViewFinder.find(this, R.id.ll_setting_download_lesson);
        LinearLayout newMsgRemindLayout = ViewFinder.find(this, R.id.ll_setting_new_msg_remind);
        LinearLayout userFeedbackLayout = ViewFinder.find(this, R.id.ll_setting_user_feedback);
        LinearLayout aboutV51Layout = ViewFinder.find(this, R.id.ll_setting_about_v51);
        LinearLayout clearCacheLayout = ViewFinder.find(this, R.id.ll_setting_clear_cache);

        bindMenuItem(accountLayout, getString(R.string.mine_setting_account_msg));
        bindMenuItem(uploadListLayout, getString(R.string.mine_setting_upload_list));
        bindMenuItem(downloadLessonLayout, getString(R.string.mine_setting_download_lesson));
        bindMenuItem(newMsgRemindLayout, getString(R.string.mine_setting_new_msg_remind));
        bindMenuItem(userFeedbackLayout, getString(R.string.mine_setting_user_feedback));
        bindMenuItem(aboutV51Layout, getString(R.string.mine_setting_about_torrorio));
        bindMenuItem(clearCacheLayout, getString(R.string.mine_setting_clear_cache));

        clearCacheDialog = new ConfirmDialog(this);
        clearCacheDialog.setCanceledOnTouchOutside(false);
        clearCacheDialog.setConfirmListener(this);

        logoutButton = ViewFinder.find(this, R.id.btn_mine_settings_logout);
        logoutButton.setOnClickListener(this);
        // The logout button is shown only while a user is logged in.
        if (UserSession.getInstance().isLoggedIn(this)) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
    }

    private void bindMenuItem(LinearLayout layout, String title) {
        ImageView iconIv = ViewFinder.find(layout, R.id.iv_ic_message);
        TextView messageNumTv = ViewFinder.find(layout, R.id.tv_message_num);
        TextView messageTitleTv = ViewFinder.find(layout, R.id.tv_message_title);
        View emptyView = ViewFinder.find(layout, R.id.view_empty);

        messageTitleTv.setText(title);
        iconIv.setVisibility(View.GONE);
        messageNumTv.setVisibility(View.GONE);
        layout.setOnClickListener(this);

        // Only the clear-cache row sets cacheSizeText. Both this row's size task and onConfirm
        // write to it later.
        if (layout.getId() == R.id.ll_setting_clear_cache) {
            TextView cacheText = ViewFinder.find(layout, R.id.tv_setting_cache);
            cacheSizeText = cacheText;
            cacheText.setVisibility(View.VISIBLE);
            // doInBackground walks the directory off the main thread, and onPostExecute runs on
            // the main thread, where the TextView may be updated.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    File cacheFile = new File(cachePath);
                    calculateCacheSize(cacheFile);

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    cacheSizeText.setText(formatSize(cacheSize));
                }
            }.execute();
        }

        // The spacer view is made visible only under these four rows.
        if (layout.getId() == R.id.ll_setting_account || layout.getId() == R.id.ll_setting_upload_list || layout.getId() == R.id.ll_setting_new_msg_remind || layout.getId() == R.id.ll_setting_clear_cache) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks depth-first and adds each regular file's length to the cacheSize field rather than
     * returning a value. A path that does not exist adds nothing.
     */
    public void calculateCacheSize(File cacheFile) {
        if (cacheFile.exists()) {
            if (cacheFile.isDirectory()) {
                File[] childFiles = cacheFile.listFiles();

                for (File file : childFiles) {
                    calculateCacheSize(file);
                }
            } else {
                try {
                    cacheSize += cacheFile.length();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The thresholds are powers of 1024: 1048576 is 1024² and 1073741824 is 1024³. The "#.00"
     * pattern always prints two decimals, so 1536 bytes gives "1.50K" and 3145728 gives "3.00M".
     * An exact zero returns "0M" before any unit test.
     */
    public String formatSize(long size) {
        double kiloByte = size / 1024.0;
        double MegaByte = kiloByte / 1024.0;
        double gigaByte = MegaByte / 1024.0;
        DecimalFormat format = new DecimalFormat("#.00");

        if (size == 0) {
            return "0M";
        }

        if (size < 1024) {
            return format.format((double) size) + "B";
        }

        if (size < 1048576) {
            return format.format(kiloByte) + "K";
        }

        if (size < 1073741824) {
            return format.format(MegaByte) + "M";
        }

        return format.format(gigaByte) + "G";
    }


    @Override
    public void onClick(View view) {
        // Every click, including logout and feedback, first passes requireLogin. A false result
        // ends the handler without navigating.
        if (!UserSession.requireLogin(this)) {
            return;
        }

        switch (view.getId()) {
            case R.id.ll_setting_account:
                MyAccountActivity.start(this);
                break;
            case R.id.ll_setting_upload_list:
                UploadListActivity.start(this);
                break;
            case R.id.ll_setting_download_lesson:
                DownloadLessonActivity.start(this);
                break;
            case R.id.ll_setting_new_msg_remind:
                MessageSettingActivity.launch(this);
                break;
            case R.id.ll_setting_user_feedback:
                FeedbackActivity.start(this);
                break;
            case R.id.ll_setting_about_v51:
                AboutActivity.start(this);
                break;
            case R.id.ll_setting_clear_cache:
                // The message is set right after the dialog is shown.
                clearCacheDialog.show();
                clearCacheDialog.setMessage(getString(R.string.mine_setting_clear_cache_remind));
                break;
            case R.id.btn_mine_settings_logout:
                // The server logout is sent only when a token exists, with no callback. The local
                // session is then cleared, the login screen is started, and finishAll is called
                // last.
                String token = UserSession.getInstance().getToken(this);
                if (token != null) {
                    CommonApi.request("loginout", null, token);
                }
                UserSession.getInstance().logout(this);
                startActivityClearTop(PhoneLoginActivity.class);
                BaseActivity.finishAll();
                break;
        }
    }

    @Override
    public void onConfirm() {
        // The dialog is dismissed before the background delete starts.
        clearCacheDialog.dismiss();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File cacheFile = new File(cachePath);
                if (cacheFile.exists() && cacheFile.isDirectory()) {
                    // Only the directory's direct entries are deleted, and File.delete leaves any
                    // non-empty subdirectory in place.
                    File[] files = cacheFile.listFiles();

                    for (File file : files) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The size is shown as "0M" without recounting, which matches formatSize's result
                // for zero.
                cacheSizeText.setText("0M");
                ToastUtils.showMessage(SettingActivity.this, getString(R.string.mine_setting_cleared_cache));
            }
        }.execute();
    }

    @Override
    public void onCancel() {
        clearCacheDialog.dismiss();
    }
}
