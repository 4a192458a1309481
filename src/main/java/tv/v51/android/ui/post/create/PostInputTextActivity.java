/*
 * A text screen for one paragraph of a post, launched for a result from an Activity or a Fragment.
 * Optional starting text fills the field. The finish button returns the text together with the
 * position the caller passed in, or -1 when none was passed. Empty text is refused with a toast.
 */
package tv.v51.android.ui.post.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * 创建帖子-输入段落文字
 */
public class PostInputTextActivity extends BaseActivity {

    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_POST = "post";
    public static final String EXTRA_PRODUCT = "peoduct";

    /**
     * Both overloads pass position -1 and no starting text.
     */
    public static void startForResult(Activity activity, int requestCode) {
        startForResultWithText(activity, requestCode, -1, null);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        startForResultWithText(fragment, requestCode, -1, null);
    }

    public static void startForResultWithText(Activity activity, int requestCode, int
            position, String text) {
        Intent intent = new Intent(activity, PostInputTextActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment sends the result to that fragment's onActivityResult.
     */
    public static void startForResultWithText(Fragment fragment, int requestCode, int
            position, String text) {
        Intent intent = new Intent(fragment.getActivity(), PostInputTextActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_POSITION, position);
        fragment.startActivityForResult(intent, requestCode);
    }

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();
    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar.showBackTitle("");
        titleBar.setRightTextRes(R.string.common_finish);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true only for null or zero length, so whitespace-only text
                // is accepted.
                String text = textInput.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show(PostInputTextActivity.this, R.string
                            .create_post_input_text_not_empty);
                } else {
                    // The launch intent is reused as the result. The position it carried goes back
                    // unchanged, or -1 if it carried none.
                    Intent intent = getIntent();
                    int position = intent.getIntExtra(EXTRA_POSITION, -1);
                    intent.putExtra(EXTRA_POSITION, position);
                    intent.putExtra(EXTRA_TEXT, text);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });

        textInput = ViewFinder.find(this, R.id.et_post_text);

        String defaultText = getIntent().getStringExtra(EXTRA_TEXT);
        // A null or empty starting text leaves the field empty; otherwise the field is cleared and
        // the text is appended.
        if (!TextUtils.isEmpty(defaultText)) {
            textInput.setText("");
            textInput.append(defaultText);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_post_input_text;
    }
}
