/*
 * Supplies HRV history through the DbDataToUI_HRV interface. Each getter is forwarded to a
 * DbData02ToUI_Base_HistoryHRV built from a context, a date key and a query time. The full,
 * non-zero, background and manual arrays, the last reading, and the HRV and score averages are the
 * delegate's results, passed back unchanged.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_HistoryHRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HRV;

public class DbData02ToUI_HistoryHRV extends DbDataToUI_HRV {
    DbData02ToUI_Base_HistoryHRV mHrvBase;


    /**
     * Creates no delegate, so every getter below throws NullPointerException. The three-argument
     * constructor is required for real use.
     */
    public DbData02ToUI_HistoryHRV() {
    }


    public DbData02ToUI_HistoryHRV(Context context, String strDateKey, long queryTime) {
        mHrvBase = new DbData02ToUI_Base_HistoryHRV(context, strDateKey, queryTime);
    }

    @Override
    public DbDataInfo_HRV[] getHrvDataArray() {
        return mHrvBase.getHrvDataArray();
    }

    @Override
    public DbDataInfo_HRV[] getHrvDataArrayNonZero() {
        return mHrvBase.getHrvDataArrayNonZero();
    }

    @Override
    public DbDataInfo_HRV getLastHRV() {
        return mHrvBase.getLastHRV();
    }

    @Override
    public DbDataInfo_HRV[] getBackgroundHrvDataArray() {
        return mHrvBase.getBackgroundHrvDataArray();
    }

    @Override
    public DbDataInfo_HRV[] getManualHrvDataArray() {
        return mHrvBase.getManualHrvDataArray();
    }

    @Override
    public double getAvgHRV() {
        return mHrvBase.getAvgHRV();
    }

    @Override
    public double getAvgScore() {
        return mHrvBase.getAvgScore();
    }
}
