package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import java.util.LinkedHashMap;

/**
 * Used to access data between UI and DB layer
 * It would do some transformation for data if necessary
 */

public abstract class DbDataToUI_HeartRate {

    //used to get the last record_time
    public long getDBSaveTime(){ return 0; };

    // latest heart rate
    public int getLastHeartRate(){ return 0; };


    // map<HH:MM:SS, hr> , get data in period of time
    public LinkedHashMap<String, Double> getMapTimeAndHeartRate() {return null;}
    // hr value (array), get data in period of time
    public int[] getArrayHeartRate() {return null;}

    @Deprecated
    public int[] getArrayHeartRateFilter() {return null;}
    /**
     * Both arrays default to null and the average to 0; callers must null-check before iterating.
     */
    public int[] getArrayTotalHeartRate() {return null;}
    public double getAvgHeartRate() {return 0;}

}
