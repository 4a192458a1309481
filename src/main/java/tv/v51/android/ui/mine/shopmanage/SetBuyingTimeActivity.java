/*
 * Lets the user choose a start and an end moment for a product and saves them in a "seckill"
 * request with the session token and the product id. Tapping either time label records which one
 * is being edited and opens a date picker. A set date is held until that dialog is dismissed; then
 * a time picker opens, and its result is combined with the held date into the chosen field. Both
 * times default to now and to now plus one day, and they are sent as whole seconds.
 */
package tv.v51.android.ui.mine.shopmanage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.torrorio.android.R;

import java.util.Calendar;

import tv.v51.android.api.UserApi;
import tv.v51.android.api.BaseApiCallback;
import tv.v51.android.base.BaseActivity;
import tv.v51.android.base.InjectView;
import tv.v51.android.presenter.ToolbarPage;

import unnamed.UserSession;
import unnamed.ViewFinder;
import unnamed.DataUtils;

public class SetBuyingTimeActivity extends BaseActivity
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Intent extra key holding the id of the product whose times are being set; read once in
     * onCreate.
     */
    public static final String PRODUCT_ID_EXTRA = "product_id";

    /**
     * Fragment tags under which the two pickers are shown.
     */
    public static final String DATE_PICKER_TAG = "date_picker";
    public static final String TIME_PICKER_TAG = "time_picker";

    private TextView startTimeView;
    private TextView endTimeView;
    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;

    /**
     * Epoch milliseconds shown in the labels and sent on save; after onCreate, only onTimeSet
     * changes them.
     */
    private long startTime;
    private long endTime;

    /**
     * Date from the last onDateSet, held until the time picker supplies the hour, minute and
     * second.
     */
    private int pickedYear;
    private int pickedMonth;
    private int pickedDay;

    /** True once a date was set since the date picker was last opened. */
    private boolean isDateSet;

    /**
     * Set by onClick before the date picker opens; onTimeSet reads it to choose whether the start
     * or end field is updated.
     */
    private boolean isPickingStart;

    private String productId;
    private BaseApiCallback<Void> saveCallback;

    @InjectView
    private ToolbarPage presenter = new ToolbarPage();

    public static void start(Context context, String productId) {
        Intent intent = new Intent(context, SetBuyingTimeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(PRODUCT_ID_EXTRA, productId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.showBackTitleRes(R.string.mine_set_buying_time);

        Intent intent = getIntent();
        productId = intent.getStringExtra(PRODUCT_ID_EXTRA);

        startTimeView = ViewFinder.find(this, R.id.tv_set_buying_start_time);
        endTimeView = ViewFinder.find(this, R.id.tv_set_buying_end_time);

        // The end default adds 1000*60*60*24 = 86,400,000 ms, exactly one day. That product fits
        // in int before it is widened to long.
        startTime = System.currentTimeMillis();
        endTime = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
        startTimeView.setText(DataUtils.formatTime(startTime));
        endTimeView.setText(DataUtils.formatTime(endTime));

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        ViewFinder.find(this, R.id.btn_set_buying_save).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_buying_time;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_set_buying_start_time) {
            isPickingStart = true;
            showDatePicker();
        } else if (v.getId() == R.id.tv_set_buying_end_time) {
            isPickingStart = false;
            showDatePicker();
        } else if (v.getId() == R.id.btn_set_buying_save) {
            // A new callback is made for each save. After the base callback's own success
            // handling, the screen closes.
            saveCallback = new BaseApiCallback<Void>(this, "") {
                @Override
                public void onSuccess(Void result) {
                    super.onSuccess(result);
                    finish();
                }
            };
            String token = UserSession.getInstance().getToken(this);
            // Milliseconds become seconds by integer division, which drops the remainder: 90,500
            // ms is sent as "90".
            UserApi.request("seckill", saveCallback, token, productId,
                    String.valueOf(startTime / 1000), String.valueOf(endTime / 1000));
        }
    }

    private void showDatePicker() {
        // Both pickers are created once and then reused. Their starting date and time come from
        // the clock when they are first created.
        if (datePicker == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            datePicker = DatePickerDialog.newInstance(this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePicker.setAccentColor(ContextCompat.getColor(this, R.color.red_e84064));
            // Dismissing the date picker opens the time picker only when a date was set.
            datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isDateSet) {
                        showTimePicker();
                    }
                }
            });
        }
        // The flag is reset before each show, so dismissing the date picker without setting a date
        // does not open the time picker.
        isDateSet = false;
        datePicker.show(getFragmentManager(), DATE_PICKER_TAG);
    }

    private void showTimePicker() {
        if (timePicker == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            timePicker = TimePickerDialog.newInstance(this,
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    true
            );
            timePicker.setAccentColor(ContextCompat.getColor(this, R.color.red_e84064));
        }
        timePicker.show(getFragmentManager(), TIME_PICKER_TAG);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker's month goes unchanged into Calendar.set, which uses 0-based months; the
        // picker was also seeded from Calendar.MONTH.
        this.pickedYear = year;
        this.pickedMonth = month;
        this.pickedDay = day;
        this.isDateSet = true;
    }

    /**
     * Time picker callback: combines the picked time with the date picked before.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Calendar.set with six fields keeps the millisecond field from the current time, so the
        // result can carry up to 999 extra ms. The division by 1000 on save drops them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(pickedYear, pickedMonth, pickedDay, hourOfDay, minute, second);
        if (isPickingStart) {
            startTime = calendar.getTimeInMillis();
            startTimeView.setText(DataUtils.formatTime(startTime));
        } else {
            endTime = calendar.getTimeInMillis();
            endTimeView.setText(DataUtils.formatTime(endTime));
        }
    }
}
