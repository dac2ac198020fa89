package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.DbDataInfo_HRV;

/**
 * Used to access data between UI and DB layer
 * It would do some transformation for data if necessary
 */

public abstract class DbDataToUI_HRV {

    /**
     * Averages default to 0, so a 0 cannot tell an empty day from a subclass that does not
     * override this.
     */
    public double getAvgScore() {return 0;};

    public double getAvgHRV() {return 0;};

    /**
     * Array getters and getLastHRV default to null, not an empty array.
     */
    public DbDataInfo_HRV[] getHrvDataArray() { return null; };
    public DbDataInfo_HRV getLastHRV(){ return null; };

    public DbDataInfo_HRV[] getManualHrvDataArray() { return null; };
    public DbDataInfo_HRV[] getBackgroundHrvDataArray() { return null; };



    // records with non-zero values only
    public DbDataInfo_HRV[] getHrvDataArrayNonZero() { return null; };




    /**
     * ======= CALENDAR =======
     */
    @Deprecated
    public double[] getQuadHRVscore(){
        return null;
    };
    @Deprecated
    public double[] getQuadHRVsdnn(){
        return null;
    };
    @Deprecated
    public double[] getQuadHRVrmssd(){
        return null;
    };

    @Deprecated
    public int calculateDiaryAvg(double [] avgValue){
        return 0;
    };

    @Deprecated
    public int getDiaryTotalHRVscore(){return 0;};
    @Deprecated
    public int getDiaryTotalHRVsdnn(){return 0;};
    @Deprecated
    public int getDiaryTotalHRVrmssd(){return 0;};
    //used to get the last record_time
    @Deprecated
    public long getDBSaveTime(){return 0;};

}
