/*
 * Lets the user pick one of eight report reasons, add optional free text, and send a report for
 * content named by a type and id carried in the launching Intent. start builds that Intent,
 * onCreate wires the toolbar's submit action and the reason rows, onClick moves the check mark and
 * the detail box under the chosen row, and submit sends the report once a login token exists,
 * closing the screen on success.
 */
package tv.v51.android.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.UserSession;
import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class ReportActivity extends BaseActivity implements View.OnClickListener
{
	private static final String KEY_TYPE = "type";
	private static final String KEY_PID  = "pid";

	@InjectView
	private ToolbarPage    presenter = new ToolbarPage();
	private LinearLayout   contentLayout;
	private TextView[]     reasonViews;
	private EditText       reasonDetail;
	private int            selectedIndex;
	private BaseApiCallback<Void> reportCallback;

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, which cannot start an
	 * activity without it.
	 */
	public static void start(Context context, String type, String pid)
	{
		Intent intent = new Intent(context, ReportActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if(!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_TYPE, type);
		intent.putExtra(KEY_PID, pid);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		presenter.showBackTitleRes(R.string.share_report);
		presenter.setRightTextRes(R.string.common_submit);
		presenter.setRightClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});

		contentLayout = ViewFinder.find(this, R.id.ll_report_content);
		reasonDetail = ViewFinder.find(this, R.id.et_report_reason_detail);
		// Rows are looked up by generated names tv_report_reason1 to tv_report_reason8, so the
		// array size must match the ids in the layout; each row's index is kept as its tag for
		// onClick.
		reasonViews = new TextView[8];
		for(int i = 0; i < reasonViews.length; ++i)
		{
			int viewId = getResources().getIdentifier("tv_report_reason" + (i + 1), "id", getPackageName());
			reasonViews[i] = ViewFinder.find(this, viewId);
			reasonViews[i].setTag(i);
			reasonViews[i].setOnClickListener(this);
			// The first reason starts selected, so submit always has a reason even if the user
			// never taps a row.
			if(i == 0)
			{
				selectedIndex = 0;
				reasonViews[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_report_selected, 0);
			}
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_report;
	}

	@Override
	public void onClick(View v)
	{
		// The old index is saved before it is overwritten, so its check mark can be cleared.
		int index = selectedIndex;
		selectedIndex = (int) v.getTag();
		reasonViews[index].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		// move the detail input right below the selected reason
		contentLayout.removeView(reasonDetail);
		reasonViews[selectedIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_report_selected, 0);
		// The insert position is 2 + 2 × index; for example, selecting index 3 puts the box at
		// child position 8.
		contentLayout.addView(reasonDetail, 2 + selectedIndex * 2);
	}

	private void submit()
	{
		String token = UserSession.getInstance().getToken(this);
		// Without a token nothing is sent, and login is requested instead.
		if(!TextUtils.isEmpty(token))
		{
			String type = getIntent().getStringExtra(KEY_TYPE);
			String pid = getIntent().getStringExtra(KEY_PID);
			// The sent reason is one-based: index 0 becomes 1 and index 7 becomes 8.
			int reason = selectedIndex + 1;
			String detail = reasonDetail.getText().toString();

			// One callback is made on the first submit and reused by later taps.
			if(reportCallback == null)
			{
				reportCallback = new BaseApiCallback<Void>(this, R.string.common_loading)
				{
					@Override
					public void onSuccess(Void data)
					{
						super.onSuccess(data);
						ToastUtils.show(ReportActivity.this, R.string.report_success);
						ReportActivity.this.finish();
					}
				};
			}
			IndexApi.request("report", reportCallback, token, type, pid, reason, detail);
		}
		else UserSession.requireLogin(this);
	}
}
