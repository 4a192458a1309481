/*
 * Does the same job as the answered-question header, but for questions the signed-in user asked,
 * and adds a second count to the text. The constructor triggers the first load. refresh resends
 * the shangmeasked request through the callback field that loadHeader built, so it depends on that
 * first run. Each attempt ends by posting an AskLoadedEvent on the default EventBus.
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
import tv.v51.android.ui.Qa.QaAskListActivity;

public class AskHeaderHelper {

    private BaseActivity activity;
    private TextView headerView;
    private ApiCallback<List<QaMoneyBean>> moneyCallback;
    private QaMoneyBean moneyBean;

    public AskHeaderHelper(BaseActivity activity) {
        this.activity = activity;
        loadHeader();
    }

    /**
     * AskLoadedEvent is posted on success, even with an empty or null list, and on failure.
     */
    public void loadHeader() {
        headerView = ViewFinder.findInActivity(activity, R.id.header_text);
        moneyCallback = new ApiCallback<List<QaMoneyBean>>() {
            @Override
            public void onSuccess(List<QaMoneyBean> data) {
                // Only data.get(0) is read. Its wen, kan and money fields each fill one format
                // string.
                if (data != null && data.size() > 0) {
                    headerView.setVisibility(View.VISIBLE);
                    moneyBean = data.get(0);

                    String askQaCount = activity.getString(R.string.ask_header_qa_count, moneyBean.wen);
                    String askKanCount = activity.getString(R.string.ask_header_kan_count, moneyBean.kan);
                    String qaMoney = activity.getString(R.string.ask_header_qa_money, moneyBean.money);

                    // The three strings are joined with no separator, so the resources must carry
                    // their own spacing. A reply with no items leaves the header text and
                    // visibility untouched.
                    headerView.setText(askQaCount + askKanCount + qaMoney);
                }
                EventBus.getDefault().post(new QaAskListActivity.AskLoadedEvent());
            }

            @Override
            public void onFailure(ApiError error) {
                EventBus.getDefault().post(new QaAskListActivity.AskLoadedEvent());
            }
        };
        String token = UserSession.getInstance().getToken(activity);
        WendaApi.request("shangmeasked", moneyCallback, token);
    }

    /**
     * Reuses moneyCallback, so the same view and event are used again without another view lookup.
     */
    public void refresh() {
        String token = UserSession.getInstance().getToken(activity);
        WendaApi.request("shangmeasked", moneyCallback, token);
    }

}
