/*
 * Builds one TextView per CateBean and lets FlowLayout wrap them into rows. Each view's tag holds
 * its index in labels: onClick passes that index to the listener, and getSelectedLabels uses it to
 * map views back to beans. Text color and frame come from state lists keyed on the selected state,
 * so calling setSelected on a view is enough to restyle it. This class only reads the selection;
 * apart from the initial state set in setLabels, the listener or another caller must change it.
 */
package tv.v51.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tv.v51.android.model.CateBean;

/**
 * Flowing row of labels, one per CateBean (its classifyname). A tap reports the label's view and
 * its position in the list; the listener decides whether the label becomes selected.
 */
public class LabelView extends FlowLayout implements View.OnClickListener {

    private static final int COLOR_NORMAL = 0xff646464;
    private static final int COLOR_SELECTED = 0xffe84064;

    private List<CateBean> labels = new ArrayList<>();
    private OnLabelSelectListener onLabelSelectListener;

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLabels(List<CateBean> labels) {
        setLabels(labels, null);
    }

    /**
     * Shows the labels; those whose id is in selectedIds start selected.
     */
    public void setLabels(List<CateBean> labels, Set<String> selectedIds) {
        removeAllViews();
        // A null list becomes empty, so the lookups in getSelectedLabels still have a list to
        // index.
        this.labels = labels == null ? new ArrayList<CateBean>() : labels;
        float density = getResources().getDisplayMetrics().density;
        // Every label gets a 5 dp margin on each side, so neighbouring labels end up 10 dp apart.
        int margin = (int) (5 * density);
        for (int i = 0; i < this.labels.size(); i++) {
            CateBean label = this.labels.get(i);
            TextView text = new TextView(getContext());
            text.setText(label.classifyname);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // The selected entry comes first because a state list uses the first entry that
            // matches, and the empty state set matches every state.
            text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                    new int[]{COLOR_SELECTED, COLOR_NORMAL}));
            text.setPadding((int) (12 * density), (int) (5 * density), (int) (12 * density), (int) (5 * density));
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected}, createFrame(density, COLOR_SELECTED));
            background.addState(new int[]{}, createFrame(density, 0xffd9d9d9));
            text.setBackground(background);
            // Index into labels, read back as an Integer by onClick and getSelectedLabels.
            text.setTag(i);
            text.setOnClickListener(this);
            // Matching uses Set.contains, so selectedIds must hold strings equal to the beans' id
            // values.
            text.setSelected(selectedIds != null && selectedIds.contains(label.id));
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            addView(text, lp);
        }
    }

    private GradientDrawable createFrame(float density, int color) {
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(0xffffffff);
        frame.setCornerRadius(3 * density);
        // The stroke is at least 1 px; at density 2.75 it truncates to 2 px.
        frame.setStroke(Math.max(1, (int) density), color);
        return frame;
    }

    /**
     * The label views now selected, or null if none is.
     */
    public ArrayList<View> getSelectedViews() {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                views.add(getChildAt(i));
            }
        }
        // Callers get null rather than an empty list when nothing is selected.
        return views.isEmpty() ? null : views;
    }

    /**
     * The labels now selected, in the order of getSelectedViews.
     */
    public ArrayList<CateBean> getSelectedLabels() {
        ArrayList<CateBean> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                // Each child's tag is the index it was built from in setLabels, so each view lines
                // up with its bean.
                selected.add(labels.get((Integer) getChildAt(i).getTag()));
            }
        }
        return selected;
    }

    public void setOnLabelSelectListener(OnLabelSelectListener listener) {
        this.onLabelSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onLabelSelectListener != null) {
            // The listener receives the tapped view and its index, and decides whether to call
            // setSelected on it.
            onLabelSelectListener.onLabelSelect(v, (Integer) v.getTag());
        }
    }

    public interface OnLabelSelectListener {
        void onLabelSelect(View label, int position);
    }
}
