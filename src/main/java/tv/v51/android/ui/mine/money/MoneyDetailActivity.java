/*
 * Shows one money record passed in as a Parcelable. It has a type section with the record's kind
 * and amount, a section of labeled rows filled from the record's fields, and a list of transaction
 * steps. Every section is built at runtime by inflating one row layout per entry, with grey
 * divider lines only between rows. onCreate builds all the rows before bindDetail writes into
 * them.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.model.MoneyDetailBean;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.ViewFinder;

/**
 * 资金明细页面
 */
public class MoneyDetailActivity extends BaseActivity {

    private static final String detailExtra = "detail";

    /**
     * Positions in the label arrays and in timeViews; indexOne also picks the content view out of
     * addDetailRow's result.
     */
    private static final int indexZero = 0;
    private static final int indexOne = 1;
    private static final int indexTwo = 2;
    private static final int indexThree = 3;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    private LayoutInflater inflater;

    private MoneyDetailBean.DetailBean detail;

    private TextView typeView;
    private TextView amountView;
    private TextView[] timeViews;

    /**
     * Passes the record as a Parcelable extra. CLEAR_TOP reuses an existing instance, and NEW_TASK
     * is added for non-Activity contexts as Android requires.
     */
    public static void start(Context context, MoneyDetailBean.DetailBean detail) {
        Intent intent = new Intent(context, MoneyDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(detailExtra, detail);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.setTitleRes(R.string.mine_money_detail);

        detail = getIntent().getParcelableExtra(detailExtra);
        inflater = LayoutInflater.from(this);
        initTypeViews();
        initTimeViews();
        initTransactionViews();
        bindDetail();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_money_detail;
    }

    private void initTypeViews() {
        ViewGroup container = ViewFinder.findView(this, R.id.ll_money_detail_type);
        String[] labels = getResources().getStringArray(R.array.mine_money_detail_type);

        // Uses the first two labels of mine_money_detail_type, so that array needs at least two
        // entries; only the content views are kept.
        typeView = addDetailRow(container, labels[indexZero])[indexOne];
        container.addView(inflater.inflate(R.layout.line_grey_ededed, container, false));
        amountView = addDetailRow(container, labels[indexOne])[indexOne];
        amountView.setTextColor(ContextCompat.getColor(this, R.color.red_e84064));
    }

    private void initTimeViews() {
        ViewGroup container = ViewFinder.findView(this, R.id.ll_money_detail_time);
        String[] labels = getResources().getStringArray(R.array.mine_money_detail_time);

        // One row per label, with a divider after every row except the last: four labels give four
        // rows and three dividers. bindDetail writes to indexes 0 to 3, so the array needs at
        // least four labels.
        timeViews = new TextView[labels.length];
        for (int i = 0; i < labels.length; i++) {
            timeViews[i] = addDetailRow(container, labels[i])[indexOne];
            if (i != labels.length - 1) {
                container.addView(inflater.inflate(R.layout.line_grey_ededed, container, false));
            }
        }
    }

    private void initTransactionViews() {
        ViewGroup container = ViewFinder.findView(this, R.id.ll_money_detail_business_status);
        // A null or empty transaction list hides the whole section.
        if (detail.transaction != null && !detail.transaction.isEmpty()) {
            for (int i = 0; i < detail.transaction.size(); i++) {
                View transaction = inflater.inflate(R.layout.item_mine_money_detail, container, false);
                TextView title = ViewFinder.findView(transaction, R.id.tv_piece_tile);
                TextView content = ViewFinder.findView(transaction, R.id.tv_piece_content);
                MoneyDetailBean.TransactionBean transactionBean = detail.transaction.get(i);
                title.setText(transactionBean.time);
                content.setText(transactionBean.status);

                // A step whose ifend is "1" shows its status in red; any other value keeps the
                // layout's color.
                if("1".equals(transactionBean.ifend)){
                    content.setTextColor(ContextCompat.getColor(this,
                            R.color.red_e84064));
                }

                container.addView(transaction);
                if (i != detail.transaction.size() - 1) {
                    container.addView(inflater.inflate(R.layout.line_grey_ededed, container, false));
                }
            }
        } else {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates a labeled row into the container and returns {title, content}, so callers take the
     * content view at index 1.
     */
    private TextView[] addDetailRow(ViewGroup container, String label) {
        View row = inflater.inflate(R.layout.item_mine_money_detail, container, false);
        TextView title = ViewFinder.findView(row, R.id.tv_piece_tile);
        TextView content = ViewFinder.findView(row, R.id.tv_piece_content);
        title.setText(label);
        container.addView(row);
        return new TextView[]{title, content};
    }

    private void bindDetail() {
        typeView.setText(detail.alltypename);
        // A null amount is shown as "0", as in the list.
        amountView.setText("¥" + (detail.monery == null ? "0" : detail.monery));
        // Fills the rows in label order: creattime, typename, ordercode, then the balance
        // formatted through common_money, with "0.00" when it is null.
        timeViews[indexZero].setText(detail.creattime);
        timeViews[indexOne].setText(detail.typename);
        timeViews[indexTwo].setText(detail.ordercode);
        timeViews[indexThree].setText(getString(R.string.common_money,
                detail.balance == null ? "0.00" : detail.balance));
    }
}
