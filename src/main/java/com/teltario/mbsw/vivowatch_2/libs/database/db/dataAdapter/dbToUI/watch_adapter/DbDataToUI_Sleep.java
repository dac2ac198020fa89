package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_SleepPeriod;

import java.util.ArrayList;

/**
 * Used to access data between UI and DB layer
 * It would do some transformation for data if necessary
 */

public abstract class DbDataToUI_Sleep {

    /**
     * ======= SLEEP =======
     */
    //used to get the last record_time
    public long getDBSaveTime(){ return 0; };

    /**
     * Every getter defaults to 0 or null, so callers must null-check strings, arrays and the list.
     */
    public String getWakeupTime() {return null;}

    public int getTotalSleepTimeInt() {return 0;}

    public String getTotalSleepTime() {return null;}
    /**
     * The default is null, not an empty list; check before iterating.
     */
    public ArrayList<DbDataInfo_SleepPeriod> getTodaySleepList(){
        return null;
    }

    public int getQuantity() {
        return 0;
    }

    public int getPulse() {
        return 0;
    }

    public int getHi() {
        return 0;
    }

    public int getTossAndTurn() {
        return 0;
    }

    public String getStartTime(){
        return null;
    }
    //TIME
    public long getStartTimeInMilion(){return 0;}

    public String getMiddleTime(){
        return null;
    }

    public String getEndTime(){
        return null;
    }
    //total deep sleep time
    public String getTotalDeepSleepTime(){
        return null;
    }
    public int getTotalDeepSleepTimeInt(){
        return 0;
    }
    // awake-time
    public String getAwakeTime() {
        return null;
    }

    public int getSleepPercent(){
        return 0;
    }
    public int getDeepSleepPercent(){
        return 0;
    }

    //get float data for draw
    public float[] getFloatHRArray(){
        return null;
    }
    public int[] getHRArray(){
        return null;
    }
    //average sleep time
    public int getAvgTimeInt() { return 0; }

    //the begin pointer for sleep period
    public void setSleepPeriodDataPointer(int dataIndex) {};

    // number of sleep periods
    public int getSleepPeriodCount() {return 0;}

    public String getTodayTotalSleepTime(){return null;}
    /**
     * Unlike getTodayTotalSleepTime, this default returns an empty string rather than null, so its
     * result can be shown without a null check.
     */
    public String getStrTodayTotalSleepTime(){
        return "";
    }
    public int getIntTodayTotalSleepTime(){return 0;}
    // sleep mode of each period
    public int[] getSleepModeArray(){return null;}
}
