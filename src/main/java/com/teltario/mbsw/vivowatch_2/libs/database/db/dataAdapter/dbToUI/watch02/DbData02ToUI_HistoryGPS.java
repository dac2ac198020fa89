/*
 * Exposes stored GPS history through the DbDataToUI_GPS interface. It forwards the save time and
 * the latitude, longitude and altitude arrays to a DbData02ToUI_Base_HistoryGPS. That delegate is
 * built either for one query time or for a start and end time range.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_HistoryGPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_GPS;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class DbData02ToUI_HistoryGPS extends DbDataToUI_GPS {
    private final String TAG = Tag.Companion.getHEADER() + DbData02ToUI_HistoryGPS.class.getSimpleName();

    DbData02ToUI_Base_HistoryGPS mGpsBase;

    /**
     * Leaves mGpsBase null, so any getter throws NullPointerException until one of the other
     * constructors is used.
     */
    public DbData02ToUI_HistoryGPS() {
    }

    public DbData02ToUI_HistoryGPS(Context context, String strDateKey, long queryTime) {
        mGpsBase = new DbData02ToUI_Base_HistoryGPS(context, strDateKey, queryTime);
    }

    /**
     * This range form passes both bounds to the delegate instead of a single query time.
     */
    public DbData02ToUI_HistoryGPS(Context context, String strDateKey, long startTime, long endTime) {
        mGpsBase = new DbData02ToUI_Base_HistoryGPS(context, strDateKey, startTime, endTime);
    }

    @Override
    public long getDBSaveTime() {
        return mGpsBase.getDBSaveTime();
    }

    @Override
    public double[] getQuadGpsLatitude() {
        return mGpsBase.getQuadGpsLatitude();
    }

    @Override
    public double[] getQuadGpsLongitude() {
        return mGpsBase.getQuadGpsLongitude();
    }

    @Override
    public double[] getQuadGpsAltitude() {
        return mGpsBase.getQuadGpsAltitude();
    }

}
