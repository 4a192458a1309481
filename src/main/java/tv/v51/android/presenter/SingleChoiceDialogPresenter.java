/*
 * Shows a full-width dialog at the bottom of the screen that lists the given choice strings in a
 * recycler. Tapping a choice posts a ChoiceEvent with its row position on the default EventBus,
 * and the cancel text dismisses the dialog. The dialog is built on the first show and reused,
 * together with the activity from that call. When liked is true, the first row shows the
 * cancel-like string in place of its own text; liked starts false.
 */
package tv.v51.android.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.DividerDecoration;

import unnamed.ViewFinder;

public class SingleChoiceDialogPresenter implements View.OnClickListener {

  private Activity activity;

  private Dialog dialog;

  private String[] choices;

  private boolean liked = false;

  public SingleChoiceDialogPresenter(String[] choices) {
    this.choices = choices;
  }

  private Dialog createDialog() {
    ViewGroup layout =
        (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_single_choice, null);
    bindViews(layout);

    Dialog dialog = new Dialog(activity, R.style.CommonDialog);
    dialog.setContentView(layout);
    dialog.setCanceledOnTouchOutside(true);

    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    lp.copyFrom(dialog.getWindow().getAttributes());
    lp.gravity = Gravity.BOTTOM;
    lp.width = activity.getResources().getDisplayMetrics().widthPixels;
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dialog.getWindow().setAttributes(lp);

    return dialog;
  }

  private void bindViews(View view) {
    ViewFinder.find(view, R.id.tv_dialog_single_choice_cancel).setOnClickListener(this);

    RecyclerView recyclerListView = ViewFinder.find(view, R.id.recycler_view);
    recyclerListView.setLayoutManager(new LinearLayoutManager(activity));
    recyclerListView.addItemDecoration(new DividerDecoration(activity, 1,
        12));
    ChoiceAdapter adapter = new ChoiceAdapter(activity);
    adapter.setData(Arrays.asList(choices));
    recyclerListView.setAdapter(adapter);

  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_dialog_single_choice_cancel) {
      dismiss();
    }

  }

  public void show(Activity activity) {
    // The activity is captured only while no dialog exists, so later calls with another activity
    // reuse the first dialog.
    if (null == dialog) {
      this.activity = activity;
      dialog = createDialog();
    }
    // The show is skipped while the dialog is already visible, so repeated calls do nothing extra.
    if (!dialog.isShowing()) {
      dialog.show();
    }

  }

  public boolean isShowing() {
    return null != dialog && dialog.isShowing();
  }

  public void dismiss() {
    // This does nothing when the dialog was never created or is already hidden.
    if (isShowing()) {
      dialog.dismiss();
    }
  }

  private class ChoiceAdapter extends BaseRecyclerAdapter<String> {

    public ChoiceAdapter(Context context) {
      super(context, R.layout.item_dialog_single_chioce);
    }

    @Override
    protected void bindItem(ViewHolder holder, String item, final int position) {
      TextView choice = holder.getView(R.id.tv_dialog_single_choice);
      if (position == 0) {
        if (liked) {
          choice.setText(context.getString(R.string.common_cancel_like));
        } else {
          choice.setText(item);
        }
      } else {
        choice.setText(item);
      }

      choice.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          ChoiceEvent event = new ChoiceEvent();
          // The row index is captured per bind, so subscribers get the 0-based index into the
          // choices array.
          event.position = position;
          EventBus.getDefault().post(event);
        }
      });

    }

  }

  /**
   * Carries the tapped row's index into the choices passed to the constructor.
   */
  public static class ChoiceEvent {
    public int position;
  }

}
