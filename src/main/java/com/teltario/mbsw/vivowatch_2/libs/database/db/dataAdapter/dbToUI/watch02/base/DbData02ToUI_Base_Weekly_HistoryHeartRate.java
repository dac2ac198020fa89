/*
 * Builds seven DbDataInfo_WeeklyHeartRate entries, one per timestamp in timeAry, from a day-level
 * heart rate adapter. It also keeps a weekly average over only the days whose average is nonzero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryHeartRate;

import java.util.Calendar;

public class DbData02ToUI_Base_Weekly_HistoryHeartRate {
    private static int ONE_DAY_MILIS = 86400000;
    private DbDataInfo_WeeklyHeartRate[] m_TimeArray;
    private int mHeartRate = 0;

    public DbData02ToUI_Base_Weekly_HistoryHeartRate() {

    }

    public DbData02ToUI_Base_Weekly_HistoryHeartRate(Context context, String strDateKey, long[] timeAry) {
        m_TimeArray = new DbDataInfo_WeeklyHeartRate[7];
        int time = 0;
        for (int i=0; i<7; i++) {
            long oneDayMillis = timeAry[i];

            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(oneDayMillis);

            DbData02ToUI_HistoryHeartRate heartRate = new DbData02ToUI_HistoryHeartRate(context, strDateKey, oneDayMillis);
            // Each day's average is truncated to int before it is added, so 72.8, 0 and 65.3 sum
            // to 137 over 2 counted days, which gives 68.
            mHeartRate += (int) heartRate.getAvgHeartRate();
            if (heartRate.getAvgHeartRate()!=0) {
                time++;
            }
            // Calendar.MONTH is zero-based, so the +1 gives a month from 1 to 12.
            m_TimeArray[i] = new DbDataInfo_WeeklyHeartRate((int)heartRate.getAvgHeartRate(), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DATE));
        }
        // A week with no nonzero day leaves the average at 0.
        if (time!=0) {
            mHeartRate/=time;
        }
    }

    public int getHeartRateAvg() {
        return mHeartRate;
    }

    public DbDataInfo_WeeklyHeartRate[] getArray() {
        return m_TimeArray;
    }
}
