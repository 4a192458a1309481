/*
 * Shows the signed-in user's money records as a paged list, one row per record. The list presenter
 * asks the server for each page with the session token and the current page number. The first
 * page's size becomes the page size. The adapter binds each record's name, time and signed,
 * coloured amount, and a tap on a row opens the record's detail screen.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.api.UserApi;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.MoneyDetailBean;
import tv.v51.android.presenter.PagedListPresenter;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ConvertUtil;
import unnamed.UserSession;
import unnamed.ViewFinder;

/**
 * 资金明细列表
 */
public class MoneyListActivity extends BaseActivity {
    /**
     * Toolbar page injected into the activity; onCreate uses it to show the back arrow and title.
     */
    @InjectView
    private ToolbarPage presenter = new ToolbarPage();
    private PagedListPresenter<MoneyDetailBean, MoneyDetailBean.DetailBean> listPresenter = new PagedListPresenter<MoneyDetailBean, MoneyDetailBean.DetailBean>() {
        @Override
        public void onLoadMore() {
            // Each page comes from the "withdrawHis" call, with this presenter as the callback, so
            // the response returns to onSuccess below.
            UserApi.request("withdrawHis", this, UserSession.getInstance().getToken(MoneyListActivity.this), pageIndex);
        }

        @Override
        public void onSuccess(MoneyDetailBean response) {
            super.onSuccess(response);
            // Only the first page sets pageSize, using the number of items the server actually
            // returned. For example, a first page of 15 records makes pageSize 15. A null response
            // or list leaves pageSize unchanged, and later pages never change it.
            if (pageIndex == 1 && response != null && response.list != null) {
                pageSize = response.list.size();
            }
        }
    };

    /**
     * CLEAR_TOP reuses an existing instance on the back stack. NEW_TASK is added for non-Activity
     * contexts because Android needs it to start an activity from outside an activity.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MoneyListActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter.showBackTitleRes(R.string.mine_money_detail);

        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        RecyclerView contentView = ViewFinder.find(this, R.id.common_content);
        contentView.addItemDecoration(new DividerDecoration(this));
        contentView.setLayoutManager(new LinearLayoutManager(this));
        MoneyDetailAdapter adapter = new MoneyDetailAdapter(this);
        contentView.setAdapter(adapter);
        // Runs after the adapter is attached, so the presenter can fill it and switch the common
        // layout's loading, content and empty states.
        listPresenter.load(commonLayout, contentView, adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    private static class MoneyDetailAdapter extends BaseRecyclerAdapter<MoneyDetailBean.DetailBean> {
        public MoneyDetailAdapter(Context context) {
            super(context, R.layout.item_mine_money);
        }

        @Override
        protected void bindItem(ViewHolder holder, final MoneyDetailBean.DetailBean item, int position) {
            TextView nameView = holder.getView(R.id.tv_money_detail_name);
            TextView timeView = holder.getView(R.id.tv_money_detail_time);
            TextView moneyView = holder.getView(R.id.tv_money_detail_money);

            nameView.setText(item.alltypename);
            timeView.setText(item.creattime);
            // The amount text is shown as received, with null shown as "0". Only its parsed value
            // decides the sign and colour.
            String monery = item.monery == null ? "0" : item.monery;
            String monerySign;
            float iMonery = ConvertUtil.toFloat(item.monery == null ? "0" : item.monery);
            // Example: "12.50" parses above zero, so it shows as "+12.50" in red. "0" or "-3"
            // falls through to the grey branch.
            if (iMonery > 0) {
                monerySign = "+" + monery;
                moneyView.setTextColor(ContextCompat.getColor(context, R.color.red_e84064));
            } else {
                // Zero or negative amounts already carry their sign, so "-3" shows as "-3".
                monerySign = monery;
                moneyView.setTextColor(ContextCompat.getColor(context, R.color.black_646464));
            }
            moneyView.setText(context.getString(R.string.common_money, monerySign));
            // The listener is set on every bind, so a recycled row always opens the record it
            // currently shows.
            holder.getView(R.id.rl_mine_money).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoneyDetailActivity.start(context, item);
                }
            });
        }
    }
}
