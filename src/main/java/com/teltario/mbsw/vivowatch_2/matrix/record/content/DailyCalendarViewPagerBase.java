/*
 * Hosts a swipeable run of daily pages, one per calendar day, ending with today on the last page
 * of a fixed-count pager. The pager, the left and right arrows and a date picker dialog all move
 * the same current item. A page-change listener turns that item index into a date for the header,
 * reading mTodayDate and the shared mCalendar. onCreateView builds the views, sets the adapter and
 * jumps to the last page, then builds the date picker, which is where mTodayDate is set to
 * midnight today and the picker's allowed range is fixed. Subclasses supply the fragment for each
 * page.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardActivity;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantFragmentPagerAdapter;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class DailyCalendarViewPagerBase extends AbundantPagerFragment {
    final String LOG_TAG = DailyCalendarViewPagerBase.class.getSimpleName();
    private ViewPager mViewPager = null;
    private PagerAdapter mPagerAdapter = null;
    /**
     * Scratch calendar shared by the page listener, the date picker callback and
     * resetDatePickerCalendar; each of them sets its date before reading it.
     */
    private Calendar mCalendar = null;
    /**
     * Midnight of today, set in resetDatePickerCalendar; page count-1 maps to this date and every
     * other page counts back from it.
     */
    private Date mTodayDate = null;
    private DatePickerDialog mDatePickerDialog = null;
    private SimpleDateFormat mDateFormat = null;

    /**
     * 86,400,000 ms, which fits in an int; used only to turn a millisecond difference into a
     * number of days.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    // Define view
    TextView mTitleTextView;
    TextView mTestCount;
    TextView mRealTimeDataTextView;
    TextView mCalendarDateTextView;
    ImageView mCalenderIconRightImageView;
    ImageView mCalenderIconLeftImageView;
    TextView mAlertRangeTextView;
    TextView mUnitTextView;
    TextView mBabyStateMsgTextView;
    // define condition

    Calendar todayCalendar;
    Calendar realTimeDateCalendar;

    public DailyCalendarViewPagerBase() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.record_view_pager_base, container, false);

        initialView(rootView);
        setCalendarView();

        // After setCalendarView the pager sits on the last page, so the index saved in
        // DashboardActivity is restored only when it is non-negative and before today's page.
        if (DashboardActivity.sCurrentPagerIndex >= 0 && DashboardActivity.sCurrentPagerIndex < mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(DashboardActivity.sCurrentPagerIndex);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A showing picker is dismissed so it does not stay on screen after this fragment's view
        // is gone.
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing()) {
            mDatePickerDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void initialView(View fragmentView) {
        mCalendarDateTextView = (TextView) fragmentView.findViewById(R.id.textView_calendarDate);
        mCalenderIconRightImageView = (ImageView) fragmentView.findViewById(R.id.imageView_calendarIcon_Right);
        mCalenderIconLeftImageView = (ImageView) fragmentView.findViewById(R.id.imageView_calendarIcon_Left);
        mViewPager = (ViewPager) fragmentView.findViewById(R.id.recordChart_pager);


        mCalendarDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker built in resetDatePickerCalendar; the chosen date moves the
                // pager in onDateSet.
                mDatePickerDialog.show();
            }
        });
        mCalenderIconLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows step one day back or forward; ViewPager clamps out-of-range indices,
                // so the left arrow on the first page and the right arrow on today change nothing.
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
        mPagerAdapter.getCount();
        android.util.Log.d(LOG_TAG, "[setCalendarView] mPagerAdapter.getCount()=" + mPagerAdapter.getCount());
        // Start on the last page, which stands for today.
        mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        // The listener is added after the initial jump, so that jump does not call it; mTodayDate
        // is only set later, in resetDatePickerCalendar.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DashboardActivity.sCurrentPagerIndex = position;
                mCalendar.setTime(mTodayDate);
                // Maps page index to day offset: with 30000 pages, position 29999 gives 0 (today)
                // and position 29990 gives -9, nine days back.
                mCalendar.add(Calendar.DATE, position + 1 - mPagerAdapter.getCount());
                boolean bIsToday = (mPagerAdapter.getCount() - 1 == position);
                if (bIsToday) {
                    mCalendarDateTextView.setText(getString(R.string.date_today));
                } else {
                    mCalendarDateTextView.setText(mDateFormat.format(mCalendar.getTime()));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        resetDatePickerCalendar();
    }

    /**
     * Builds the date picker limited to the pager's range and sets mTodayDate; returns early,
     * building nothing, if the fragment has no activity.
     */
    private void resetDatePickerCalendar() {
        Context context = getActivity();
        if (context == null) {
            LogHelper.e(LOG_TAG, " context is null");
            return;
        }
        mCalendar = Calendar.getInstance();

        mDateFormat = new SimpleDateFormat("MMMM dd, yyyy (EEE)");
        // The dialog opens on today's year, month and day, read from mCalendar before its time
        // fields are changed below.
        mDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // mCalendar holds midnight of the picked day and mTodayDate holds midnight today,
                // so the difference is a whole number of days unless the span crosses a clock
                // change. The division is rounded to the nearest day.
                long diffTime = mCalendar.getTimeInMillis() - mTodayDate.getTime();
                mPagerAdapter.getCount();
                int i = -mPagerAdapter.getCount();
                // diffDays is 0 for today and negative for past days; a day picked three days back
                // gives round(-3 * 86,400,000 / 86,400,000) = -3 and moves the pager to page
                // 29996.
                int diffDays = (int) Math.round((double) diffTime / ONE_DAY_MILLIS);
                // Out-of-range picks are clamped: a future day goes to today, and a day count or
                // more days back goes to the first page, 29999 days before today, with mCalendar
                // reset to match so the header shows the clamped date.
                if (diffDays > 0) {
                    diffDays = 0;
                    mCalendar.setTime(mTodayDate);
                } else if (diffDays <= -mPagerAdapter.getCount()) {
                    diffDays = 1 - mPagerAdapter.getCount();
                    mCalendar.setTime(mTodayDate);
                    mCalendar.add(Calendar.DATE, diffDays);
                }

                String strToday = mDateFormat.format(mTodayDate.getTime());
                String strCalendar = mDateFormat.format(mCalendar.getTime());

                // Today is page count-1, so adding the zero or negative day offset gives the
                // target page.
                mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1 + diffDays);
                if (diffDays == 0) {
                    mCalendarDateTextView.setText(getString(R.string.date_today));
                } else {
                    mCalendarDateTextView.setText(mDateFormat.format(mCalendar.getTime()));
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));

        try {
            // Max date: today at the calendar's highest hour, minute, second and millisecond.
            mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMaximum(Calendar.HOUR_OF_DAY));
            mCalendar.set(Calendar.MINUTE, mCalendar.getMaximum(Calendar.MINUTE));
            mCalendar.set(Calendar.SECOND, mCalendar.getMaximum(Calendar.SECOND));
            mCalendar.set(Calendar.MILLISECOND, mCalendar.getMaximum(Calendar.MILLISECOND));
            // 設定最大日期可選取至今天則到23:59:59.999
            mDatePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());

            mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMinimum(Calendar.HOUR_OF_DAY));
            mCalendar.set(Calendar.MINUTE, mCalendar.getMinimum(Calendar.MINUTE));
            mCalendar.set(Calendar.SECOND, mCalendar.getMinimum(Calendar.SECOND));
            mCalendar.set(Calendar.MILLISECOND, mCalendar.getMinimum(Calendar.MILLISECOND));
            mTodayDate = mCalendar.getTime();
            // Min date: midnight today moved back count-1 days, which is the date of page 0, so
            // the picker and the pager cover the same 30000 days.
            mCalendar.add(Calendar.DATE, 1 - mPagerAdapter.getCount());
            mDatePickerDialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis());

            // 重設mCalendar為當天00:00:00.000
            mCalendar.setTime(mTodayDate);
        } catch (Exception ex) {
            // If an exception is thrown here, the picker may be left without one or both limits,
            // and mTodayDate keeps its earlier value if the exception came before it was assigned.
            LogHelper.e(LOG_TAG, "[resetCalendar] ex: " + ex.toString());
        }
    }

    /**
     * Adapter over a fixed 30000 pages whose last page is today; each page fragment comes from the
     * subclass's setViewPagerFragment.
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
            // The page count fixes how many days can be reached: today and the 29999 days before
            // it.
            return 30000;
        }
    }

    /**
     * Subclasses return a new page fragment each time the adapter asks for one.
     */
    protected abstract AbundantPagerFragment setViewPagerFragment();

}
