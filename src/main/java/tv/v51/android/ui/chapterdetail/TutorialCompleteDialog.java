/*
 * Shows a dialog reporting the jifen and num values of a LearnCompleteBean. The dialog is built on
 * the first show call, centered, as wide as the screen, and not cancelled by touches outside it.
 * The activity and data are captured only at that first build; later calls reuse the same dialog
 * and its text. Both buttons simply dismiss it.
 */
package tv.v51.android.ui.chapterdetail;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrorio.android.R;

import tv.v51.android.model.LearnCompleteBean;

import unnamed.ViewFinder;

public class TutorialCompleteDialog implements View.OnClickListener {
  private Activity activity;
  private Dialog dialog;
  private TextView integralText;
  private TextView numText;

  public TutorialCompleteDialog() {

  }

  /**
   * Showing an already visible dialog is skipped, so repeated calls never stack windows.
   */
  public void show(Activity activity, LearnCompleteBean data) {
    if (dialog == null) {
      this.activity = activity;
      dialog = createDialog(data);
    }
    if (!dialog.isShowing()) {
      dialog.show();
    }
  }

  /**
   * Returns false before the first show, when no dialog exists yet.
   */
  public boolean isShowing() {
    return dialog != null && dialog.isShowing();
  }

  public void dismiss() {
    if (isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * Inflates with a null parent, so the layout's root size is replaced by the window attributes
   * set below.
   */
  private Dialog createDialog(LearnCompleteBean data) {
    ViewGroup root = (ViewGroup) LayoutInflater.from(activity)
        .inflate(R.layout.dialog_tutorial_complete, null);
    // jifen is converted to a string and inserted into the points message. num is handled the same
    // way below.
    String integralHint = activity.getString(R.string.chapter_detail_obtain_integral, String.valueOf
        (data.jifen));
    integralText = ViewFinder.find(root, R.id.tv_tutorial_complete_integral);
    integralText.setText(integralHint);
    String numHint = activity.getString(R.string.chapter_detail_complete_num, String.valueOf(data
        .num));
    numText = ViewFinder.find(root, R.id.tv_tutorial_complete_num);
    numText.setText(numHint);
    ViewFinder.find(root, R.id.tv_tutorial_complete_cancel).setOnClickListener(this);
    ViewFinder.find(root, R.id.tv_tutorial_complete_confirm).setOnClickListener(this);

    Dialog dialog = new Dialog(activity, R.style.CommonDialog);
    dialog.setContentView(root);
    dialog.setCanceledOnTouchOutside(false);

    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    // Copies the window's current attributes so only gravity, width and height change. For
    // example, on a display 1080 pixels wide, the width becomes 1080.
    lp.copyFrom(dialog.getWindow().getAttributes());
    lp.gravity = Gravity.CENTER;
    lp.width = activity.getResources().getDisplayMetrics().widthPixels;
    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    dialog.getWindow().setAttributes(lp);
    return dialog;
  }

  @Override
  public void onClick(View v) {
    // Cancel and confirm both only dismiss the dialog, and clicks from any other view are ignored.
    switch (v.getId()) {
      case R.id.tv_tutorial_complete_cancel:
        dialog.dismiss();
        break;
      case R.id.tv_tutorial_complete_confirm:
        dialog.dismiss();
        break;
    }
  }

}
