/*
 * Adapts a blood-pressure summary for UI code. The four-argument constructor builds a
 * DbData02ToUI_Base_Summary_HistoryBloodPressure from the context, user id, date time and day
 * count. Each getter then returns that object's averages, entry array, or hyper and hypo counts
 * unchanged.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02.base.DbData02ToUI_Base_Summary_HistoryBloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Summary_BloodPressure;

public class DbData02ToUI_Summary_HistoryBloodPressure extends DbDataToUI_Summary_BloodPressure {

    /**
     * This field is package-private and stays null until the four-argument constructor runs. Only
     * instances made with a context, user id, datetime and days can answer the getters.
     */
    DbData02ToUI_Base_Summary_HistoryBloodPressure mSummaryBP = null;

    public DbData02ToUI_Summary_HistoryBloodPressure() {
    }

    public DbData02ToUI_Summary_HistoryBloodPressure(Context context, String userid, long datetime, int days) {
        this.mSummaryBP = new DbData02ToUI_Base_Summary_HistoryBloodPressure(context, userid, datetime, days);
    }

    @Override
    public int getSystolicAvg() {
        return mSummaryBP.getSystolicAvg();
    }

    @Override
    public int getDiastolicAvg() {
        return mSummaryBP.getDiastolicAvg();
    }

    @Override
    public int getHeartRateAvg() {
        return mSummaryBP.getHeartRateAvg();
    }

    @Override
    public DbDataInfo_WeeklyBloodPressure[] getArray() {
        return mSummaryBP.getArray();
    }


    @Override
    public int getSummaryHyper() {
        return mSummaryBP.getSummaryHyper();
    }

    @Override
    public int getSummaryHypo() {
        return mSummaryBP.getSummaryHypo();
    }
}
