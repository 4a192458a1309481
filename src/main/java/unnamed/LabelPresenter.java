package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.torrorio.android.R;

import tv.v51.android.base.BaseActivity2;

/**
 * The post's title on the create-post page; the post keeps it as its label (thumbUrl) and the
 * preview shows and sends it as the title. A post cannot move on without one.
 */
public class LabelPresenter extends BaseActivity2 {
    private EditText labelInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        labelInput = ViewFinder.find(activity, R.id.et_create_post_title);
    }

    public void setLabel(String label) {
        labelInput.setText(label);
    }

    public String getLabel() {
        return labelInput.getText().toString().trim();
    }

    /**
     * Shows the hint itself when the title is missing.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(getLabel())) {
            ToastUtils.show(activity, R.string.create_post_title_hint);
            return false;
        }
        return true;
    }
}
