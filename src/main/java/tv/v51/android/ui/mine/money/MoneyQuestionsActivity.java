/*
 * Shows a fixed list of common money questions taken from a string array resource, so nothing is
 * loaded from the network. Each array entry is split into a title and content. The adapter shows
 * only the title. Tapping a row opens CommonQuestionsActivity with the row position, content and
 * title.
 */
package tv.v51.android.ui.mine.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;
import tv.v51.android.view.DividerDecoration;

import unnamed.ViewFinder;

/**
 * 常见问题
 */
public class MoneyQuestionsActivity extends BaseActivity {

    /**
     * One parsed question: the text before the first comma is the title, and the text after it, up
     * to any next comma, is the content.
     */
    public static class QuestionItem {
        public String title;
        public String content;
    }

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    public static void start(Context context) {
        Intent starter = new Intent(context, MoneyQuestionsActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Styles the toolbar as a white bar with a left-aligned title and a close icon in place of
        // the usual back arrow.
        presenter.setTitleRes(R.string.mine_money_common_questions);
        presenter.setTitleLeftAligned();
        presenter.setToolbarBackgroundColor(Color.WHITE);
        presenter.setLeftIconRes(R.drawable.ic_reward_money_close);

        CommonLayout commonLayout = ViewFinder.find(this, R.id.common_layout);
        // The data is local, so the content view is shown at once, with no loading state.
        commonLayout.showContent();

        RecyclerView container = ViewFinder.find(this, R.id.common_content);
        container.addItemDecoration(new DividerDecoration(this));
        container.setLayoutManager(new LinearLayoutManager(this));
        QuestionAdapter adapter = new QuestionAdapter(this);

        String[] questions = getResources().getStringArray(R.array.mine_money_questions);
        List<QuestionItem> questionItems = new ArrayList<>();
        for (String qStr : questions) {
            // Every entry must contain a comma. For example, "How to withdraw,Open the wallet"
            // gives that title and content. Any text after a second comma is dropped.
            String[] parts = qStr.split(",");
            QuestionItem item = new QuestionItem();
            item.title = parts[0];
            item.content = parts[1];
            questionItems.add(item);
        }

        // The full list is handed over before the adapter is attached, so the first layout pass
        // already has every row.
        adapter.setData(questionItems);
        container.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list;
    }

    private static class QuestionAdapter extends BaseRecyclerAdapter<QuestionItem> {
        public QuestionAdapter(Context context) {
            // Uses the platform's single-text-line row layout, which is why colour, size,
            // background and the arrow icon are set in code when each row is bound.
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        protected void bindItem(ViewHolder holder, final QuestionItem item, final int position) {
            TextView itemView = holder.getView(android.R.id.text1);
            // Set TextView Styles
            itemView.setTextColor(ContextCompat.getColor(context, R.color.black_808080));
            itemView.setBackgroundColor(Color.WHITE);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            itemView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right, 0);

            itemView.setText(item.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the adapter position of the tapped row, captured when the row
                    // was bound.
                    CommonQuestionsActivity.start(context, position, item.content, item.title);
                }
            });
        }
    }
}
