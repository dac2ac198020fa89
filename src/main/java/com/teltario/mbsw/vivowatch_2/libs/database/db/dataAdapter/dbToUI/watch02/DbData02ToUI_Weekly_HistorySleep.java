/*
 * Serves a week of sleep figures to UI code by forwarding every call to a
 * DbData02ToUI_Base_Weekly_HistorySleep. That object is built from a context, user id and array of
 * access times. Deep and light sleep shares come back as float, the flip count and times as int,
 * the total time also as text, and the records as an array, each exactly as the base object gives
 * them.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Weekly_HistorySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Sleep;

public class DbData02ToUI_Weekly_HistorySleep extends DbDataToUI_Weekly_Sleep{

    /**
     * Set only by the three-argument constructor, and read by every getter.
     */
    DbData02ToUI_Base_Weekly_HistorySleep mWeekSleepBase;

    public DbData02ToUI_Weekly_HistorySleep() {
        super();
    }

    public DbData02ToUI_Weekly_HistorySleep(Context context, String userId, long[] accessDataTime) {
        this.mWeekSleepBase = new DbData02ToUI_Base_Weekly_HistorySleep(context, userId, accessDataTime);
    }

    @Override
    public float getAvgDeepSleepPercent() {
        // The percentage passes through as a float with no rounding.
        return mWeekSleepBase.getAvgDeepSleepPercent();
    }

    @Override
    public float getAvgLightSleepPercent() {
        return mWeekSleepBase.getAvgLightSleepPercent();
    }

    @Override
    public int getAvgFlip() {
        return mWeekSleepBase.getAvgFlip();
    }

    @Override
    public int getTotalSleepTimeInt() {
        return mWeekSleepBase.getTotalSleepTimeInt();
    }

    @Override
    public int getAvgTimeInt() {
        return mWeekSleepBase.getAvgTimeInt();
    }

    @Override
    public String getTotalSleepTimeString() {
        return mWeekSleepBase.getTotalSleepTimeString();
    }

    @Override
    public DbDataInfo_WeeklySleep[] getArray() {
        return mWeekSleepBase.getArray();
    }
}
