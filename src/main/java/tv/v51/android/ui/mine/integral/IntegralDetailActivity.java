/*
 * Shows the user's points history as a paged list. onCreate wires a RecyclerView with a divider
 * and this file's adapter, puts the layout into its loading state, and hands all three to a
 * ListPresenter. The presenter's onLoadMore override supplies each page request: it sends
 * "scoreDetail" with the session token and pageIndex and passes the presenter itself as the
 * callback. Each row shows the entry's type name, its time and its signed points value, colored by
 * sign.
 */
package tv.v51.android.ui.mine.integral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.IntegralDetailBean;
import tv.v51.android.presenter.ListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.UserSession;
import unnamed.ViewFinder;

public class IntegralDetailActivity extends BaseActivity {
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    public static void start(final Context context) {
        Intent intent = new Intent(context, IntegralDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context; an Activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.mine_integral_detail);

        CommonLayout layout = ViewFinder.findView(this, R.id.common_layout);
        RecyclerView list = ViewFinder.findView(this, R.id.common_content);
        list.addItemDecoration(new DividerDecoration(this));
        list.setLayoutManager(new LinearLayoutManager(this));
        IntegralDetailAdapter adapter = new IntegralDetailAdapter(this);
        list.setAdapter(adapter);
        // The layout enters its loading state before the presenter is given the views and adapter.
        layout.showLoading();
        listPresenter.load(layout, list, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    /**
     * Built by the field initializer when the activity is constructed, so it already exists when
     * onCreate calls load, even though it is declared further down.
     */
    private ListPresenter<IntegralDetailBean> listPresenter = new ListPresenter<IntegralDetailBean>(
            Integer.MIN_VALUE) {
        @Override
        public void onLoadMore() {
            // Passes this presenter as the request callback, with pageIndex choosing the page.
            UserApi.request("scoreDetail", this, UserSession.getInstance().getToken(IntegralDetailActivity.this),
                    pageIndex);
        }
    };

    /**
     * A static class, so it holds no reference to the activity; it reads colors through the
     * inherited context.
     */
    private static class IntegralDetailAdapter
            extends BaseRecyclerAdapter<IntegralDetailBean> {
        public IntegralDetailAdapter(final Context context) {
            super(context, R.layout.item_mine_integral_detail);
        }

        @Override
        protected void bindItem(final ViewHolder holder, final IntegralDetailBean bean, final int position) {
            TextView typeView = holder.getView(R.id.tv_integral_detail_name);
            TextView timeView = holder.getView(R.id.tv_integral_detail_time);
            TextView scoreView = holder.getView(R.id.tv_integral_detail_integral);
            typeView.setText(bean.typename);
            timeView.setText(bean.ji_time);
            // Full-width and ASCII plus signs are treated alike: "＋20" and "+20" render red, while
            // "-20" or an unsigned "20" fall through to grey.
            if (bean.jifen.startsWith("＋") || bean.jifen.startsWith("+")) {
                // 以加号开头的积分显示为红色
                scoreView.setTextColor(
                        ContextCompat.getColor(context, R.color.red_e84064));
            } else {
                scoreView.setTextColor(
                        ContextCompat.getColor(context, R.color.black_646464));
            }
            // The value is set as received, so its sign stays visible.
            scoreView.setText(bean.jifen);
        }
    }
}
