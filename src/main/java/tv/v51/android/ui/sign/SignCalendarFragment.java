/*
 * Shows a seven-column calendar of daily sign-ins for the current and the previous month, a streak
 * count, and a button that signs in for today. loadCalendar resets to today's month, fills one
 * SignBean per day into currentMonthDays and previousMonthDays, and only then requests the sign
 * list, because renderSignItems marks entries by day index. renderSignItems sorts the sign items,
 * marks signed days and counts the streak on a background AsyncTask. It then refreshes the grid
 * and the streak text on the main thread. A successful sign appends a new item to signItems and
 * runs renderSignItems again.
 */
package tv.v51.android.ui.sign;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorio.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.v51.android.api.ApiCallback;
import tv.v51.android.api.IndexApi;
import tv.v51.android.base.BaseActivity2;
import tv.v51.android.model.SignBean;
import tv.v51.android.view.BaseRecyclerAdapter;
import tv.v51.android.view.CommonLayout;

import unnamed.ApiError;
import unnamed.DialogUtils;
import unnamed.ToastUtils;
import unnamed.UserSession;
import unnamed.ViewFinder;

public class SignCalendarFragment extends BaseActivity2 implements View.OnClickListener{
    private TextView tvDay;
    private TextView tvPoint;
    private TextView tvMonthEnglish;
    private TextView tvMonthChinese;

    private ImageView ivLastMonth;
    private ImageView ivNextMonth;
    private ImageView ivSign;

    /**
     * Index 0 to 11, as in Calendar.MONTH, of the month being shown. Month navigation changes it,
     * and showMonth uses it to pick the month labels.
     */
    private int currentMonth;
    /**
     * Today's day of month, set in loadCalendar; the sign callback marks currentMonthDays entry
     * currentDay - 1.
     */
    private int currentDay;

    private SignCalendarAdapter calendarAdapter;
    /**
     * Index i holds day i + 1 of its month and is filled by fillDays. The background task sets
     * isSigned on these entries.
     */
    private ArrayList<SignBean> currentMonthDays = new ArrayList<SignBean>();
    private ArrayList<SignBean> previousMonthDays = new ArrayList<SignBean>();
    /**
     * All sign records known so far. The list callback sets it, using an empty list on a null
     * result or a 400, and each successful sign appends to it.
     */
    private List<SignBean.SignItemBean> signItems;
    private ApiCallback<List<SignBean.SignItemBean>> signItemsCallback;
    private ApiCallback<SignBean> signCallback;
    private CommonLayout commonLayout;
    /**
     * Shown while a sign request is pending; the sign callbacks, showResult and onDestroy close
     * it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvDay = ViewFinder.find(activity, R.id.tv_sign_day);
        tvPoint = ViewFinder.find(activity, R.id.tv_sign_point);
        tvMonthEnglish = ViewFinder.find(activity, R.id.tv_sign_month_english);
        tvMonthChinese = ViewFinder.find(activity, R.id.tv_sign_month_chinese);

        ivLastMonth = ViewFinder.find(activity, R.id.iv_sign_last_month);
        ivNextMonth = ViewFinder.find(activity, R.id.iv_sign_next_month);
        ivSign = ViewFinder.find(activity, R.id.iv_sign);

        ivLastMonth.setOnClickListener(this);
        ivNextMonth.setOnClickListener(this);
        ivSign.setOnClickListener(this);

        // Today's points start at 0. They are replaced when the list holds a sign for today or a
        // new sign succeeds.
        tvPoint.setText(activity.getString(R.string.sign_today_get_point, "0"));

        // The current month is shown first, so there is no later month to move to yet.
        ivNextMonth.setVisibility(View.INVISIBLE);

        RecyclerView recyclerView = ViewFinder.find(activity, R.id.rv_sign_calendar);
        // Seven columns, one per weekday. Days are laid out from the first cell, with no offset
        // for the weekday of the 1st.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 7);
        recyclerView.setLayoutManager(gridLayoutManager);
        calendarAdapter = new SignCalendarAdapter(activity);
        recyclerView.setAdapter(calendarAdapter);

        setupLayout();
    }

    private void setupLayout() {
        commonLayout = ViewFinder.find(activity, R.id.common_layout);
        commonLayout.showLoading();
        // Retry reloads the whole calendar, including fresh day lists, and this also resets
        // currentMonth to today's month.
        commonLayout.setOnErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonLayout.showLoading();
                loadCalendar();
            }
        });

        // A null result and a 400 reply are both treated as no signs: the list is emptied and the
        // content is shown without rendering, so the streak text keeps its current value. Other
        // errors show the error state.
        signItemsCallback = new ApiCallback<List<SignBean.SignItemBean>>() {
            @Override
            public void onSuccess(List<SignBean.SignItemBean> result) {
                if (result != null) {
                    signItems = result;
                    renderSignItems(result);
                } else {
                    signItems = new ArrayList<SignBean.SignItemBean>();
                    commonLayout.showContent();
                }
            }

            @Override
            public void onFailure(ApiError error) {
                if (error.code == 400) {
                    signItems = new ArrayList<SignBean.SignItemBean>();
                    commonLayout.showContent();
                } else {
                    commonLayout.showError();
                }
            }
        };

        loadCalendar();
    }

    private void renderSignItems(final List<SignBean.SignItemBean> items) {
        final List<SignBean.SignItemBean> finalSignItems = items;

        // The sort and the date math run off the main thread. View changes made during this work
        // go through ivSign.post, and the grid refresh waits for onPostExecute.
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                // Streak counter for the sorted items. The final check divides the gap between
                // midnights by one day and rounds, so a 23- or 25-hour day around a clock change
                // still counts as 1. A last sign yesterday keeps the streak, and one two days ago
                // gives 0.
                int successiveSignDays = 0;
                // Holds the year, month and day of the sign being processed.
                final int[] thisYearDay = new int[3];

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay = calendar.get(Calendar.DATE);

                long lastSignTime = 0;
                // Sorting in place also reorders the caller's list, which is signItems after a
                // sign. ji_time is compared as text, which matches time order as long as all
                // values have the same number of digits.
                Collections.sort(finalSignItems, new Comparator<SignBean.SignItemBean>() {
                    @Override
                    public int compare(SignBean.SignItemBean lhs, SignBean.SignItemBean rhs) {
                        return lhs.ji_time.compareTo(rhs.ji_time);
                    }
                });

                for (SignBean.SignItemBean bean : items) {
                    String signAt = TextUtils.isEmpty(bean.ji_time) ? "0" : bean.ji_time;
                    final String point = TextUtils.isEmpty(bean.jifen) ? "0" : bean.jifen;
                    // An unparsable time keeps the previous sign time.
                    long signAtLong = lastSignTime;
                    try {
                        // ji_time is in seconds, and multiplying gives the milliseconds Calendar
                        // expects; for example, 86400 becomes 86400000.
                        signAtLong = Long.parseLong(signAt) * 1000;
                        calendar.setTimeInMillis(signAtLong);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        thisYearDay[0] = calendar.get(Calendar.YEAR);
                        thisYearDay[1] = calendar.get(Calendar.MONTH);
                        thisYearDay[2] = calendar.get(Calendar.DATE);

                        // lastSignTime is reused as the gap between the days of this sign and
                        // the previous one. A gap of at most 86400000 ms, one day, continues the
                        // streak and a longer one restarts it at 1. For example, signs at 09:00
                        // and at 20:00 the next day are on next days, so the streak goes on.
                        lastSignTime = lastSignTime > 0 ? startOfDay(signAtLong) - startOfDay(lastSignTime) : 0;
                        if (lastSignTime <= 0 || lastSignTime <= 86400000) {
                            successiveSignDays ++;
                        } else {
                            successiveSignDays = 1;
                        }

                        // Signs in today's month mark entry day - 1 of currentMonthDays. A sign
                        // dated today also switches the sign button to its signed state, posted to
                        // the main thread.
                        if (currentYear == thisYearDay[0] && currentMonth == thisYearDay[1]) {
                            currentMonthDays.get(thisYearDay[2] - 1).isSigned = true;
                            if (currentDay == thisYearDay[2]) {
                                ivSign.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivSign.setClickable(false);
                                        ivSign.setImageResource(R.drawable.icon_sign_signed);
                                        tvPoint.setText(activity.getString(R.string.sign_today_get_point, point));
                                    }
                                });
                            }
                        } else if ((currentYear == thisYearDay[0] && currentMonth - 1 == thisYearDay[1])
                                || (currentYear - 1 == thisYearDay[0] && thisYearDay[1] == 11 && currentMonth == 0)) {
                            // Signs in the month before go to previousMonthDays. The second test
                            // covers a December sign seen in January, when the previous month
                            // falls in the year before. Older signs still count toward the streak
                            // but mark no cell.
                            previousMonthDays.get(thisYearDay[2] - 1).isSigned = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // lastSignTime held a gap above and is set back to this sign's time for the
                    // next round. When parsing failed, signAtLong still holds the old value, so
                    // nothing changes.
                    lastSignTime = signAtLong;
                }

                // With no items, or when the last sign was before yesterday, the streak is 0.
                return items.isEmpty() || Math.round((startOfDay(System.currentTimeMillis())
                        - startOfDay(lastSignTime)) / 86400000.0) > 1 ? 0 : successiveSignDays;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                showResult(integer);
            }

            // Refreshes the grid for the isSigned marks set in the background, shows the content,
            // writes the streak count and closes any sign progress dialog.
            protected void showResult(Integer integer) {
                super.onPostExecute(integer);
                calendarAdapter.notifyDataSetChanged();
                commonLayout.showContent();
                tvDay.setText(String.valueOf(integer));
                DialogUtils.dismissProgress(progressDialog);
            }
        }.execute();

    }

    /**
     * Rebuilds both day lists from today's date, shows the current month and then requests the
     * sign list, so the list callback always finds the cells it marks.
     */
    private void loadCalendar() {
        Calendar calendar = Calendar.getInstance();
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DATE);
        // Avoid rolling into the next month when changing the month below.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Get actual maximum days of the current month.
        calendar.set(Calendar.MONTH, currentMonth);
        int dayMaxOnCurrentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Get actual maximum days of the previous month.
        calendar.set(Calendar.MONTH, previousMonthIndex());
        // The year is left unchanged, so in January this measures December of the same year.
        // December has 31 days in every year, so the count is right.
        int dayMaxOnPreviousMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        fillDays(currentMonthDays, dayMaxOnCurrentMonth);
        fillDays(previousMonthDays, dayMaxOnPreviousMonth);

        // Show current month first.
        showMonth(currentMonthDays);
        requestSignList();
    }

    /**
     * Replies go to signItemsCallback, which must exist before this runs; setupLayout creates it
     * before its first loadCalendar.
     */
    private void requestSignList() {
        String token = UserSession.getInstance().getToken(activity);
        IndexApi.request("signlist", signItemsCallback, token);
    }

    /**
     * Clears the list first so that a reload does not append to it. Labels are two digits: day 7
     * becomes 07 and day 12 stays 12.
     */
    private void fillDays(ArrayList<SignBean> list, int dayMax) {
        list.clear();
        for (int i = 1; i <= dayMax; i++) {
            SignBean signBean = new SignBean();
            if (i < 10) {
                signBean.day = "0" + i;
            } else {
                signBean.day = "" + i;
            }

            list.add(signBean);
        }
    }

    /**
     * Wraps January (0) back to December (11).
     */
    private int previousMonthIndex() {
        return currentMonth == 0 ? 11 : currentMonth - 1;
    }

    /**
     * Local midnight of the given instant, so that sign gaps are measured in whole days.
     */
    private static long startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Wraps December (11) to January (0). When the previous month is shown, this returns the
     * current month.
     */
    private int nextMonthIndex() {
        return currentMonth == 11 ? 0 : currentMonth + 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still open from a sign request.
        DialogUtils.dismissProgress(progressDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only two months are held, so moving back hides the back arrow and shows the forward
            // one. currentMonth changes first because showMonth reads it.
            case R.id.iv_sign_last_month:
                ivNextMonth.setVisibility(View.VISIBLE);
                ivLastMonth.setVisibility(View.INVISIBLE);
                currentMonth = previousMonthIndex();
                showMonth(previousMonthDays);
                break;

            case R.id.iv_sign_next_month:
                ivNextMonth.setVisibility(View.INVISIBLE);
                ivLastMonth.setVisibility(View.VISIBLE);
                currentMonth = nextMonthIndex();
                showMonth(currentMonthDays);
                break;

            // The button is disabled before the request so that repeated taps send one sign; only
            // a failure enables it again.
            case R.id.iv_sign:
                ivSign.setClickable(false);
                progressDialog = DialogUtils.showProgress(activity, progressDialog, "", true);
                // Seconds, the same unit ji_time uses, so the new item sorts and converts like the
                // server's items.
                final long timestamp = System.currentTimeMillis() / 1000;
                signCallback = new ApiCallback<SignBean>() {
                    @Override
                    public void onSuccess(SignBean result) {
                        ivSign.setClickable(false);
                        ivSign.setImageResource(R.drawable.icon_sign_signed);
                        DialogUtils.dismissProgress(progressDialog);
                        String point = TextUtils.isEmpty(result.today) ? "0" : result.today;
                        ToastUtils.showLong(activity, activity.getString(R.string.sign_success, point));
                        tvPoint.setText(activity.getString(R.string.sign_today_get_point, point));
                        // Marks today at once; renderSignItems then recomputes the streak from the
                        // list with the new item added.
                        SignBean signBean = currentMonthDays.get(currentDay - 1);
                        signBean.isSigned = true;
                        SignBean.SignItemBean signItemBean = new SignBean.SignItemBean();
                        signItemBean.ji_time = String.valueOf(timestamp);
                        signItemBean.jifen = point;
                        signItems.add(signItemBean);
                        renderSignItems(signItems);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        ivSign.setClickable(true);
                        DialogUtils.dismissProgress(progressDialog);
                        if (!TextUtils.isEmpty(error.message)) {
                            ToastUtils.showShort(activity, error.message);
                        }
                    }
                };

                String token = UserSession.getInstance().getToken(activity);
                IndexApi.request("sign", signCallback, token);
                break;
        }
    }

    private void showMonth(ArrayList<SignBean> daysList) {
        // Both arrays are indexed by currentMonth, so each needs twelve entries, and currentMonth
        // must already name the month being shown.
        String[] months = activity.getResources().getStringArray(R.array.sign_eng_month);
        String[] monthInChinese = activity.getResources().getStringArray(R.array.sign_chinese_month);
        tvMonthEnglish.setText(months[currentMonth]);
        tvMonthChinese.setText(monthInChinese[currentMonth]);

        calendarAdapter.setData(daysList);
    }

    /**
     * Binds one day cell: the day label, plus a signed mark that shows only when isSigned is set.
     */
    private static class SignCalendarAdapter extends BaseRecyclerAdapter<SignBean> {
        public SignCalendarAdapter(Context context) {
            super(context, R.layout.item_activity_sign_in);
        }

        @Override
        protected void bindItem(ViewHolder holder, SignBean item, int position) {
            TextView tvDay = holder.getView(R.id.tv_sign_calendar_day);
            ImageView ivSigned = holder.getView(R.id.iv_signed);
            SignBean signBean = getItem(position);
            tvDay.setText(signBean.day);
            if (signBean.isSigned) {
                ivSigned.setVisibility(View.VISIBLE);
            } else {
                ivSigned.setVisibility(View.GONE);
            }
        }
    }
}
