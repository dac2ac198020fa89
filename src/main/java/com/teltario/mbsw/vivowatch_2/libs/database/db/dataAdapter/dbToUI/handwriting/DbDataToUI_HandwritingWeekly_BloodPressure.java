/*
 * Builds a week of daily systolic, diastolic and pulse values and their averages. Each of seven
 * calendar days from mStartDate is handed to DbDataToUI_Handwriting_BloodPressure, which reports
 * that day's three averages. Each array entry stores the three values cut to int, plus the month
 * and day. Each weekly average divides the sum of those int values by the number of days on which
 * that measure was nonzero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;

import java.util.Calendar;

public class DbDataToUI_HandwritingWeekly_BloodPressure {

    private static int ONE_DAY_MILIS = (60 * 60 * 24 * 1000);

    private int mSystolic = 0;
    private int mDiastolic = 0;
    /**
     * Like mSystolic and mDiastolic, this holds a sum of truncated daily values until the
     * constructor's last step turns it into an integer mean.
     */
    private int mHeartRate = 0;

    private DbDataInfo_WeeklyBloodPressure[] m_TimeArray = null;


    public DbDataToUI_HandwritingWeekly_BloodPressure() {

    }

    public DbDataToUI_HandwritingWeekly_BloodPressure(Context mContext, long mStartDate) {

        m_TimeArray = new DbDataInfo_WeeklyBloodPressure[7];
        int nCountSystolic = 0;
        int nCountDiastolic = 0;
        int nCountHeartRate = 0;
        for (int ii = 0; ii < 7; ii++) {

            // Day starts are calendar-day steps from mStartDate, so the label taken from cal is
            // the date that instant falls on.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(mStartDate);
            cal.add(Calendar.DATE, ii);
            long begin = cal.getTimeInMillis();

            DbDataToUI_Handwriting_BloodPressure mOneDayBloodPressure = new DbDataToUI_Handwriting_BloodPressure(mContext, begin, false);

            // Each measure is summed and counted on its own. A day with only a pulse value adds to
            // the heart-rate mean without lowering the systolic or diastolic means.
            mSystolic += (int) mOneDayBloodPressure.getOneDaySystolicValueAvg();
            mDiastolic += (int) mOneDayBloodPressure.getOneDayDiastolicValueAvg();
            mHeartRate += (int) mOneDayBloodPressure.getOneDayPulseValueAvg();

            if (mOneDayBloodPressure.getOneDaySystolicValueAvg() != 0)
                nCountSystolic++;
            if (mOneDayBloodPressure.getOneDayDiastolicValueAvg() != 0)
                nCountDiastolic++;
            if (mOneDayBloodPressure.getOneDayPulseValueAvg() != 0)
                nCountHeartRate++;

            // The month is Calendar.MONTH plus one, since that field counts from 0.
            m_TimeArray[ii] = new DbDataInfo_WeeklyBloodPressure(
                    (int) mOneDayBloodPressure.getOneDaySystolicValueAvg(),
                    (int) mOneDayBloodPressure.getOneDayDiastolicValueAvg(),
                    (int) mOneDayBloodPressure.getOneDayPulseValueAvg(),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DATE)
            );
        }

        // Integer mean over days with a nonzero value, e.g. systolic 121 + 118 = 239 over 2 days
        // gives 119. If a count is 0, every day added 0, so that average stays 0.
        if (nCountSystolic != 0) mSystolic /= nCountSystolic;
        if (nCountDiastolic != 0) mDiastolic /= nCountDiastolic;
        if (nCountHeartRate != 0) mHeartRate /= nCountHeartRate;

    }

    public int getSystolicAvg() {
        return mSystolic;
    }

    public int getDiastolicAvg() {
        return mDiastolic;
    }

    public int getHeartRateAvg() {
        return mHeartRate;
    }

    public DbDataInfo_WeeklyBloodPressure[] getArray() {
        return m_TimeArray;
    }
}
