/*
 * Fetches the signed-in user's summary for questions they answered and shows it in the activity's
 * header TextView. The constructor runs loadHeader at once, which stores the view and a single
 * callback in fields; refresh sends the same request again through that stored callback. The
 * request and every reply run through one path, so the list screen always gets an
 * AnswerLoadedEvent after each attempt.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.WendaApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.model.QaMoneyBean;
import tv.v51.android.ui.Qa.QaAnswerListActivity;

public class AnswerHeaderHelper  {

    private BaseActivity activity;
    private TextView headerView;
    private ApiCallback<List<QaMoneyBean>> moneyCallback;
    /**
     * Holds the first item of the most recent non-empty reply; a later non-empty reply overwrites
     * it.
     */
    private QaMoneyBean moneyBean;

    public AnswerHeaderHelper(BaseActivity activity) {
        this.activity = activity;
        loadHeader();
    }

    /**
     * Re-finds the view and rebuilds the callback each time. AnswerLoadedEvent is posted on
     * success, even with an empty list, and on failure.
     */
    public void loadHeader() {
        headerView = ViewFinder.findInActivity(activity, R.id.header_text);
        moneyCallback = new ApiCallback<List<QaMoneyBean>>() {
            @Override
            public void onSuccess(List<QaMoneyBean> data) {
                // Only data.get(0) is read. An empty or null reply leaves the header's text and
                // visibility as they were.
                if(data != null && data.size() > 0) {
                    headerView.setVisibility(View.VISIBLE);
                    moneyBean = data.get(0);

                    String answerQaCount = activity.getString(R.string.answer_header_qa_count,moneyBean.wen);
                    String qaMoney =activity.getString(R.string.answer_header_qa_money, moneyBean.money);

                    // The count and money strings are joined with no separator, so any spacing has
                    // to come from the two string resources.
                    headerView.setText(answerQaCount+qaMoney);
                }
                EventBus.getDefault().post(new QaAnswerListActivity.AnswerLoadedEvent());
            }

            @Override
            public void onFailure(ApiError error) {
                EventBus.getDefault().post(new QaAnswerListActivity.AnswerLoadedEvent());
            }
        };

        String token = UserSession.getInstance().getToken(activity);
        WendaApi.request("shangmeanswered", moneyCallback, token);
    }

    /**
     * Relies on the constructor having run loadHeader, since moneyCallback is only built there.
     */
    public void refresh() {
        String token = UserSession.getInstance().getToken(activity);
        WendaApi.request("shangmeanswered", moneyCallback, token);
    }

}
