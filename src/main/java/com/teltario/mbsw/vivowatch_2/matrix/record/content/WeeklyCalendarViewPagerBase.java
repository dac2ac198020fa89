/*
 * Shows records week by week: a ViewPager of 30,000 pages, where the last page is the current week
 * and each page to the left is one week earlier, with a date label, left and right arrows and a
 * date-picker dialog. onCreateView wires the controls, then installs the adapter and page
 * listener, and last builds the dialog, which also fixes mTodayDate as today's midnight. The page
 * listener, the dialog callback and getCurrentWeekly all rewrite the shared mCalendar, so each
 * first resets it and then formats a first-day-to-last-day label with mDateFormat. Subclasses only
 * supply the fragment for each page.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantFragmentPagerAdapter;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every pager page is a fragment returned by the subclass's setViewPagerFragment.
 */
public abstract class WeeklyCalendarViewPagerBase extends AbundantPagerFragment {

    /**
     * 86,400,000 ms. Week offsets are rounded to whole days of this length before dividing by
     * seven, so a day that is not exactly 24 hours (a daylight-saving change) does not shift them.
     */
    private static final long ONE_DAY_MILLIS = 24*60*60*1000;

    final String LOG_TAG = WeeklyCalendarViewPagerBase.class.getSimpleName();

    private ViewPager mViewPager = null;
    private AbundantFragmentPagerAdapter mPagerAdapter = null;
    /**
     * Working calendar shared by the page listener, the dialog callback and getCurrentWeekly, each
     * of which overwrites it. Stays null until resetDatePickerCalendar runs with a non-null
     * context.
     */
    private Calendar mCalendar = null;
    /**
     * Midnight at the start of today, set when the dialog is built; page positions and picked
     * dates are turned into week offsets from it.
     */
    private Date mTodayDate = null;
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * Formats both ends of the week label; created with the dialog, so getCurrentWeekly can only
     * run after resetDatePickerCalendar.
     */
    private SimpleDateFormat mDateFormat = null;

    Calendar todayCalendar, realTimeDateCalendar;

    TextView mUnitTextView, mBabyStateMsgTextView, mTestCount;
    TextView mCalendarDateTextView, mAlertRangeTextView, mRealTimeDataTextView, mTitleTextView;
    ImageView mCalenderIconRightImageView, mCalenderIconLeftImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.record_view_pager_base, container, false);
        // Must run before setCalendarView, which uses the pager and the label looked up here.
        initialView(rootView);

        setCalendarView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissed so that a dialog still on screen does not outlive the view it was opened from.
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void initialView(View fragmentView){
        mCalendarDateTextView = (TextView) fragmentView.findViewById(R.id.textView_calendarDate);
        mCalenderIconRightImageView  = (ImageView) fragmentView.findViewById(R.id.imageView_calendarIcon_Right);
        mCalenderIconLeftImageView  = (ImageView) fragmentView.findViewById(R.id.imageView_calendarIcon_Left);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.recordChart_pager);

        mCalendarDateTextView.setTextSize(12F);

        mCalendarDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built in resetDatePickerCalendar and stays null if the fragment
                // had no context then.
                mDatePickerDialog.show();
            }
        });
        mCalenderIconLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One page is one week; ViewPager clamps positions to 0..count-1, so the right
                // arrow does nothing on the newest week.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            }
        });

        mCalenderIconRightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        });
    }

    private void setCalendarView(){
        mPagerAdapter = new ChartPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Opens on the last page, the current week. This runs before the listener is added, so
        // onPageSelected is not called while mCalendar is still null.
        mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Week offset is position + 1 - count: with 30,000 pages, position 29,999 gives 0
                // and 29,997 gives -2. Restarting from mTodayDate each time keeps offsets from
                // adding up.
                mCalendar.setTime(mTodayDate);
                mCalendar.add(Calendar.WEEK_OF_MONTH, position + 1 - mPagerAdapter.getCount());
                mCalendarDateTextView.setText(getCurrentWeekly(mCalendar));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs last because the dialog callback reads mPagerAdapter and mViewPager.
        resetDatePickerCalendar();
    }

    private void resetDatePickerCalendar(){
        Context context = this.getContext();
        if(context != null) {
            mCalendar = Calendar.getInstance();
            mDateFormat = new SimpleDateFormat("MMMM dd, yyyy (EEE)");
            mDatePickerDialog = new DatePickerDialog(context,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            mCalendar.set(Calendar.YEAR, year);
                            mCalendar.set(Calendar.MONTH, monthOfYear);
                            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            mDateFormat.format(mCalendar.getTime());

                            // Moves the picked date to the locale's first day of its week, so the
                            // offset counts whole weeks from today.
                            mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar.getFirstDayOfWeek()); // locale's first day
                            Calendar currentTime = Calendar.getInstance();
                            currentTime.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

                            // The difference to today's midnight is rounded to whole days, then
                            // divided by 7 with truncation toward zero. Example, weeks starting
                            // Sunday and today a Wednesday: a Wednesday two weeks back becomes the
                            // Sunday 17 days back, and -17/7 = -2; any date in this week gives
                            // -3/7 = 0.
                            int diffWeeks = (int) (Math.round((double) (mCalendar.getTimeInMillis() - mTodayDate.getTime()) / ONE_DAY_MILLIS) / 7);

                            // Positive offsets fall back to today; offsets at or past the first
                            // page are held at 1 - count, and the calendar is moved that many days
                            // from today.
                            if (diffWeeks > 0) {
                                diffWeeks = 0;
                                mCalendar.setTime(mTodayDate);
                            } else if (diffWeeks <= -(mPagerAdapter.getCount())) {

                                diffWeeks = 1 - mPagerAdapter.getCount();
                                mCalendar.setTime(mTodayDate);
                                mCalendar.add(Calendar.DAY_OF_MONTH, diffWeeks);

                            }
                            // Position count - 1 + diffWeeks, e.g. 29,997 for -2. When the page
                            // changes, onPageSelected rewrites mCalendar and the label; the lines
                            // below then reformat the label from that calendar, joined by "~"
                            // without spaces.
                            mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1 + diffWeeks);

                            // Uses the locale's first day of the week, as above.
                            mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar.getFirstDayOfWeek());

                            Calendar mEndTimeOfTodayWeek = Calendar.getInstance();
                            mEndTimeOfTodayWeek.setTime(mCalendar.getTime());
                            // Six days after the first day is the last day of the same week.
                            mEndTimeOfTodayWeek.add(Calendar.DAY_OF_WEEK, 6);

                            mCalendarDateTextView.setText(mDateFormat.format(mCalendar.getTime()) + "~" + mDateFormat.format(mEndTimeOfTodayWeek.getTime()));
                        }
                    }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH));

            try {
                // The maximum of each time field gives 23:59:59.999 today, so today itself stays
                // selectable.
                mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMaximum(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, mCalendar.getMaximum(Calendar.MINUTE));
                mCalendar.set(Calendar.SECOND, mCalendar.getMaximum(Calendar.SECOND));
                mCalendar.set(Calendar.MILLISECOND, mCalendar.getMaximum(Calendar.MILLISECOND));
                mDatePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());

                // The minimum fields give midnight, which is stored as mTodayDate before mCalendar
                // moves.
                mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMinimum(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, mCalendar.getMinimum(Calendar.MINUTE));
                mCalendar.set(Calendar.SECOND, mCalendar.getMinimum(Calendar.SECOND));
                mCalendar.set(Calendar.MILLISECOND, mCalendar.getMinimum(Calendar.MILLISECOND));
                mTodayDate = mCalendar.getTime();
                // The earliest selectable date is count - 1 = 29,999 days before today.
                mCalendar.add(Calendar.DAY_OF_MONTH, 1 - mPagerAdapter.getCount());
                mDatePickerDialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis());

                // Back to today, so the first label shows the current week.
                mCalendar.setTime(mTodayDate);
                mCalendarDateTextView.setText(getCurrentWeekly(mCalendar));

            } catch (Exception e) {
                LogHelper.e(LOG_TAG, "[resetCalendar] ex: " + e.toString());
            }
        }
    }

    /**
     * Moves the passed calendar itself, since the local name aliases the argument, to its locale's
     * first day of the week. Returns that day and the day six days later, formatted with
     * mDateFormat and joined by " ~ ".
     */
    private String getCurrentWeekly(Calendar currentCalendar){
        Calendar mCalendar = currentCalendar;
        Calendar mEndTimeOfTodayWeek = Calendar.getInstance();
        mCalendar.set(Calendar.DAY_OF_WEEK, currentCalendar.getFirstDayOfWeek());

        mEndTimeOfTodayWeek.setTime(mCalendar.getTime());
        mEndTimeOfTodayWeek.add(Calendar.DAY_OF_WEEK, 6);
        String strCurrentWeekly = mDateFormat.format(mCalendar.getTime()) + " ~ " + mDateFormat.format(mEndTimeOfTodayWeek.getTime());
        return strCurrentWeekly;
    }

    /**
     * Fixed-size adapter: each page comes from setViewPagerFragment, and getCount is the page
     * total used in all the offset arithmetic above.
     */
    private class ChartPagerAdapter extends AbundantFragmentPagerAdapter {

        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected AbundantPagerFragment getNewPage() {
            AbundantPagerFragment frag = setViewPagerFragment();
            return frag;
        }

        @Override
        public int getCount() {
            return 30000;
        }
    }

    /**
     * Called by ChartPagerAdapter.getNewPage whenever the pager needs a page fragment.
     */
    protected abstract AbundantPagerFragment setViewPagerFragment();

}
