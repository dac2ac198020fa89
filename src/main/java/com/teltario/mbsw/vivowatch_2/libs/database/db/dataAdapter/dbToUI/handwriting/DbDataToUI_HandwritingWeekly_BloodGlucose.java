/*
 * Builds a week of daily blood-glucose values and their average. It hands each of seven calendar
 * days to DbDataToUI_Handwriting_BloodGlucose and reads that day's average. Each array entry holds
 * that value with its month and day, and the week's average counts only days whose value is
 * nonzero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodGlucose;

import java.util.Calendar;

public class DbDataToUI_HandwritingWeekly_BloodGlucose {

    private static int ONE_DAY_MILIS = (60 * 60 * 24 * 1000);

    private int mBloodGlucose = 0;
    private DbDataInfo_WeeklyBloodGlucose[] m_TimeArray = null;

    public DbDataToUI_HandwritingWeekly_BloodGlucose() {

    }

    public DbDataToUI_HandwritingWeekly_BloodGlucose(Context mContext, long mStartDate) {

        m_TimeArray = new DbDataInfo_WeeklyBloodGlucose[7];

        int nCount = 0;
        for (int ii = 0; ii < 7; ii++) {

            // Days are calendar-day steps from mStartDate.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(mStartDate);
            cal.add(Calendar.DATE, ii);
            long begin = cal.getTimeInMillis();

            DbDataToUI_Handwriting_BloodGlucose mOneDayBloodGlucose = new DbDataToUI_Handwriting_BloodGlucose(mContext, begin, false);

            // Each day's average is cut to an int before summing, e.g. 98.7 adds 98.
            mBloodGlucose += (int) mOneDayBloodGlucose.getOneDayAvgBloodGlucose();
            if (mOneDayBloodGlucose.getOneDayAvgBloodGlucose() != 0)
                nCount++;

            m_TimeArray[ii] = new DbDataInfo_WeeklyBloodGlucose(
                    (int) mOneDayBloodGlucose.getOneDayAvgBloodGlucose(),
                    cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DATE)
            );
        }

        // Integer division truncates again: 98 + 101 + 96 = 295 over 3 days gives 98. With no
        // nonzero day the result stays 0.
        if (nCount != 0) mBloodGlucose /= nCount;
    }

    public int getBloodGlucoseAvg() {
        return mBloodGlucose;
    }

    public DbDataInfo_WeeklyBloodGlucose[] getArray() {
        return m_TimeArray;
    }
}
