/*
 * Reads the message id and title from the launch extras, checks the typed text on submit and sends
 * it with the user's token, closing the screen once the reply succeeds.
 */
package tv.v51.android.ui.mine.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * Feedback on a system message about the user's deleted content: the message's title is shown and
 * the text typed here goes to the feedback action as type 2 (the feedback screen sends 1 and 3),
 * together with the message id.
 */
public class DelPostFeedbackActivity extends BaseActivity {
    private static final String EXTRA_MESSAGE_ID = "message_id";
    private static final String EXTRA_TITLE = "title";
    private static final String FEEDBACK_TYPE_DEL_POST = "2";

    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private EditText contentInput;

    /**
     * Holds the callback of the latest submit; each tap on submit replaces it.
     */
    private BaseApiCallback<StringResultBean> feedbackCallback;

    public static void launch(Activity activity, String messageId, String title) {
        Intent intent = new Intent(activity, DelPostFeedbackActivity.class);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_TITLE, title);
        // Besides the typed text, the id and title are the only input, and both travel as intent
        // extras.
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.showBackTitleRes(R.string.del_post_feedback_title);

        TextView postTitleView = ViewFinder.find(this, R.id.tv_del_post_feedback_post);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing title extra is shown as an empty string instead of the text "null" in the
        // formatted label.
        postTitleView.setText(getString(R.string.del_post_feedback_post, title == null ? "" : title));
        contentInput = ViewFinder.find(this, R.id.et_del_post_feedback);
        ViewFinder.find(this, R.id.tv_del_post_feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_del_post_feedback;
    }

    private void submitFeedback() {
        // Trimmed first, so text of only spaces counts as empty and is refused with a toast before
        // any request is made.
        String content = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showMessage(this, R.string.mine_custom_feedback_not_input);
            return;
        }

        feedbackCallback = new BaseApiCallback<StringResultBean>(this, R.string.common_loading) {
            @Override
            public void onSuccess(StringResultBean result) {
                super.onSuccess(result);
                ToastUtils.show(DelPostFeedbackActivity.this, R.string.common_success);
                // The screen closes only after the server accepts the feedback.
                finish();
            }
        };
        // Arguments go as token, feedback type, text, then the message id, which is read from the
        // intent at submit time and is null when that extra is missing.
        UserApi.request("feedback", feedbackCallback, UserSession.getInstance().getToken(this),
                FEEDBACK_TYPE_DEL_POST, content, getIntent().getStringExtra(EXTRA_MESSAGE_ID));
    }
}
