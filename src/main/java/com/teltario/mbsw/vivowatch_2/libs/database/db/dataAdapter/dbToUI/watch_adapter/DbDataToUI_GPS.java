package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

/**
 * Used to access data between UI and DB layer
 * It would do some transformation for data if necessary
 */

public abstract class DbDataToUI_GPS  {


    /**
     * ======= GPS =============
     */

    //used to get the last record_time
    public long getDBSaveTime(){ return 0; };

    /**
     * The three quad arrays default to null; callers must null-check each one before indexing.
     */
    public double[] getQuadGpsAltitude(){return null;}
    public double[] getQuadGpsLatitude(){return null;}
    public double[] getQuadGpsLongitude(){return null;}
    public double getDiaryTotalDistance(){return 0;}

}
