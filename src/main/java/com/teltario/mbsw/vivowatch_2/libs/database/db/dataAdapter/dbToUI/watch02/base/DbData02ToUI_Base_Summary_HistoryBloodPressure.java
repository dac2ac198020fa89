package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryBloodPressure;
import com.teltario.mbsw.vivowatch_2.matrix.record.param.RecordParameter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * This class is to handle blood pressure data over a number of days parsing from DB table,
 * and provide data for UI display
 *
 */
public class DbData02ToUI_Base_Summary_HistoryBloodPressure {
    /**
     * 86,400,000 fits in an int, but multiplying it by a day index overflows from day 25 on. That
     * is why it is widened to long in the loop.
     */
    private static int ONE_DAY_MILIS = 3600 * 24 * 1000;
    private DbDataInfo_WeeklyBloodPressure[] m_TimeArray;
    private int mSystolic = 0;
    private int mDiastolic = 0;
    private int mHeartRate = 0;
    private int mValidBpDataCount = 0;
    private int mHyperCount = 0;

    /**
     * Empty constructor, for subclasses
     */
    public DbData02ToUI_Base_Summary_HistoryBloodPressure() {
    }

    /**
     * Averages blood pressure over summaryDays consecutive days that end on the day of
     * a_oDateTime. summaryDays sets the array length, so it must not be negative.
     */
    public DbData02ToUI_Base_Summary_HistoryBloodPressure(Context cxt, String a_sDeviceId, long a_oDateTime, int summaryDays) {
        m_TimeArray = new DbDataInfo_WeeklyBloodPressure[summaryDays];
        Calendar startCal = getStartTimeCalendar(a_oDateTime, summaryDays);
        int systolicDays = 0;
        int diastolicDays = 0;
        int heartRateDays = 0;

        // Day i starts at the calendar start plus i calendar days.
        for (int i = 0; i < summaryDays; i++) {
            // Get the date of each day

            // This calendar supplies the day's start and the month and day labels for entry i.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(startCal.getTimeInMillis());
            cal.add(Calendar.DATE, i);
            long oTmpDateTime = cal.getTimeInMillis();

            // Create an instance of BloodPressure object for this day

            DbData02ToUI_HistoryBloodPressure oHistoryBloodPressure = new
                    DbData02ToUI_HistoryBloodPressure(cxt,
                    a_sDeviceId, oTmpDateTime);

            // Obtain average values of systolic / diastolic / heart rate, based on daily historical data

            mSystolic += (int) oHistoryBloodPressure.getAvgSystolic();
            mDiastolic += (int) oHistoryBloodPressure.getAvgDiastolic();
            mHeartRate += (int) oHistoryBloodPressure.getAvgHeartRate();

            // A day counts as a valid reading only if both systolic and diastolic averages are
            // non-zero. Only valid days are checked for abnormal values.
            if (oHistoryBloodPressure.getAvgSystolic() != 0 && oHistoryBloodPressure.getAvgDiastolic() != 0) {
                mValidBpDataCount++;
                if (RecordParameter
                        .isAbnormal(oHistoryBloodPressure.getAvgSystolic(), 1)
                        || RecordParameter.isAbnormal(
                        oHistoryBloodPressure.getAvgDiastolic(), 2)) {
                    mHyperCount++;
                }
            }

            // A zero average means no reading that day. Zero days add nothing to the sums and are
            // left out of the divisors below.
            if (oHistoryBloodPressure.getAvgSystolic() != 0) {
                systolicDays += 1;
            }

            if (oHistoryBloodPressure.getAvgDiastolic() != 0) {
                diastolicDays += 1;
            }

            if (oHistoryBloodPressure.getAvgHeartRate() != 0) {
                heartRateDays += 1;
            }

            // Construct each set of historical data

            m_TimeArray[i] = new DbDataInfo_WeeklyBloodPressure((int) oHistoryBloodPressure.getAvgSystolic(),
                    (int) oHistoryBloodPressure.getAvgDiastolic(),
                    (int) oHistoryBloodPressure.getAvgHeartRate(),
                    cal.get(Calendar.MONTH) + 1, // Calendar has month counted from 0~11, so need to adjust
                    cal.get(Calendar.DATE));
        }

        // Integer averages over days with data only. For example, 120, 0 and 130 give 250 / 2 =
        // 125. If no day has data, the value stays 0.
        if (systolicDays != 0) {
            mSystolic = mSystolic / systolicDays;
        }

        if (diastolicDays != 0) {
            mDiastolic = mDiastolic / diastolicDays;
        }

        if (heartRateDays != 0) {
            mHeartRate = mHeartRate / heartRateDays;
        }
    }

    /**
     * Retrieve the first date on which the user data will be visualized, i.e. the date
     * (days - 1) days before the given time
     *
     * @param time the last day of the period, in milliseconds
     * @param days number of days in the period
     * @return Calendar with the first date of record
     */
    private Calendar getStartTimeCalendar(long time, int days) {
        SimpleDateFormat formatTime =
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        // Move the calendar back to the first day of the period
        Calendar startCal = Calendar.getInstance();
        startCal.clear();
        startCal.setTimeInMillis(time);
        formatTime.format(startCal.getTimeInMillis());

        // Calendar is lenient by default, so a negative day of month rolls back into the previous
        // month. For example, day 3 minus 7 plus 1 gives the 28th or 29th of the month before.
        // Hour, minute and second are kept from time.
        startCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH),
                startCal.get(Calendar.DATE) - days + 1);
        formatTime.format(startCal.getTimeInMillis());

        return startCal;
    }

    /**
     * This method returns the average value of systolic pressure over the period of time defined by
     * the user
     *
     * @return the average value of systolic pressure over the period of time defined by
     * the user
     */
    public int getSystolicAvg() {
        return mSystolic;
    }

    /**
     * This method returns the average value of diastolic pressure over the period of time defined
     * by the user
     *
     * @return the average value of diastolic pressure over the period of time defined
     * by the user
     */
    public int getDiastolicAvg() {
        return mDiastolic;
    }

    /**
     * This method returns the average value of heart rate over the period of time defined by the
     * user
     *
     * @return the average value of heart rate over the period of time defined by the
     * user
     */
    public int getHeartRateAvg() {
        return mHeartRate;
    }

    /**
     * This method is to return a list of historical blood pressure data sets
     *
     * @return a list of historical blood pressure data sets
     */
    public DbDataInfo_WeeklyBloodPressure[] getArray() {
        return m_TimeArray;
    }

    /**
     * This method returns the number of days with abnormal blood pressure over the period of time
     * defined by the user
     *
     * @return the number of days with abnormal blood pressure over the period of time
     * defined by the user
     */
    public int getSummaryHyper() {
        return mHyperCount;
    }

    /**
     * This method returns the number of days with valid blood pressure data that were not
     * abnormal over the period of time defined by the user
     *
     * @return the number of days with valid, non-abnormal blood pressure data
     */
    public int getSummaryHypo() {
        // Valid days minus abnormal days. Days without data count in neither.
        return mValidBpDataCount - mHyperCount;
    }
}
