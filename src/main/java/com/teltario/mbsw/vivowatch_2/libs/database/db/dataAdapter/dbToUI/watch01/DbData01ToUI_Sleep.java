/*
 * Presents one day's sleep figures to the UI through the DbDataToUI_Sleep contract. The
 * three-argument constructor builds a DbData01ToUI_Base_Sleep for the start time and upload
 * filter. Each overridden getter returns that object's matching value unchanged: period count,
 * heart-rate and sleep-mode arrays, times, percentages, totals, and the Hi, quantity,
 * toss-and-turn and pulse values.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Sleep;

/**
 * DBDataChanger read Diary(DB) data to UI
 */
public class DbData01ToUI_Sleep extends DbDataToUI_Sleep {

    /**
     * Set only by the three-argument constructor; the no-arg constructor leaves it null, and every
     * getter dereferences it.
     */
    private DbData01ToUI_Base_Sleep mSleepBase;

    public DbData01ToUI_Sleep() {
    }

    public DbData01ToUI_Sleep(Context context, long startTime, boolean bUploadFilter) {
        mSleepBase = new DbData01ToUI_Base_Sleep(context, startTime, bUploadFilter);
    }

    @Override
    public int getSleepPeriodCount() {
        return mSleepBase.getSleepPeriodCount();
    }
    
    @Override
    public int[] getHRArray() {

        return mSleepBase.getHRArray();
    }
    
    @Override
    public float[] getFloatHRArray() {
        return mSleepBase.getFloatHRArray();
    }
    
    @Override
    public int[] getSleepModeArray() {
        return mSleepBase.getSleepModeArray();
    }
    
    @Override
    public String getWakeupTime() {
        return mSleepBase.getWakeupTime();
    }
    
    @Override
    public String getStartTime() {
        return mSleepBase.getStartTime();
    }
    
    @Override
    public long getStartTimeInMilion() {
        return mSleepBase.getStartTimeInMilion();
    }
    
    @Override
    public String getMiddleTime() {
        return mSleepBase.getMiddleTime();
    }
    
    @Override
    public String getEndTime() {
        return mSleepBase.getEndTime();
    }

    @Override
    public long getDBSaveTime() {
        return mSleepBase.getDBSaveTime();
    }


    @Override
    public int getSleepPercent() {
        return mSleepBase.getSleepPercent();
    }
    
    @Override
    public int getDeepSleepPercent() {
        return mSleepBase.getDeepSleepPercent();
    }

    @Override
    public String getTodayTotalSleepTime() {
        return mSleepBase.getTodayTotalSleepTime();
    }
    
    @Override
    public String getTotalSleepTime() {
        return mSleepBase.getTotalSleepTime();
    }
    
    @Override
    public String getTotalDeepSleepTime() {
        return mSleepBase.getTotalDeepSleepTime();
    }
    
    @Override
    public int getTotalSleepTimeInt() {
        return mSleepBase.getTotalSleepTimeInt();
    }
    
    @Override
    public int getTotalDeepSleepTimeInt() {
        return mSleepBase.getTotalDeepSleepTimeInt();
    }

    @Override
    public String getAwakeTime() {
        return mSleepBase.getAwakeTime();
    }

    
    @Override
    public int getHi() {
        return mSleepBase.getHi();
    }
    
    @Override
    public int getQuantity() {
        return mSleepBase.getQuantity();
    }
    
    @Override
    public int getTossAndTurn() {
        return mSleepBase.getTossAndTurn();
    }
    
    @Override
    public int getPulse() {
        return mSleepBase.getPulse();
    }
}
