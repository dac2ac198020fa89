package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

/**
 * Used to access data between UI and DB layer
 * It would do some transformation for data if necessary
 */

public abstract class DbDataToUI_Hi {

    // get Hi value
    public int getHi(){ return 0; };

    //and latest hi record time
    public long getDBSaveTime(){ return 0; };


}
