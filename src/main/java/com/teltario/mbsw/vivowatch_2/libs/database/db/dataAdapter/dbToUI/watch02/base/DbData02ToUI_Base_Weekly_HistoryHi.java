/*
 * Builds seven DbDataInfo_WeeklyHi entries for consecutive calendar days from one start time,
 * reading each day's value from DbData02ToUI_HistoryHi. Unlike the other weekly adapters here, it
 * computes no weekly total or average.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryHi;

import java.util.Calendar;

public class DbData02ToUI_Base_Weekly_HistoryHi {
    private static int ONE_DAY_MILIS = 86400000;
    private DbDataInfo_WeeklyHi[] m_TimeArray;
    public DbData02ToUI_Base_Weekly_HistoryHi() {

    }

    /**
     * The days come from startTime plus whole calendar days, so day i is startTime moved i days
     * on, not an entry from a timestamp array.
     */
    public DbData02ToUI_Base_Weekly_HistoryHi(Context context, String strDateKey, long startTime) {
        m_TimeArray = new DbDataInfo_WeeklyHi[7];
        for (int i=0; i<7; i++) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(startTime);
            // Calendar.add rolls over month and year ends, so a start on the 30th of a 31-day
            // month yields the 31st and then the 1st of the next month; the time of day of
            // startTime carries over to every day.
            cal.add(Calendar.DATE, i);
            long oneDayMillis = cal.getTimeInMillis();

            DbData02ToUI_HistoryHi hi = new DbData02ToUI_HistoryHi(context, strDateKey, oneDayMillis);
            // The +1 turns the zero-based Calendar.MONTH into a month from 1 to 12.
            m_TimeArray[i] = new DbDataInfo_WeeklyHi(hi.getHi(), cal.get(Calendar.MONTH) + 1,
                    cal.get(Calendar.DATE));
        }

        for (DbDataInfo_WeeklyHi d:m_TimeArray) {

        }
    }

    public DbDataInfo_WeeklyHi[] getArray() {
        return m_TimeArray;
    }
}
