/*
 * Hosts a pager of month pages whose last page is the current month, with arrows that step one
 * month and a month/year picker that jumps straight to a month. onCreateView inflates the layout
 * and wires the arrows and the date label in initialView. setCalendarView then attaches the
 * adapter, moves to the last page and calls resetDatePickerCalendar, which creates mCalendar,
 * mTodayDate, the month format and the picker dialog. Pages come from the subclass through
 * setViewPagerFragment. The label follows the page: page p shows the month p + 1 - count away from
 * the current one, and the picker maps a chosen month back to a page the same way.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantFragmentPagerAdapter;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class MonthlyCalendarViewPagerBase extends AbundantPagerFragment {
    final String LOG_TAG = MonthlyCalendarViewPagerBase.class.getSimpleName();

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    TextView mTitleTextView;
    TextView mRealTimeDataTextView;
    TextView mTestCount;
    TextView mUnitTextView;
    TextView mAlertRangeTextView;
    TextView mBabyStateMsgTextView;
    TextView mCalendarDateTextView;

    ImageView mCalenderIconLeftImageView;
    ImageView mCalenderIconRightImageView;

    Calendar realTimeDateCalendar;
    Calendar todayCalendar;

    private ViewPager mViewPager = null;
    private AbundantFragmentPagerAdapter mPagerAdapter = null;
    /**
     * Working calendar shared by the page listener and the picker; it is reset from mTodayDate
     * before each page-based calculation.
     */
    private Calendar mCalendar = null;
    /**
     * Midnight at the start of today, set in resetDatePickerCalendar; every month offset counts
     * from it.
     */
    private Date mTodayDate = null;
    private DatePickerDialog mDatePickerDialog = null;
    private SimpleDateFormat mMonthFormat = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.record_view_pager_base, container, false);
        initialView(view);
        setCalendarView();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing a showing picker here keeps the dialog from outliving the fragment's view.
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Supplies a new page fragment each time the adapter asks for one.
     */
    protected abstract AbundantPagerFragment setViewPagerFragment();

    private void initialView(View fragmentView) {
        mCalendarDateTextView = (TextView) fragmentView.findViewById(R.id.textView_calendarDate);
        mCalenderIconRightImageView = (ImageView) fragmentView.findViewById(R.id.imageView_calendarIcon_Right);
        mCalenderIconLeftImageView =(ImageView) fragmentView.findViewById(R.id.imageView_calendarIcon_Left);

        mViewPager = (ViewPager) fragmentView.findViewById(R.id.recordChart_pager);
        mCalendarDateTextView.setTextSize(12);
        mCalendarDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the month/year picker that resetDatePickerCalendar builds.
                mDatePickerDialog.show();
            }
        });


        mCalenderIconLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left moves one month back and right one month forward; ViewPager clamps moves
                // past the first or last page.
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

    private void setCalendarView() {
        mPagerAdapter = new ChartPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Starts on the last page, the current month. The listener is added only afterwards, so
        // this first move does not reach onPageSelected, which needs the mCalendar that
        // resetDatePickerCalendar creates below.
        mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Recomputes the label from today: position 29999 gives offset 0, the current
                // month, and 29997 gives -2, two months back.
                mCalendar.setTime(mTodayDate);
                mCalendar.add(Calendar.MONTH, (position + 1 - mPagerAdapter.getCount()));
                mCalendarDateTextView.setText(mMonthFormat.format(mCalendar.getTime()));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        resetDatePickerCalendar();
    }

    private void resetDatePickerCalendar() {
        // DatePickerDialog for showing month/year.
        mCalendar = Calendar.getInstance();
        // Full month name and four-digit year in the default locale.
        mMonthFormat = new SimpleDateFormat("MMMM, yyyy");

        DatePickerDialog.OnDateSetListener DateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The chosen date is copied into mCalendar, and its distance in months from today
                // then picks the page.
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.setTime(mTodayDate);

                int todayYear = todayCalendar.get(Calendar.YEAR);
                int todayMonth = todayCalendar.get(Calendar.MONTH);
                int diffYear = mCalendar.get(Calendar.YEAR) - todayYear;
                // Whole years count as 12 months: with today in month 2 of year Y, choosing month
                // 11 of year Y-1 gives diffYear -1 and diffMonth 11 - 2 - 12 = -3, so the page is
                // 29999 - 3 = 29996.
                int diffMonth = mCalendar.get(Calendar.MONTH) - todayMonth + diffYear * 12;

                mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1 + diffMonth);
                // Setting the text here keeps the label right even when the chosen month is
                // already the current page, since onPageSelected does not fire then.
                mCalendarDateTextView.setText(mMonthFormat.format(mCalendar.getTime()));
            }
        };

        Context context = getActivity();

        if(context == null){

            LogHelper.e(LOG_TAG, " context is null");


        }else {

            // Uses the Holo light dialog theme with the picker starting at today's date; the
            // overrides below trim it to month and year.
            mDatePickerDialog = new DatePickerDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog), DateListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    // Keep only the month and year pickers, hide the day picker
                    LinearLayout mSpinners = (LinearLayout) findViewById(getContext().getResources().getIdentifier("android:id/pickers", null, null));
                    // The system pickers row is emptied and refilled with only the month and year
                    // spinners, each added only when found; if the row is absent the layout is
                    // left as it is.
                    if (mSpinners != null) {
                        NumberPicker mMonthSpinner = (NumberPicker) findViewById(getContext().getResources().getIdentifier("android:id/month", null, null));
                        NumberPicker mYearSpinner = (NumberPicker) findViewById(getContext().getResources().getIdentifier("android:id/year", null, null));

                        mSpinners.removeAllViews();

                        if (mMonthSpinner != null) {
                            mSpinners.addView(mMonthSpinner);
                        }

                        if (mYearSpinner != null) {
                            mSpinners.addView(mYearSpinner);
                        }
                    }

                    // The day spinner is also hidden by id, which covers the case where the
                    // pickers row was not found.
                    View dayPickerView = findViewById(getContext().getResources().getIdentifier("android:id/day", null, null));
                    if (dayPickerView != null) {
                        dayPickerView.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    super.onDateChanged(view, year, month, day);

                    // Clearing the title after super runs drops any title the dialog set for the
                    // changed date.
                    setTitle(null);
                }
            };

            try {
                // Setting every time field to its maximum gives the last millisecond of today,
                // used as the picker's upper limit so no later date can be chosen.
                mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMaximum(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, mCalendar.getMaximum(Calendar.MINUTE));
                mCalendar.set(Calendar.SECOND, mCalendar.getMaximum(Calendar.SECOND));
                mCalendar.set(Calendar.MILLISECOND, mCalendar.getMaximum(Calendar.MILLISECOND));

                mDatePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());
                // The fields are then set to their minimums, so mTodayDate becomes midnight at the
                // start of today.
                mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMinimum(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, mCalendar.getMinimum(Calendar.MINUTE));
                mCalendar.set(Calendar.SECOND, mCalendar.getMinimum(Calendar.SECOND));
                mCalendar.set(Calendar.MILLISECOND, mCalendar.getMinimum(Calendar.MILLISECOND));


                mTodayDate = mCalendar.getTime();
                mCalendar.add(Calendar.MONTH, (1 - mPagerAdapter.getCount()));
                mCalendar.setTime(mTodayDate);

                // The label starts at the current month.
                mCalendarDateTextView.setText(mMonthFormat.format(mCalendar.getTime()));
            } catch (Exception ex) {
                LogHelper.e(LOG_TAG, "[resetCalendar] ex: " + ex.toString());
            }

        }

    }

    private class ChartPagerAdapter extends AbundantFragmentPagerAdapter {

        public ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        protected AbundantPagerFragment getNewPage() {
            // Each new page comes from the subclass's factory method.
            AbundantPagerFragment frag = setViewPagerFragment();

            return frag;
        }

        @Override
        public int getCount() {
            // 30000 pages give 2500 years of months, reaching back from the current month on the
            // last page.
            return 30000;
        }
    }
}
