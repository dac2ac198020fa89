/*
 * Builds seven per-day entries starting at the query time, one calendar day apart. Each entry
 * pairs that day's value from DbData01ToUI_Hi with its month and day of month, and getArray
 * returns them.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyHi;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.DbData01ToUI_Hi;

import java.util.Calendar;

public class DbData01ToUI_Base_Weekly_Hi {
    private static int ONE_DAY_MILIS = 24*60*60*1000;

    private DbDataInfo_WeeklyHi[]                 m_TimeArray;

    public DbData01ToUI_Base_Weekly_Hi(){

    }

    public DbData01ToUI_Base_Weekly_Hi(Context context, long query_time){
        long    indexDate;
        Calendar currentDate;

        int ii;
        m_TimeArray = new DbDataInfo_WeeklyHi[7];
        for(ii = 0; ii < 7; ii++){
            // Calendar-day steps. Calendar.MONTH is zero-based, hence +1, and the default time zone
            // decides the date shown.
            currentDate = java.util.Calendar.getInstance();
            currentDate.setTimeInMillis(query_time);
            currentDate.add(Calendar.DATE, ii);
            indexDate = currentDate.getTimeInMillis();

            // Clearing and re-setting the same instant makes the month and date read below come
            // from indexDate in the default time zone.
            currentDate.clear();
            currentDate.setTimeInMillis(indexDate);
            // Each day is loaded with the upload filter off, so uploaded records are included.
            DbData01ToUI_Hi hi = new DbData01ToUI_Hi(context, indexDate, false);
            m_TimeArray[ii] = new DbDataInfo_WeeklyHi(hi.getHi(), currentDate.get(Calendar.MONTH)+1, currentDate.get(Calendar.DATE));

        }
        for(DbDataInfo_WeeklyHi hiInfo : m_TimeArray){
        }
    }

    public DbDataInfo_WeeklyHi[] getArray(){
        return m_TimeArray;
    }
}
