/*
 * Pages through years with a ViewPager of 30000 pages, where the last page is the current year and
 * each page to the left is one year earlier. Subclasses supply each page's fragment through
 * setViewPagerFragment. onCreateView first wires the arrows and the date label in initialView,
 * then setCalendarView attaches the adapter, selects the last page and calls
 * resetDatePickerCalendar. That call builds mCalendar, mYearFormat, mTodayDate and a year-only
 * date picker. onPageSelected and the picker's listener both convert between page index and year,
 * with mTodayDate as the anchor.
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

/**
 * A year-paging host fragment whose pages come from the subclass; the header label shows the year
 * of the selected page.
 */
public abstract class YearlyCalendarViewPagerBase extends AbundantPagerFragment
{
    final String LOG_TAG = YearlyCalendarViewPagerBase.class.getSimpleName();

    private static final long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    private ViewPager mViewPager = null;
    private AbundantFragmentPagerAdapter mPagerAdapter = null;
    private Calendar mCalendar = null;
    private Date mTodayDate = null;
    private DatePickerDialog mDatePickerDialog = null;
    private SimpleDateFormat mYearFormat = null;
    TextView mRealTimeDataTextView;
    TextView mAlertRangeTextView;
    TextView mUnitTextView;
    TextView mTitleTextView;
    TextView mTestCount;
    TextView mBabyStateMsgTextView;
    Calendar realTimeDateCalendar;
    Calendar todayCalendar;
    TextView mCalendarDateTextView;
    ImageView mCalenderIconRightImageView;
    ImageView mCalenderIconLeftImageView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.record_view_pager_base, container, false);
        initialView(view);
        setCalendarView();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Dismissing the dialog while it is showing keeps its window from outliving the fragment's
        // view.
        if (mDatePickerDialog != null && mDatePickerDialog.isShowing())
        {
            mDatePickerDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void initialView(View view)
    {
        mCalendarDateTextView = (TextView)view.findViewById(R.id.textView_calendarDate);
        mCalenderIconRightImageView = (ImageView)view.findViewById(R.id.imageView_calendarIcon_Right);
        mCalenderIconLeftImageView = (ImageView)view.findViewById(R.id.imageView_calendarIcon_Left);
        mViewPager = (ViewPager)view.findViewById(R.id.recordChart_pager);


        mCalendarDateTextView.setTextSize(12);
        mCalendarDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                mDatePickerDialog.show();
            }
        });

        mCalenderIconLeftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index, so the left arrow does nothing on page 0 and the
                // right arrow does nothing on the last page.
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

    private void setCalendarView()
    {
        mPagerAdapter = new ChartPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // The last index (29999) stands for the current year. The listener is added after this
        // call, and mCalendar and mTodayDate are only set later in resetDatePickerCalendar, so
        // this first selection must not reach onPageSelected.
        mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                mCalendar.setTime(mTodayDate);
                // Page offset from the last page gives the year offset: position 29997 gives 29997
                // + 1 - 30000 = -2, two years before this year.
                mCalendar.add(Calendar.YEAR, position + 1 - mPagerAdapter.getCount());
                mCalendarDateTextView.setText(mYearFormat.format(mCalendar.getTime()));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        resetDatePickerCalendar();
    }

    private void resetDatePickerCalendar()
    {
        mCalendar = Calendar.getInstance();
        mYearFormat = new SimpleDateFormat("yyyy");
        DatePickerDialog.OnDateSetListener DateListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.setTime(mTodayDate);
                int y = todayCalendar.get(Calendar.YEAR);

                // Years can't be later than this one because of the max date set below, so
                // diffYear is zero or negative. Picking a year two back gives page 29999 - 2 =
                // 29997.
                int diffYear = mCalendar.get(Calendar.YEAR) - y;

                mViewPager.setCurrentItem(mPagerAdapter.getCount() - 1
                        + diffYear);
                mCalendarDateTextView.setText(mYearFormat.format(mCalendar.getTime()));
            }
        };
        Context context = getActivity();
        if(context == null)
        {
            LogHelper.e(LOG_TAG, " context is null");
        }
        else
        {
            mDatePickerDialog = new DatePickerDialog(new ContextThemeWrapper(context,
                    android.R.style.Theme_Holo_Light_Dialog), DateListener, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH))
            {
                @Override
                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);

                    // If a platform id isn't found, findViewById gives null, and the null checks
                    // below leave the dialog unchanged.
                    int mSpinnersId = getContext().getResources().getIdentifier("android:id/pickers", null, null);

                    // Keep only the year spinner
                    LinearLayout mSpinners = (LinearLayout) findViewById(mSpinnersId);
                    if (mSpinners != null)
                    {
                        int mYearSpinnerId = getContext().getResources().getIdentifier("android:id/year", null, null);
                        NumberPicker mYearSpinner = (NumberPicker) findViewById(mYearSpinnerId);
                        // removeAllViews also detaches the year spinner, which is why it is added
                        // back afterward.
                        mSpinners.removeAllViews();
                        if (mYearSpinner != null)
                            mSpinners.addView(mYearSpinner);
                    }

                    // Hides the day spinner in layouts where the pickers container was not found.
                    int mDaySpinnerId = getContext().getResources().getIdentifier("android:id/day", null, null);
                    View dayPickerView = findViewById(mDaySpinnerId);
                    if (dayPickerView != null)
                    {
                        dayPickerView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onDateChanged(DatePicker view, int year, int month,
                                          int day)
                {
                    super.onDateChanged(view, year, month, day);


                    // clear the title
                    setTitle(null);
                }
            };
            try
            {
                // mCalendar is moved to the last millisecond of today, so the picker allows any
                // time today and nothing later.
                mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMaximum(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, mCalendar.getMaximum(Calendar.MINUTE));
                mCalendar.set(Calendar.SECOND, mCalendar.getMaximum(Calendar.SECOND));
                mCalendar.set(Calendar.MILLISECOND, mCalendar.getMaximum(Calendar.MILLISECOND));
                mDatePickerDialog.getDatePicker().setMaxDate(mCalendar.getTimeInMillis());
                // mCalendar goes back to today's midnight, which becomes mTodayDate, the anchor
                // for the page-to-year mapping.
                mCalendar.set(Calendar.HOUR_OF_DAY, mCalendar.getMinimum(Calendar.HOUR_OF_DAY));
                mCalendar.set(Calendar.MINUTE, mCalendar.getMinimum(Calendar.MINUTE));
                mCalendar.set(Calendar.SECOND, mCalendar.getMinimum(Calendar.SECOND));
                mCalendar.set(Calendar.MILLISECOND, mCalendar.getMinimum(Calendar.MILLISECOND));

                mTodayDate = mCalendar.getTime();
                mCalendar.add(Calendar.YEAR, 1 - mPagerAdapter.getCount());
                mCalendar.setTime(mTodayDate);
                // The label starts on the current year, matching the last page selected in
                // setCalendarView.
                mCalendarDateTextView.setText(mYearFormat.format(mCalendar.getTime()));
            }
            catch (Exception ex)
            {
                LogHelper.e(LOG_TAG, "[resetCalendar] ex: " + ex.toString());
            }

        }
    }

    protected abstract AbundantPagerFragment setViewPagerFragment();

    private class ChartPagerAdapter extends AbundantFragmentPagerAdapter
    {
        public ChartPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        protected AbundantPagerFragment getNewPage()
        {
            // Each new page gets a fresh fragment from the subclass.
            AbundantPagerFragment frag = setViewPagerFragment();
            return frag;
        }

        @Override
        public int getCount()
        {
            // Because page count - 1 is the current year, this count sets how many past years can
            // be reached.
            return 30000;   // just set a huge number as page count of view pager
        }
    }
}
