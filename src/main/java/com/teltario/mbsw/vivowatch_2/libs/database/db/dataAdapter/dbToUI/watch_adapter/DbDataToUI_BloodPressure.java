/*
 * Declares a base class for blood-pressure readings passed from storage to the UI. Every method is
 * concrete and returns a fixed default: 0 for counts, averages and times, and null for arrays and
 * single records. Because nothing is abstract, a subclass overrides only what it supports. A
 * caller that reaches a getter the subclass did not override gets 0 or null back and has to handle
 * it. The methods share no state and need no call order.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_BloodPressure;

/**
 * Used to access data between UI and DB layer
 * It would do some transformation for data if necessary
 */

public abstract class DbDataToUI_BloodPressure {

    public int getHypoCount() {return 0;};

    public int getHyperCount() {return 0;};

    public double getAvgHeartRate() {return 0;};
    public double getAvgSystolic() {return 0;};
    public double getAvgDiastolic() {return 0;};


    /**
     * Returns null rather than an empty array until a subclass supplies records, so code that
     * loops over the result needs a null check first.
     */
    public DbDataInfo_BloodPressure[] getBloodPressureDataArray() { return null; };

    public DbDataInfo_BloodPressure getLastBloodPressure(){ return null; };

    public DbDataInfo_BloodPressure[] getManualBpDataArray() { return null; };
    public DbDataInfo_BloodPressure[] getBackgroundBpDataArray() { return null; };


    // records with non-zero values only
    public DbDataInfo_BloodPressure[] getBloodPressureDataArrayNonZero() { return null; };



    /**
     * ======= CALENDAR =======
     */
    @Deprecated
    public double[] getQuadBPSystolic(){return null;}
    @Deprecated
    public double[] getQuadBPDiastolic(){return null;}
    @Deprecated
    public double[] getQuadBPLocation(){return null;}
    @Deprecated
    public double[] getQuadBPHeartRate(){return null;}

    //used to get the last record_time
    @Deprecated
    public long getDBSaveTime(){ return 0; };

    @Deprecated
    public int getDiaryAvgSystolic() {return 0;}
    @Deprecated
    public int getDiaryAvgDiastolic() {return 0;}
    @Deprecated
    public int getDiaryAvgHeartRate() {return 0;}

    /**
     * Ignores avgValue and returns 0 for any array passed, including null.
     */
    @Deprecated
    public int calculateDiaryAvg(double [] avgValue){
        return 0;
    };

}
