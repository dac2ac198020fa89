/*
 * Supplies weekly sleep figures and the per-entry sleep array to the UI by forwarding each getter
 * to a base object built once from a context and a query time. The averages, the total sleep time
 * as int and as string, and the array all come from that single delegate.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklySleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_Weekly_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Weekly_Sleep;

public class DbData01ToUI_Weekly_Sleep extends DbDataToUI_Weekly_Sleep {
    private DbData01ToUI_Base_Weekly_Sleep mWeekSleep;

    /**
     * Leaves the delegate null, so every getter here needs an instance built with the two-argument
     * constructor.
     */
    public DbData01ToUI_Weekly_Sleep() {
        super();
    }

    /**
     * The delegate is built here, so its data reflects the week of the given query time.
     */
    public DbData01ToUI_Weekly_Sleep(Context context, long query_time) {
        mWeekSleep = new DbData01ToUI_Base_Weekly_Sleep(context, query_time);
    }

    @Override
    public float getAvgDeepSleepPercent() {
        return mWeekSleep.getAvgDeepSleepPercent();
    }

    @Override
    public int getAvgFlip() {
        return mWeekSleep.getAvgFlip();
    }

    @Override
    public int getAvgPulse() {
        return mWeekSleep.getAvgPulse();
    }

    @Override
    public int getTotalSleepTimeInt() {
        return mWeekSleep.getTotalSleepTimeInt();
    }

    @Override
    public String getTotalSleepTimeString() {
        return mWeekSleep.getTotalSleepTimeString();
    }

    @Override
    public DbDataInfo_WeeklySleep[] getArray() {
        return mWeekSleep.getArray();
    }
}
