/*
 * Collects two lists of short labels, standards and sizes, each shown as chips in its own
 * FlowLayout. At setup an add control is inflated into each flow, and every chip is inserted just
 * before the last child, so the code relies on that control staying last. bindAddActions switches
 * between the add button and an input row and turns confirmed non-empty text into a chip; tapping
 * a chip removes it. The getters read every child except the last back into strings, and the
 * setters add chips, so both need onCreate to have run.
 */
package tv.v51.android.ui.mine.commodity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

import tv.v51.android.base.BaseActivity2;
import tv.v51.android.view.FlowLayout;

import unnamed.ToastUtils;
import unnamed.ViewFinder;

public class CommodityStandardFragment extends BaseActivity2 implements View.OnClickListener {
    private FlowLayout standardFlow;
    private FlowLayout sizeFlow;
    private TextView standardAddButton;
    private TextView sizeAddButton;
    private LinearLayout standardInputLayout;
    private LinearLayout sizeInputLayout;
    private EditText standardInput;
    private EditText sizeInput;
    /**
     * Shared by both init methods and by addStandardItem.
     */
    private LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != activity) {
            initStandardView();
            initSizeView();
        }
    }

    /**
     * Does nothing; every click is handled by the listeners set in bindAddActions and
     * addStandardItem.
     */
    @Override
    public void onClick(View view) {
    }

    private void initStandardView() {
        standardFlow = ViewFinder.find(activity, R.id.standard_flow_layout);
        inflater = LayoutInflater.from(activity);

        // The add control goes in at index 0 and then becomes the last child, since chips are
        // always inserted before it.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.linearlayout_mine_add_commodity, null);
        standardFlow.addView(layout, 0);
        standardAddButton = ViewFinder.find(layout, R.id.tv_add_commodity);
        standardInputLayout = ViewFinder.find(layout, R.id.ll_add_commodity);
        standardInput = ViewFinder.find(standardInputLayout, R.id.et_add_commodity_input);
        standardInputLayout.setVisibility(View.GONE);

        // Only the standard row gets its own hint and button label; the size row keeps the
        // defaults from the shared layout.
        standardInput.setHint(R.string.mine_add_commodity_hint_standard_name);
        standardAddButton.setText(activity.getString(R.string.mine_add_commodity_standard_size));

        TextView standardInputEnter = ViewFinder.find(standardInputLayout, R.id.tv_add_commodity_sure);
        TextView standardInputCancel = ViewFinder.find(standardInputLayout, R.id.tv_add_commodity_cancel);
        bindAddActions(standardAddButton, standardInputEnter, standardInputCancel, standardInputLayout,
            standardFlow, standardInput);
    }

    private void initSizeView() {
        sizeFlow = ViewFinder.find(activity, R.id.view_flow_layout);
        inflater = LayoutInflater.from(activity);

        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.linearlayout_mine_add_commodity, null);
        sizeFlow.addView(layout, 0);
        sizeAddButton = ViewFinder.find(layout, R.id.tv_add_commodity);
        sizeInputLayout = ViewFinder.find(layout, R.id.ll_add_commodity);
        sizeInput = ViewFinder.find(sizeInputLayout, R.id.et_add_commodity_input);
        sizeInputLayout.setVisibility(View.GONE);

        TextView sizeInputEnter = ViewFinder.find(sizeInputLayout, R.id.tv_add_commodity_sure);
        TextView sizeInputCancel = ViewFinder.find(sizeInputLayout, R.id.tv_add_commodity_cancel);
        bindAddActions(sizeAddButton, sizeInputEnter, sizeInputCancel, sizeInputLayout, sizeFlow, sizeInput);
    }

    private void bindAddActions(final TextView addButton, TextView textViewEnter,
                                TextView textViewCancel, final LinearLayout inputLayout,
                                final FlowLayout flow, final EditText input) {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input row takes the add button's place until cancel is pressed.
                addButton.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
            }
        });

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputLayout.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
            }
        });

        textViewEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so whitespace-only input counts as empty; "  XL  " becomes
                // "XL". Duplicates are not rejected.
                String text = input.getText().toString().trim();
                if ("".equals(text)) {
                    ToastUtils.showLong(activity, R.string.mine_add_commodity_input_standard);
                } else {
                    // The input is cleared but stays open for the next entry.
                    input.setText("");
                    addStandardItem(flow, text);
                }
            }
        });

    }

    private void addStandardItem(final FlowLayout flow, String text) {
        final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_add_commodity_standard,
            null);
        TextView textItem = ViewFinder.find(item, R.id.tv_item_standard);
        textItem.setText(text);
        // Inserts before the add control: with only the control, the count is 1 and the chip goes
        // to index 0; with two chips, the count is 3 and it goes to index 2.
        flow.addView(item, flow.getChildCount() - 1);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping is the only way to delete a chip, and the getters reflect it at once.
                flow.removeView(item);
            }
        });
    }

    public List<String> getStandards() {
        List<String> standards = new ArrayList<>();
        // Stops before the last child, the add control; with a count of 3 it reads children 0 and
        // 1.
        for (int i = 0; i < standardFlow.getChildCount() - 1; i++) {
            TextView textStandard = ViewFinder.find((LinearLayout) standardFlow.getChildAt(i),
                R.id.tv_item_standard);
            standards.add(textStandard.getText().toString());
        }
        return standards;
    }

    public List<String> getSizes() {
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < sizeFlow.getChildCount() - 1; i++) {
            TextView textStandard = ViewFinder.find((LinearLayout) sizeFlow.getChildAt(i),
                R.id.tv_item_standard);
            sizes.add(textStandard.getText().toString());
        }
        return sizes;
    }

    /**
     * Appends after any chips already present rather than replacing them.
     */
    public void setStandards(List<String> standards) {
        for (int i = 0; i < standards.size(); i++) {
            addStandardItem(standardFlow, standards.get(i));
        }
    }

    public void setSizes(List<String> sizes) {
        for (int i = 0; i < sizes.size(); i++) {
            addStandardItem(sizeFlow, sizes.get(i));
        }
    }
}
