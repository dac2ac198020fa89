/*
 * Provides heart-rate history through the DbDataToUI_HeartRate interface by forwarding each call
 * to a DbData02ToUI_Base_HistoryHeartRate. That delegate is built from a context, a date key and a
 * query time. The total and plain arrays, the average, the last value, the deprecated filter array
 * and the time-to-rate map come from it unchanged. getQueryTime is an extra accessor outside the
 * overridden set.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_HistoryHeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HeartRate;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.LinkedHashMap;

public class DbData02ToUI_HistoryHeartRate extends DbDataToUI_HeartRate {
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_HistoryHeartRate.class.getSimpleName();
    private DbData02ToUI_Base_HistoryHeartRate mHeartRateBase;

    /**
     * Leaves mHeartRateBase null, so any getter throws NullPointerException.
     */
    public DbData02ToUI_HistoryHeartRate() {
    }


    public DbData02ToUI_HistoryHeartRate(Context context, String strDateKey, long queryTime) {
        mHeartRateBase = new DbData02ToUI_Base_HistoryHeartRate(context, strDateKey, queryTime);
    }


    @Override
    public int[] getArrayTotalHeartRate() {
        return mHeartRateBase.getArrayTotalHeartRate();
    }

    @Override
    public int[] getArrayHeartRate() {
        return mHeartRateBase.getArrayHeartRate();
    }

    @Override
    public double getAvgHeartRate() {
        return mHeartRateBase.getAvgHeartRate();
    }

    @Override
    public int getLastHeartRate() {
        return mHeartRateBase.getLastHeartRate();
    }

    /**
     * This deprecated getter is still forwarded like the others.
     */
    @Override
    @Deprecated
    public int[] getArrayHeartRateFilter() {
        return mHeartRateBase.getArrayHeartRateFilter();
    }



    @Override
    public LinkedHashMap<String, Double> getMapTimeAndHeartRate() {
        return mHeartRateBase.getMapTimeAndHeartRate();
    }

    /**
     * This accessor is not an override, so it is reachable only through this concrete type. It
     * returns the delegate's query time.
     */
    public long getQueryTime() {
        return mHeartRateBase.getQueryTime();
    }

}
