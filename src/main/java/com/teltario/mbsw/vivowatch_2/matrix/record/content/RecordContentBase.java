/*
 * Base fragment for record pages. It works out the day, week, month and year a page shows from its
 * pager position, then has the subclass build the page. onCreateView inflates the subclass layout
 * and captures the activity as mContext. It then computes the four midnight calendars and their
 * title strings, and only after that calls the four subclass hooks in a fixed order: default view,
 * status view, chart, detail. The later helpers read those calendars, so they are valid only after
 * onCreateView has run. getTimeStrings builds the axis labels for week and month charts, and the
 * hourly keys use the page's date.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.content;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.support.AbundantPagerFragment;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class RecordContentBase  extends AbundantPagerFragment {
    private static final String LOG_TAG = RecordContentBase.class.getSimpleName();
    protected Context mContext;
    protected View mRootView = null;

    protected SimpleDateFormat mDetailTitleFormat;
    protected SimpleDateFormat mDetailTitleFormatMonthly;
    protected SimpleDateFormat mDetailTitleFormatYearly;
    /**
     * Each calendar holds local midnight with zero milliseconds and is computed once in
     * onCreateView, counting back from the last pager page.
     */
    protected Calendar midnightCurrentDayCalendar;
    protected Calendar midnightCurrentFirstDayOfWeekCalendar;
    protected Calendar midnightCurrentFirstDayOfMonthCalendar;
    protected Calendar midnightCurrentFirstDayOfYearCalendar;
    /**
     * These titles are set as side effects of the week, month and year calculations, so they exist
     * once onCreateView has run.
     */
    protected String strCurrentWeek;
    protected String strCurrentMonth;
    protected String strCurrentYear;
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * The page's date in yyyy/MM/dd form; set in onCreateView and used as the prefix of
     * getKeyByHour keys.
     */
    private String mstrKeyDate = "";

    public abstract View setLayoutFile(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState);

    public abstract void setDefaultView(View rootView);

    public abstract void setStatusView(View rootView);

    public abstract void serChartView(View rootView);

    public abstract void setDetailView(View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated before any field is set, so setLayoutFile cannot use mContext or
        // the calendars.
        mRootView = setLayoutFile(inflater, container, savedInstanceState);

        mContext = getActivity();

        mDetailTitleFormat = new SimpleDateFormat("MM/dd");
        mDetailTitleFormatMonthly = new SimpleDateFormat("MMMM, yyyy");
        mDetailTitleFormatYearly = new SimpleDateFormat("yyyy");
        midnightCurrentDayCalendar = getMidnightCurrentDayCalendar();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        dateFormat.format(midnightCurrentDayCalendar.getTimeInMillis());
        mstrKeyDate = new SimpleDateFormat("yyyy/MM/dd").format(midnightCurrentDayCalendar.getTime());
        // The week and month calculations format their titles with the formats created above, so
        // those formats must exist first.
        midnightCurrentFirstDayOfWeekCalendar = getMidnightCurrentFirstDayOfWeekCalendar();
        midnightCurrentFirstDayOfMonthCalendar = getMidnightCurrentFirstDayOfMonthCalendar();
        midnightCurrentFirstDayOfYearCalendar = getMidnightCurrentFirstDayOfYearCalendar();
        // The hooks run after every calendar and title string exists, so subclasses can use
        // strCurrentMonth and the calendars while building views.
        initialDefaultView(mRootView);
        initialStatusView(mRootView);
        initialChartView(mRootView);
        initialDetailView(mRootView);


        return mRootView;
    }

    private void initialDefaultView(View rootView) {
        setDefaultView(rootView);
    }

    private void initialStatusView(View rootView) {
        setStatusView(rootView);
    }

    private void initialChartView(View rootView) {
        serChartView(rootView);
    }

    private void initialDetailView(View rootView) {
        setDetailView(rootView);
    }

    public String getKeyByHour(int hour) {
        // For hour 9 this gives the key date followed by " 09:00".
        return String.format("%s %02d:00", mstrKeyDate, hour);
    }


    public String getKeyByHour(int hour, int min) {
        return String.format("%s %02d:%02d", mstrKeyDate, hour, min);
    }

    protected boolean isAbnormal(double value, int type, String... param) {
        return RecordParameter.isAbnormal(value, type, param);
    }

    /**
     * The last page (position pageCount - 1) is today, and each earlier page goes back one day.
     * With 10 pages, position 7 is two days ago.
     */
    protected Calendar getMidnightCurrentDayCalendar() {
        Calendar mCalendar = Calendar.getInstance();
        int diffDay = getPageCount() - 1 - getPosition();
        mCalendar.add(Calendar.DAY_OF_MONTH, -diffDay);
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // clear() followed by set() gives 00:00:00.000; set alone would keep the current
        // milliseconds.
        mCalendar.clear();
        mCalendar.set(year, month, day, 0, 0, 0);
        return mCalendar;
    }

    private Calendar getMidnightCurrentFirstDayOfWeekCalendar() {
        Calendar mDateFrom = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        Calendar mEndTimeOfThisWeek = Calendar.getInstance();
        int diffDay = (getPageCount() - 1 - getPosition()) * 7;
        mCalendar.add(Calendar.DAY_OF_MONTH, -diffDay);
        // Moves to the first weekday of the same week as the calendar's locale defines it, for
        // example Sunday or Monday.
        mCalendar.set(Calendar.DAY_OF_WEEK, mCalendar.getFirstDayOfWeek());
        mEndTimeOfThisWeek.setTime(mCalendar.getTime());
        // The week's end, six days later, is used only for the "MM/dd ~ MM/dd" title.
        mEndTimeOfThisWeek.add(Calendar.DAY_OF_WEEK, 6);

        strCurrentWeek = mDetailTitleFormat.format(mCalendar.getTime()) + " ~ " + mDetailTitleFormat.format(mEndTimeOfThisWeek.getTime());

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.clear();
        mCalendar.set(year, month, day, 0, 0, 0);
        return mCalendar;
    }

    private Calendar getMidnightCurrentFirstDayOfMonthCalendar() {
        Calendar mDateFrom = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        Calendar mEndTimeOfThisMonth = Calendar.getInstance();
        // Counts back whole months from now. The day is then forced to 1, so a day such as the
        // 31st that add() clamped into a shorter month has no effect.
        int diffPage = getPageCount() - 1 - getPosition();
        mCalendar.add(Calendar.MONTH, -diffPage);
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH)); // Actual Minim
        mEndTimeOfThisMonth.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.clear();
        mCalendar.set(year, month, day, 0, 0, 0);

        // The title is the full month name, a comma, then the four-digit year.
        strCurrentMonth = mDetailTitleFormatMonthly.format(mCalendar.getTime());
        return mCalendar;
    }

    private Calendar getMidnightCurrentFirstDayOfYearCalendar() {
        Calendar mDateFrom = Calendar.getInstance();
        Calendar mCalendar = Calendar.getInstance();
        Calendar mEndTimeOfThisMonth = Calendar.getInstance();
        int diffPage = getPageCount() - 1 - getPosition();
        mCalendar.add(Calendar.YEAR, -diffPage);
        // The smallest day of month is 1, so this sets day-of-year 1: January 1 of the shifted
        // year.
        mCalendar.set(Calendar.DAY_OF_YEAR, mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH)); // Actual Minim
        mEndTimeOfThisMonth.set(Calendar.DAY_OF_YEAR, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        mCalendar.clear();
        mCalendar.set(year, month, day, 0, 0, 0);

        strCurrentYear = mDetailTitleFormatYearly.format(mCalendar.getTime());
        return mCalendar;
    }

    protected String[] getMonthTimeStrings() {
        // Days in the page's month, 28 to 31.
        int dayCount = midnightCurrentFirstDayOfMonthCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dayGap = 7;
        // Only 29-day months label every fifth day; months of 28, 30 and 31 days label every
        // seventh.
        if(29 == dayCount)
            dayGap = 5;
        return getTimeStrings(midnightCurrentFirstDayOfMonthCalendar.getTimeInMillis(), dayCount, dayGap);
    }

    protected String[] getWeekTimeStrings() {
        int dayCount = 7;
        int dayGap = 1;
        return getTimeStrings(midnightCurrentFirstDayOfWeekCalendar.getTimeInMillis(), dayCount, dayGap);
    }

    /**
     * Local midnights of the seven days of this page's week, the form the weekly queries take.
     */
    protected long[] getWeekDayTimes() {
        long[] times = new long[7];
        // Cloned so that stepping forward does not move the shared week calendar. Adding one day
        // at a time keeps each entry at local midnight.
        Calendar tmpCal = (Calendar) midnightCurrentFirstDayOfWeekCalendar.clone();
        for (int i = 0; i < times.length; i++) {
            times[i] = tmpCal.getTimeInMillis();
            tmpCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return times;
    }

    protected String[] getTimeStrings(long firstDayTimeInMillis, int dayCount, int dayGap) {
        String []timeStringArray = null;

        try {
            if(dayGap < 0) {
                // Only negative gaps are reset. A gap of 0 makes i % dayGap throw, and the catch
                // then returns null.
                dayGap = 1;
            }

            Calendar tmpCal = Calendar.getInstance();

            tmpCal.setTimeInMillis(firstDayTimeInMillis);

            // Two extra blank entries pad the start and end, so index i, from 1 to dayCount, is
            // the day i - 1 days after the first day.
            timeStringArray = new String[dayCount + 2];

            timeStringArray[0] = "";
            timeStringArray[dayCount+1] = "";

            int tmpLastMonth = -1;
            for(int i = 1; i <= dayCount; i++) {
                // Labels the first day, the last day and every multiple of dayGap. A 30-day month
                // with gap 7 labels entries 1, 7, 14, 21, 28 and 30 and leaves the rest blank.
                if ( (i % dayGap == 0) || ( 1 == i ) || ( dayCount == i ) ) {
                    int tmpMonth = tmpCal.get(Calendar.MONTH) + 1;
                    int tmpDay = tmpCal.get(Calendar.DAY_OF_MONTH);
                    // The first label, and the first one after a month change, is written as
                    // month/day, and later labels in the same month as the day alone. A month
                    // starting on the 1st reads M/1, 7, 14, 21, 28, 30.
                    if ( tmpMonth == tmpLastMonth ) {
                        timeStringArray[i] = String.format("%d", tmpDay);
                    }
                    else {
                        tmpLastMonth = tmpMonth;
                        timeStringArray[i] = String.format("%d/%d", tmpMonth, tmpDay);
                    }
                }
                else {
                    timeStringArray[i] = "";
                }

                tmpCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        catch(Exception ex) {
            timeStringArray = null;
            LogHelper.e(LOG_TAG, "[getTimeStrings] ex: " + ex.toString());
        }

        return timeStringArray;
    }

}
