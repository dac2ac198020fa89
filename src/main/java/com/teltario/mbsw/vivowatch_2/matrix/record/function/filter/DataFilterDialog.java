/*
 * Holds the chosen range in four Calendar fields and a period index, which the dialog's pickers
 * edit in place. showFilterDialog inflates the form and shows the time row only for blood pressure
 * and heart rate, and the period row only for blood glucose. Confirming calls startFilter, which
 * picks the target activity by category, widens the dates to whole days and sends everything as
 * intent extras. An unknown category opens nothing.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.function.filter;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Asks for the range of a record filter (a date range, and by category a time-of-day range or a
 * meal period) and opens the filter screen of that category with it in the intent extras.
 */
public class DataFilterDialog {
    private final Context mContext;
    private final String mCategory;
    private final Calendar mDateFrom = Calendar.getInstance();
    private final Calendar mDateTo = Calendar.getInstance();
    private final Calendar mTimeFrom = Calendar.getInstance();
    private final Calendar mTimeTo = Calendar.getInstance();
    private int mPeriod = 0;
    /**
     * No locale is passed, so both formats use the device's default locale.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

    /** The range starts as the last seven days, all day long. */
    public DataFilterDialog(Context context, String category) {
        mContext = context;
        mCategory = category;
        // Today minus six days, so the default range covers seven days with today included. When
        // today is day 10, it starts on day 4.
        mDateFrom.add(Calendar.DATE, -6);
        // Only the hour and minute are set. The time calendars keep today's date and the seconds
        // of creation, and startFilter sends their full millisecond values.
        mTimeFrom.set(Calendar.HOUR_OF_DAY, 0);
        mTimeFrom.set(Calendar.MINUTE, 0);
        mTimeTo.set(Calendar.HOUR_OF_DAY, 23);
        mTimeTo.set(Calendar.MINUTE, 59);
    }

    public void showFilterDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.data_filter_dialog, null);
        // Time-of-day bounds apply only to blood pressure and heart rate, and glucose uses the
        // meal period instead. Any other category shows only the date rows.
        boolean byTime = DataFilterActivity_Base.FILTER_CATEGORY_BP.equals(mCategory)
                || DataFilterActivity_Base.FILTER_CATEGORY_HR.equals(mCategory);
        boolean byPeriod = DataFilterActivity_Base.FILTER_CATEGORY_BG.equals(mCategory);
        view.findViewById(R.id.filter_time_row).setVisibility(byTime ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.filter_period_row).setVisibility(byPeriod ? View.VISIBLE : View.GONE);
        bindDate((TextView) view.findViewById(R.id.filter_date_from), mDateFrom);
        bindDate((TextView) view.findViewById(R.id.filter_date_to), mDateTo);
        bindTime((TextView) view.findViewById(R.id.filter_time_from), mTimeFrom);
        bindTime((TextView) view.findViewById(R.id.filter_time_to), mTimeTo);
        final TextView periodView = (TextView) view.findViewById(R.id.filter_period);
        // Nine entries, with indexes 0 to 8, each labelled by RecordParameter.getChoiceItemString.
        // The chosen index is what startFilter sends.
        final String[] periods = new String[9];
        for (int i = 0; i < periods.length; i++) {
            periods[i] = RecordParameter.getChoiceItemString(mContext, i);
        }
        // mPeriod survives between shows of the same dialog object, so the label reopens on the
        // last choice.
        periodView.setText(periods[mPeriod]);
        periodView.setOnClickListener(v -> new AlertDialog.Builder(mContext)
                .setTitle(R.string.medication_period)
                .setItems(periods, (d, which) -> {
                    // which is the tapped index, so mPeriod stays within 0 to 8.
                    mPeriod = which;
                    periodView.setText(periods[which]);
                }).show());
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.filter_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.m_btn_confirm, (d, w) -> startFilter())
                .setNegativeButton(R.string.m_btn_cancel, null)
                .show();
    }

    /**
     * Shows the calendar's date and opens a DatePickerDialog seeded with it. The pick writes year,
     * month and day back into the same Calendar, so mDateFrom or mDateTo changes in place.
     */
    private void bindDate(final TextView view, final Calendar calendar) {
        view.setText(mDateFormat.format(calendar.getTime()));
        view.setOnClickListener(v -> new DatePickerDialog(mContext, (picker, y, m, d) -> {
            // The picker's month is zero-based, matching what Calendar.set expects.
            calendar.set(y, m, d);
            view.setText(mDateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * Works like bindDate for hour and minute, with a 24-hour picker. The picked values overwrite
     * mTimeFrom or mTimeTo in place.
     */
    private void bindTime(final TextView view, final Calendar calendar) {
        view.setText(mTimeFormat.format(calendar.getTime()));
        view.setOnClickListener(v -> new TimePickerDialog(mContext, (picker, h, m) -> {
            calendar.set(Calendar.HOUR_OF_DAY, h);
            calendar.set(Calendar.MINUTE, m);
            view.setText(mTimeFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show());
    }

    /** The dates go as the first and last millisecond of the chosen days. */
    void startFilter() {
        // The categories are tested in order. Anything other than the four known constants returns
        // without starting an activity, and the chosen range is dropped.
        Class<?> target;
        if (DataFilterActivity_Base.FILTER_CATEGORY_BP.equals(mCategory)) {
            target = DataFilterActivity_BloodPressure.class;
        } else if (DataFilterActivity_Base.FILTER_CATEGORY_BG.equals(mCategory)) {
            target = DataFilterActivity_BloodGlucose.class;
        } else if (DataFilterActivity_Base.FILTER_CATEGORY_HR.equals(mCategory)) {
            target = DataFilterActivity_HeartRate.class;
        } else if (DataFilterActivity_Base.FILTER_CATEGORY_We.equals(mCategory)) {
            target = DataFilterActivity_Weight.class;
        } else {
            return;
        }
        // Works on clones so the stored calendars keep the user's picks. Picking day 2 to day 8
        // sends day 2 at 00:00:00.000 through day 8 at 23:59:59.999.
        Calendar from = dayBound(mDateFrom, 0, 0, 0, 0);
        Calendar to = dayBound(mDateTo, 23, 59, 59, 999);
        Intent intent = new Intent(mContext, target);
        intent.putExtra("key_intent_category", mCategory);
        intent.putExtra("key_intent_selectDateFrom", from.getTimeInMillis());
        intent.putExtra("key_intent_selectDateTo", to.getTimeInMillis());
        intent.putExtra("key_intent_selectTimeFrom", mTimeFrom.getTimeInMillis());
        intent.putExtra("key_intent_selectTimeTo", mTimeTo.getTimeInMillis());
        // The period is sent as a decimal string, so index 3 goes as "3" and not as an int extra.
        intent.putExtra("key_intent_period", String.valueOf(mPeriod));
        mContext.startActivity(intent);
    }

    private static Calendar dayBound(Calendar day, int hour, int minute, int second, int millis) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millis);
        return c;
    }
}
