/*
 * Keeps a quantity EditText between 1 and 99 using plus and reduce buttons, and refills an emptied
 * field with 1. bind() must run before any click or getCount, since both read the countEdit it
 * stores.
 */
package tv.v51.android.presenter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.torrorio.android.R;

import unnamed.IntUtils;

/**
 * Description:用作处理商品数量的处理
 */
public class QuantityController implements View.OnClickListener {

    /**最大数量*/
    private static final int MAX_COUNT = 99;

    private EditText countEdit;

    /**
     * Registers this object as the click listener of both buttons; onClick tells them apart by
     * fixed ids, so the views passed must carry those ids.
     */
    public void bind(EditText countEdit, View plusView, View reducedView) {
        this.countEdit = countEdit;
        plusView.setOnClickListener(this);
        reducedView.setOnClickListener(this);
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field is rewritten to 1 at once, which keeps the parse in onClick
                // from meeting an empty string.
                if (TextUtils.isEmpty(QuantityController.this.countEdit.getText().toString())) {
                    QuantityController.this.countEdit.setText("1");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_product_spec_count_plus) {
            int count = Integer.parseInt(countEdit.getText().toString());
            count++;
            // Clamps at MAX_COUNT: 99 plus one gives 100, stored as 99.
            count = count > MAX_COUNT ? MAX_COUNT : count;
            countEdit.setText(String.valueOf(count));
        } else if (v.getId() == R.id.btn_product_spec_count_reduce) {
            int count = Integer.parseInt(countEdit.getText().toString());
            count--;
            // The floor is 1: 1 minus one gives 0, replaced by 1.
            count = count <= 0 ? 1 : count;
            countEdit.setText(String.valueOf(count));
        }
    }

    public int getCount() {
        return IntUtils.parseInt(countEdit.getText().toString());
    }

}
