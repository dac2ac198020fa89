package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryBloodPressure;

import java.util.Calendar;

/**
 * This class is to handle weekly blood pressure data parsing from DB table, and provide
 * data for UI display
 *
 */
public class DbData02ToUI_Base_Weekly_HistoryBloodPressure {
    private static int ONE_DAY_MILIS = 3600 * 24 * 1000;
    private DbDataInfo_WeeklyBloodPressure[] m_TimeArray;
    private int mSystolic = 0;
    private int mDiastolic = 0;
    private int mHeartRate = 0;

    /**
     * Empty constructor, for subclasses
     */
    public DbData02ToUI_Base_Weekly_HistoryBloodPressure() {
    }

    /**
     * Creates an instance of DbData02ToUI_Base_Weekly_HistoryBloodPressure
     *
     * @param cxt   Context for querying to the DB
     * @param a_sDeviceId  Device ID
     * @param a_oDateTime Query times for DB fetching, one per day
     */
    public DbData02ToUI_Base_Weekly_HistoryBloodPressure(Context cxt, String a_sDeviceId, long[] a_oDateTime) {
        // Always 7 entries, one per element of a_oDateTime, which must hold at least 7 times.
        m_TimeArray = new DbDataInfo_WeeklyBloodPressure[7];
        int systolicDays = 0;
        int diastolicDays = 0;
        int heartRateDays = 0;

        // Each day uses its own query time from a_oDateTime[i], not a fixed 24 h step.
        for (int i = 0; i < 7; i++) {
            // Get the date of each day

            long oTmpDateTime = a_oDateTime[i];
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(oTmpDateTime);

            // Create an instance of BloodPressure object for this day

            DbData02ToUI_HistoryBloodPressure oHistoryBloodPressure = new
                    DbData02ToUI_HistoryBloodPressure(cxt,
                    a_sDeviceId, oTmpDateTime);

            // Obtain average values of systolic / diastolic / heart rate, based on daily historical data

            mSystolic += (int) oHistoryBloodPressure.getAvgSystolic();
            mDiastolic += (int) oHistoryBloodPressure.getAvgDiastolic();
            mHeartRate += (int) oHistoryBloodPressure.getAvgHeartRate();

            // A zero daily average is treated as no reading, so that day is excluded from the
            // matching divisor.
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

        // Integer averages over days with data only. For example, 120, 0 and 130 give 125. If no
        // day has data, the value stays 0.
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
     * This method is to return the average value of systolic pressure over the period of time defined
     * by the user
     *
     * @return the average value of systolic pressure over the period of time defined
     * by the user
     */
    public int getSystolicAvg() {
        return mSystolic;
    }

    /**
     * This method is to return the average value of diastolic pressure over the period of time defined
     * by the user
     *
     * @return the average value of diastolic pressure over the period of time defined
     * by the user
     */
    public int getDiastolicAvg() {
        return mDiastolic;
    }

    /**
     * This method is to return the average value of HeartRate over the period of time defined by
     * the user
     *
     * @return the average value of HeartRate over the period of time defined by the user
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
}
