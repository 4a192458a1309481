/*
 * Lets the user pick one of two feedback categories, type a suggestion and send it to the server.
 * initViews uses one included row layout twice, finding each child inside its own container, then
 * wires the listeners. The selectedTab field is the shared state: the two row click handlers set
 * it, and both the character counter and the submit button read it to choose which counter to
 * update and which input and type code to send. A successful request closes the screen.
 */
package tv.v51.android.ui.mine.setting;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.StringResultBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

/**
 * The activity is its own TextWatcher and is registered on both inputs, so one set of callbacks
 * serves both editors.
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher {
    @InjectView
    private ToolbarPage titleBar = new ToolbarPage();

    private LinearLayout productLayout;
    private LinearLayout otherLayout;

    private ImageView productSelectIcon;
    private ImageView otherSelectIcon;

    private RelativeLayout productSuggestLayout;
    private RelativeLayout otherSuggestLayout;

    private EditText productInput;
    private EditText otherInput;

    private TextView productCountText;
    private TextView otherCountText;

    // 0 for product suggestions, 2 for other suggestions
    private int selectedTab = 0;

    private BaseApiCallback<StringResultBean> feedbackCallback;

    /**
     * CLEAR_TOP brings an existing instance of this screen to the front instead of stacking
     * another. NEW_TASK is added only for a non-Activity context, because Android refuses to start
     * an activity from such a context without it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_customer_feedback;
    }

    private void initViews() {
        titleBar.setTitle(getString(R.string.mine_setting_user_feedback));
        titleBar.setToolbarBackgroundColor(Color.WHITE);
        titleBar.setLeftIconRes(R.drawable.ic_back);

        productLayout = ViewFinder.find(this, R.id.ll_custom_product_suggest);
        otherLayout = ViewFinder.find(this, R.id.ll_custom_other_suggest);

        // Both containers hold children with the same ids, so each lookup is scoped to
        // productLayout or otherLayout to get that container's own copy.
        productSelectIcon = ViewFinder.find(productLayout, R.id.iv_customer_sel);
        otherSelectIcon = ViewFinder.find(otherLayout, R.id.iv_customer_sel);

        productSuggestLayout = ViewFinder.find(productLayout, R.id.rl_custom_suggest);
        otherSuggestLayout = ViewFinder.find(otherLayout, R.id.rl_custom_suggest);

        productInput = ViewFinder.find(productLayout, R.id.et_custom_suggest);
        otherInput = ViewFinder.find(otherLayout, R.id.et_custom_suggest);

        productCountText = ViewFinder.find(productLayout, R.id.tv_custom_suggest_num);
        otherCountText = ViewFinder.find(otherLayout, R.id.tv_custom_suggest_num);

        TextView otherTitleText = ViewFinder.find(otherLayout, R.id.tv_customer_title);
        otherTitleText.setText(getString(R.string.mine_custom_feedback_other));
        // The starting state matches selectedTab 0: the product panel is visible and the other row
        // shows the unselected icon.
        productSuggestLayout.setVisibility(View.VISIBLE);
        otherSelectIcon.setImageResource(R.drawable.ic_unseled);
        otherInput.setHint(R.string.mine_custom_feedback_lesson_other);

        productInput.addTextChangedListener(this);
        otherInput.addTextChangedListener(this);

        initListeners();

        TextView qqNumText = ViewFinder.find(this, R.id.tv_feedback_qq);
        String qqNumStr = getString(R.string.mine_custom_feedback_qq);
        // lastIndexOf gives the last full-width colon. If there is none it returns -1, so the span
        // below starts at 0 and the whole string is coloured. For "abc：123" the colon is at 3 and
        // characters 4 to 7 are highlighted.
        int startIndex = qqNumStr.lastIndexOf("：");

        // Highlight the part after the full-width colon
        SpannableString ss = new SpannableString(qqNumStr);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red_e84064)), startIndex + 1, qqNumStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qqNumText.setText(ss);

        // A second tap within one second copies the QQ number
        qqNumText.setOnClickListener(new View.OnClickListener() {
            // This is per-listener state starting at 0, so the first tap only records its time.
            // With taps at t and t+800 ms the gap is 800, which is not over 1000, so the second
            // tap copies. With a gap of 1500 ms the second tap only records its time. A copy does
            // not update the field, so a third tap within a second of the first also copies.
            private long lastCopyClickTime;
            @Override
            public void onClick(View view) {
                long now = System.currentTimeMillis();
                if (now - lastCopyClickTime > 1000) {
                    lastCopyClickTime = now;
                    return;
                }

                // The clipboard label and text are both this fixed literal; neither is read from
                // qqNumStr.
                ClipData clipData = ClipData.newPlainText("12345678", "12345678");
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clipData);

                ToastUtils.show(FeedbackActivity.this, R.string.mine_custom_feedback_copy_success);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The count uses trimmed text, so leading and trailing spaces are not counted. The counter
        // is chosen by selectedTab, not by which editor fired the event.
        int length = editable.toString().trim().length();
        switch (selectedTab) {
            case 0:
                productCountText.setText(getString(R.string.mine_custom_input_num, length));
                break;
            default:
                otherCountText.setText(getString(R.string.mine_custom_input_num, length));
                break;
        }
    }

    private void initListeners() {
        ViewFinder.find(this, R.id.tv_customer_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type code "1" is sent for the product tab. Every other selectedTab value,
                // including the 2 set by the other row, sends "3" with otherInput.
                switch (selectedTab) {
                    case 0:
                        submitFeedback("1", productInput);
                        break;
                    default:
                        submitFeedback("3", otherInput);
                        break;
                }
            }
        });

        productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedTab is set together with switchTab so the counter and the submit button
                // follow the panel that is visible.
                selectedTab = 0;
                switchTab(productSelectIcon, otherSelectIcon, productSuggestLayout, otherSuggestLayout);
            }
        });

        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 2;
                switchTab(otherSelectIcon, productSelectIcon, otherSuggestLayout, productSuggestLayout);
            }
        });
    }

    /**
     * Arguments go in the order selected, then unselected. The selected row gets the chosen icon
     * and an expanded panel, and the other row's panel is collapsed with GONE.
     */
    private void switchTab(ImageView onIcon, ImageView offIcon, RelativeLayout onLayout, RelativeLayout offLayout) {
        onIcon.setImageResource(R.drawable.ic_comment_pic_seled);
        offIcon.setImageResource(R.drawable.ic_unseled);

        onLayout.setVisibility(View.VISIBLE);
        offLayout.setVisibility(View.GONE);
    }

    private void submitFeedback(String feedbackType, EditText editText) {
        // The text is trimmed first, so whitespace-only input counts as empty. It shows a toast
        // and sends no request.
        String suggestion = editText.getText().toString().trim();
        if ("".equals(suggestion)) {
            ToastUtils.showMessage(this, R.string.mine_custom_feedback_not_input);
            return;
        }

        // A new callback is created for each submit and kept in the field. onSuccess runs the base
        // handling first and then finishes the activity.
        feedbackCallback = new BaseApiCallback<StringResultBean>(this, "") {
            @Override
            public void onSuccess(StringResultBean baseObj) {
                super.onSuccess(baseObj);
                FeedbackActivity.this.finish();
            }
        };

        String token = UserSession.getInstance().getToken(this);
        // The current session token is sent along with the type code and the trimmed text under
        // the "feedback" action.
        UserApi.request("feedback", feedbackCallback, token, feedbackType, suggestion, null);
    }
}
