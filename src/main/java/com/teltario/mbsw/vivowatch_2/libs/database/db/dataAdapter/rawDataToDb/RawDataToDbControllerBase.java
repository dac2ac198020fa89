package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb;

import android.content.Context;

import java.util.ArrayList;

/**
 * Base of the record-stream controllers: they keep the date of the last TIME or summary record
 * read (year, month, day, hour, minute) and a seconds offset, and store each batch of records.
 */
public abstract class RawDataToDbControllerBase {
    protected int mYear_Last_Ready = 0;
    protected int mMonth_Last_Ready = 0;
    protected int mDay_Last_Ready = 0;
    protected int mHour_Last_Ready = 0;
    protected int mMin_Last_Ready = 0;
    protected int mAutoIncreaseSecs = 0;

    public abstract void putReceiveDataIntoDb(Context mContext, ArrayList<byte[]> AryRecData);
}
