package tv.v51.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a screen's content (its children from the layout) and shows one state at a time:
 * loading, empty, error or the content itself. The content is shown until a state is asked for.
 */
public class CommonLayout extends FrameLayout {

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View.OnClickListener onErrorClickListener;
    private boolean showingState;
    private List<View> hiddenContent = new ArrayList<>();

    public CommonLayout(Context context) {
        super(context);
        init(context);
    }

    public CommonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        loadingView = progressBar;
        addStateView(loadingView, LayoutParams.WRAP_CONTENT);

        emptyView = createText(context, R.string.view_common_empty);
        addStateView(emptyView, LayoutParams.MATCH_PARENT);

        errorView = createText(context, R.string.view_common_error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onErrorClickListener != null) {
                    onErrorClickListener.onClick(v);
                }
            }
        });
        addStateView(errorView, LayoutParams.MATCH_PARENT);
    }

    private TextView createText(Context context, int textRes) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(0xff999999);
        text.setText(textRes);
        return text;
    }

    private void addStateView(View view, int size) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(size, size, Gravity.CENTER));
    }

    /**
     * Makes view the content of this layout; a view that is not in a layout yet is added.
     */
    public void setContentView(View view) {
        if (view.getParent() == null) {
            addView(view);
        }
        showContent();
    }

    public void setOnErrorClickListener(View.OnClickListener listener) {
        this.onErrorClickListener = listener;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    public void showContent() {
        show(null);
    }

    /**
     * Shows one state view, or the content when state is null. Content children hidden for a
     * state get their visibility back with the content; children the layout itself hides stay
     * hidden.
     */
    private void show(View state) {
        if (state != null && !showingState) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!isStateView(child) && child.getVisibility() == VISIBLE) {
                    child.setVisibility(GONE);
                    hiddenContent.add(child);
                }
            }
        } else if (state == null) {
            for (View child : hiddenContent) {
                child.setVisibility(VISIBLE);
            }
            hiddenContent.clear();
        }
        showingState = state != null;
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
    }

    private boolean isStateView(View child) {
        return child == loadingView || child == emptyView || child == errorView;
    }
}
