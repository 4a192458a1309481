/*
 * Builds a confirm dialog entirely in code: a vertical white panel with a title, a message, a 1 px
 * rule and a row of two equal buttons. Both buttons go to onClick, which either dismisses the
 * dialog or passes the tap to a ConfirmListener. setTitle and setMessage can change the text after
 * construction.
 */
package tv.v51.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorio.android.R;

/**
 * Asks the user to confirm: an optional title, a message and the buttons cancel and confirm.
 * The buttons call the ConfirmListener, which decides whether to dismiss; with no listener they
 * just dismiss.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;
    private ConfirmListener confirmListener;

    public ConfirmDialog(Context context) {
        this(context, null, null);
    }

    public ConfirmDialog(Context context, String message) {
        this(context, null, message);
    }

    public ConfirmDialog(Context context, String title, String message) {
        super(context);
        // Hides the platform title bar; the title is drawn by titleView instead, which setTitle
        // below controls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Sizes are dp times density. At density 2 the padding is 40 px, the minimum width 540 px
        // and each button 90 px high.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);
        root.setMinimumWidth((int) (270 * density));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xff333333);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, 0);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(0xff646464);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, padding, padding, padding);
        root.addView(messageView);

        View line = new View(context);
        line.setBackgroundColor(0xffd9d9d9);
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = createButton(context, R.string.common_cancel, 0xff646464);
        // Width 0 with weight 1 on both buttons splits the row equally around the 1 px divider.
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, (int) (45 * density), 1));
        View divider = new View(context);
        divider.setBackgroundColor(0xffd9d9d9);
        buttons.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        confirmButton = createButton(context, R.string.view_dialog_confirm, 0xffe84064);
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, (int) (45 * density), 1));
        root.addView(buttons);

        setContentView(root);
        if (getWindow() != null) {
            // A transparent window background leaves only the white panel visible, without the
            // platform dialog frame.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        // Called only after every view exists, since the overridden setTitle uses titleView.
        setTitle(title);
        setMessage(message);
    }

    private TextView createButton(Context context, int textRes, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setText(textRes);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * A null or empty title hides the title line.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * The message is shown as given; unlike the title, an empty message keeps its padded line.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, either button only dismisses. With a listener, nothing here
        // dismisses, so the listener must call dismiss itself to close the dialog.
        if (confirmListener == null) {
            dismiss();
        } else if (v == confirmButton) {
            confirmListener.onConfirm();
        } else {
            // Any view other than the confirm button counts as cancel.
            confirmListener.onCancel();
        }
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
