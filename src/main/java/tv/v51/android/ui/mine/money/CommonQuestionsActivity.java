/*
 * Shows one help question: its title from the intent, its body fetched by id through ZimeitiApi, a
 * pair of resolved/unresolved feedback buttons, and links to the other questions. The body load
 * and the feedback submission are separate requests, each kept in its own callback field. The body
 * result moves the CommonLayout between loading, content and error states. The related-question
 * links come from the mine_money_questions string array, where EXTRA_POS marks the current entry
 * to skip, and each link reopens this same activity for another entry. The feedback buttons change
 * style only after the server accepts the choice.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.ErrorToaster;
import tv.v51.android.api.SearchApi;
import tv.v51.android.api.ZimeitiApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.PostBean;
import tv.v51.android.model.SectionBean;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.IntUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class CommonQuestionsActivity extends BaseActivity {

	public static final String EXTRA_POS     = "pos";
	public static final String EXTRA_ID      = "id";
	public static final String EXTRA_TITLE   = "title";

	@InjectView
	private ToolbarPage presenter = new ToolbarPage();

	private Button resolvedButton;
	private Button unresolvedButton;

	private TextView contentView;
	private CommonLayout statusLayout;

	private ApiCallback<List<PostBean>> contentRequest;
	private ApiCallback<Void> feedbackRequest;

	public static void start(Context context, int pos, String id, String title) {
		Intent intent = new Intent(context, CommonQuestionsActivity.class);
		// Starting an activity from a non-Activity context needs NEW_TASK, or the framework
		// rejects the launch. The related-question links below pass the application context, so
		// they take this branch.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		intent.putExtra(EXTRA_POS, pos);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_TITLE, title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		presenter.showBackTitleRes(R.string.mine_money_common_questions);
		presenter.setTitleLeftAligned();
		presenter.setLeftIconRes(R.drawable.ic_reward_money_close);

		String title = getIntent().getStringExtra(EXTRA_TITLE);
		TextView titleView = ViewFinder.findView(this, R.id.tv_question_title);
		titleView.setText(title);

		statusLayout = ViewFinder.findView(this, R.id.common_layout);
		contentView  = ViewFinder.findView(this, R.id.tv_content);

		loadContent();

		resolvedButton = ViewFinder.findView(this, R.id.btn_resovled);
		resolvedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback(true);
			}
		});
		unresolvedButton = ViewFinder.findView(this, R.id.btn_unresovled);
		unresolvedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback(false);
			}
		});



		// pos defaults to 0 when the extra is absent, so the first array entry is then treated as
		// the current question.
		int pos = getIntent().getIntExtra(EXTRA_POS, 0);
		TextView[] textViews = new TextView[] {
				(TextView) ViewFinder.findView(this, R.id.tv_question1),
				(TextView) ViewFinder.findView(this, R.id.tv_question2),
				(TextView) ViewFinder.findView(this, R.id.tv_question3)
		};

		// Each entry is "title,id"; the current question is skipped
		String[] questions = getResources().getStringArray(R.array.mine_money_questions);
		int count = 0;
		// count advances only for kept entries, packing them into the three views in array order.
		// With four entries and pos 1, entries 0, 2 and 3 fill tv_question1, tv_question2 and
		// tv_question3.
		for (int i = 0; i < questions.length; i++) {
			if (i != pos) {
				// parts and questionPos are final so the click listener can capture them. parts[0]
				// is the title shown, and parts[1] is the id passed on.
				final String[] parts = questions[i].split(",");
				textViews[count].setText(parts[0]);
				final int questionPos = i;
				textViews[count].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonQuestionsActivity.start(getApplicationContext(),
								questionPos, parts[1], parts[0]);
					}
				});
				count++;
			}
		}
	}

	private void setResolvedStyle(boolean isSelected) {
		int paddingLeft  = IntUtils.dpToPx(this, 15);
		int paddingRight = IntUtils.dpToPx(this, 10);
		if (isSelected) {
			resolvedButton.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.red_e84064));
			resolvedButton.setBackgroundResource(R.drawable.bg_btn_white_with_red_border);
			resolvedButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_question_good_red, 0, 0, 0);
		} else {
			resolvedButton.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.grey_999999));
			resolvedButton.setBackgroundResource(R.drawable.bg_btn_white_with_grey_border);
			resolvedButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_question_good_grey, 0, 0, 0);
		}
		// Padding is set after the background because setBackgroundResource can replace the view's
		// padding with that of the new drawable. The 15 dp left and 10 dp right keep the icon and
		// text inset.
		resolvedButton.setPadding(paddingLeft, 0, paddingRight, 0);
	}

	private void setUnresolvedStyle(boolean isSelected) {
		int paddingLeft  = IntUtils.dpToPx(this, 15);
		int paddingRight = IntUtils.dpToPx(this, 10);

		if (isSelected) {
			unresolvedButton.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.red_e84064));
			unresolvedButton.setBackgroundResource(R.drawable.bg_btn_white_with_red_border);
			unresolvedButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_question_bad_red, 0, 0, 0);
			unresolvedButton.setPadding(paddingLeft, 0, paddingRight, 0);
		} else {
			unresolvedButton.setTextColor(ContextCompat.getColor(getApplicationContext(),
					R.color.grey_999999));
			unresolvedButton.setBackgroundResource(R.drawable.bg_btn_white_with_grey_border);
			unresolvedButton.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_money_question_bad_grey, 0, 0, 0);
			unresolvedButton.setPadding(paddingLeft, 0, paddingRight, 0);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_common_questions;
	}

	private void loadContent() {
		statusLayout.showLoading();

		contentRequest = new ApiCallback<List<PostBean>>() {
			@Override
			public void onSuccess(List<PostBean> data) {
				// A null or empty list, or a null first item, leaves the text view untouched but
				// still switches to the content state.
				if (data != null && !data.isEmpty() && data.get(0) != null) {
					String content = "";
					// Only sections of type "text" are kept, joined with no separator, so "Hi" and
					// " there" become "Hi there"; other section types are dropped.
					for (SectionBean section : data.get(0).content2) {
						if ("text".equals(section.type)) {
							content += section.text;
						}
					}
					contentView.setText(content);
				}
				statusLayout.showContent();
			}
			@Override
			public void onFailure(ApiError error) {
				statusLayout.showError();
			}
		};

		String token = UserSession.getInstance().getToken(this);
		String id    = getIntent().getStringExtra(EXTRA_ID);
		ZimeitiApi.request("zimeitdetail", contentRequest, token, id);
	}

	private void submitFeedback(final boolean resolved) {
		feedbackRequest = new ApiCallback<Void>() {
			@Override
			public void onSuccess(Void data) {
				// Exactly one button turns red with its red icon while the other resets to grey,
				// so later taps just move the selection once each request succeeds.
				if (resolved) {
					setResolvedStyle(true);
					setUnresolvedStyle(false);
				} else {
					setResolvedStyle(false);
					setUnresolvedStyle(true);
				}
			}

			@Override
			public void onFailure(ApiError error) {
				// On failure the button styles stay as they were and the error is shown as a
				// toast.
				ErrorToaster.showError(getApplicationContext(), error);
			}
		};

		String token    = UserSession.getInstance().getToken(this);
		// The request encodes the choice as "1" for resolved and "2" for unresolved.
		String resolvedCode = resolved ? "1" : "2";
		String id       = getIntent().getStringExtra(EXTRA_ID);
		SearchApi.request("translate", feedbackRequest, token, resolvedCode, id);
	}
}
