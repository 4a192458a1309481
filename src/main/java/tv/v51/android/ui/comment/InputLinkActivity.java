/*
 * Lets the user type a link and returns it to the caller in the "link" extra with RESULT_OK once
 * it passes a prefix check. Text that fails the check shows a toast, and the screen stays open.
 */
package tv.v51.android.ui.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * Input-a-link activity
 */

public class InputLinkActivity extends BaseActivity {

    /**
     * Matches the "link" extra that CommentActivity reads back.
     */
    public static final String linkKey = "link";

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private EditText inputView;

    /**
     * 启动
     */
    public static void launch(Activity activity, final int requestCode) {
        Intent intent = new Intent(activity, InputLinkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_input_text;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        inputView = ViewFinder.find(this, R.id.et_post_text);
        // A shared text-input layout is reused here, with its hint cleared.
        inputView.setHint("");

        titleBar.setTitleRes(R.string.comment_input_link);
        titleBar.setLeftIconRes(0);
        titleBar.setLeftTextRes(R.string.ecosphere_content_cancel);
        titleBar.setRightTextRes(R.string.common_finish);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString().trim();
                Pattern p = Pattern.compile("(http://|ftp://|https://|www){1}.*");
                Matcher m = p.matcher(text);
                if (!m.matches()) ToastUtils.show(InputLinkActivity.this, R.string.comment_invalid_link);
                else {
                    Intent intent = new Intent();
                    intent.putExtra(linkKey, text);
                    // The caller receives the trimmed link in onActivityResult after this screen
                    // finishes.
                    InputLinkActivity.this.setResult(Activity.RESULT_OK, intent);
                    InputLinkActivity.this.finish();
                }
            }
        });
    }
}
