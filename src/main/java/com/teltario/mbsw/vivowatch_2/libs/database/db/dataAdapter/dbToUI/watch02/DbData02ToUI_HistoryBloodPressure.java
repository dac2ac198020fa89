/*
 * Serves history blood-pressure data through the DbDataToUI_BloodPressure interface by forwarding
 * every overridden getter to a DbData02ToUI_Base_HistoryBloodPressure. That delegate is built from
 * a context, a date key and a query time. The wrapper keeps no state besides the delegate. The
 * averages, the hyper and hypo counts, and the full, non-zero, background, manual and last
 * readings all come straight from it.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_HistoryBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_BloodPressure;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class DbData02ToUI_HistoryBloodPressure extends DbDataToUI_BloodPressure {
    private static final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_HistoryBloodPressure.class.getSimpleName();
    DbData02ToUI_Base_HistoryBloodPressure mBPBase;

    /**
     * Leaves mBPBase null, so every getter here throws NullPointerException. Only the
     * three-argument constructor makes the object usable.
     */
    public DbData02ToUI_HistoryBloodPressure() {
    }

    /**
     * The date key and query time pass to the delegate unchanged; this class does no filtering of
     * its own.
     */
    public DbData02ToUI_HistoryBloodPressure(Context context, String strDateKey, long queryTime) {
        mBPBase = new DbData02ToUI_Base_HistoryBloodPressure(context, strDateKey, queryTime);
    }


    @Override
    public DbDataInfo_BloodPressure[] getBloodPressureDataArray() {
        return mBPBase.getBloodPressureDataArray();
    }

    @Override
    public double getAvgSystolic() {
        return mBPBase.getAvgSystolic();
    }

    @Override
    public double getAvgDiastolic() {
        return mBPBase.getAvgDiastolic();
    }

    @Override
    public double getAvgHeartRate() {
        return mBPBase.getAvgHeartRate();
    }

    @Override
    public int getHyperCount() {
        return mBPBase.getHyperCount();
    }

    @Override
    public int getHypoCount() {
        return mBPBase.getHypoCount();
    }

    @Override
    public DbDataInfo_BloodPressure[] getBloodPressureDataArrayNonZero() {
        return mBPBase.getBloodPressureDataArrayNonZero();
    }

    @Override
    public DbDataInfo_BloodPressure getLastBloodPressure() {
        return mBPBase.getLastBloodPressure();
    }

    @Override
    public DbDataInfo_BloodPressure[] getBackgroundBpDataArray() {
        return mBPBase.getBackgroundBpDataArray();
    }

    @Override
    public DbDataInfo_BloodPressure[] getManualBpDataArray() {
        return mBPBase.getManualBpDataArray();
    }

}
