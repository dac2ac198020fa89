/*
 * Gives sleep history for one day through the DbDataToUI_Sleep interface. The sleep period list
 * and the day's total, as an int and as text, are forwarded to a DbData02ToUI_Base_HistorySleep
 * built from a context, a date key and a query time.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_HistorySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;

import java.util.ArrayList;

public class DbData02ToUI_HistorySleep extends DbDataToUI_Sleep {

    DbData02ToUI_Base_HistorySleep mSleepBase;

    /**
     * Leaves mSleepBase null, so the getters throw NullPointerException.
     */
    public DbData02ToUI_HistorySleep() {
    }


    public DbData02ToUI_HistorySleep(Context context, String strDateKey, long queryTime) {
        mSleepBase = new DbData02ToUI_Base_HistorySleep(context, strDateKey, queryTime);
    }

    @Override
    public ArrayList<DbDataInfo_SleepPeriod> getTodaySleepList() {
        return mSleepBase.getTodaySleepList();
    }

    /**
     * The interface's Int-named getter maps onto the delegate's getTodayTotalSleepTime.
     */
    @Override
    public int getIntTodayTotalSleepTime() {
        return mSleepBase.getTodayTotalSleepTime();
    }

    @Override
    public String getStrTodayTotalSleepTime() {
        return mSleepBase.getStrTodayTotalSleepTime();
    }
}
