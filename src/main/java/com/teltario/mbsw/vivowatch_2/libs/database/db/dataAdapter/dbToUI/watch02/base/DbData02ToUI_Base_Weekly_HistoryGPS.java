package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyGPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.DbData02ToUI_HistoryGPS;

import java.util.Calendar;

/**
 * This class is to handle weekly GPS data parsing from DB table, and provide
 * data for UI display
 *
 */
public class DbData02ToUI_Base_Weekly_HistoryGPS {
    private static int ONE_DAY_MILIS = 3600 * 24 * 1000;
    private DbDataInfo_WeeklyGPS[] m_TimeArray;

    /**
     * Empty constructor, for subclasses
     */
    public DbData02ToUI_Base_Weekly_HistoryGPS() {
    }

    /**
     * Creates an instance of DbData02ToUI_Base_Weekly_HistoryGPS
     *
     * @param cxt   Context for querying to the DB
     * @param a_sDeviceId  Device ID
     * @param a_oDateTime Query time of the first day for DB fetching
     */
    public DbData02ToUI_Base_Weekly_HistoryGPS(Context cxt, String a_sDeviceId, long a_oDateTime) {
        // Seven days are taken from one start time in calendar-day steps.
        m_TimeArray = new DbDataInfo_WeeklyGPS[7];
        for (int i = 0; i < 7; i++) {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(a_oDateTime);
            cal.add(Calendar.DATE, i);
            long oTmpDateTime = cal.getTimeInMillis();
            DbData02ToUI_HistoryGPS oHistoryGPS = new DbData02ToUI_HistoryGPS(cxt,
                    a_sDeviceId, oTmpDateTime);

            m_TimeArray[i] = new DbDataInfo_WeeklyGPS(oHistoryGPS.getDiaryTotalDistance(), //obtain distance, based on daily historical GPS data
                    cal.get(Calendar.MONTH) + 1, // Calendar has month counted from 0~11, so need to adjust
                    cal.get(Calendar.DATE));
        }
    }

    /**
     * This method is to return a list of historical GPS data sets
     *
     * @return a list of historical GPS data sets
     */
    public DbDataInfo_WeeklyGPS[] getArray() {
        return m_TimeArray;
    }
}
