/*
 * Presents a day's HRV values, quad arrays of score, rmssd and sdnn plus daily totals, by
 * forwarding each getter to a DbData01ToUI_Base_HRV built in the three-argument constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_HRV;

/**
 * DBDataChanger read Diary(DB) data to UI
 */
public class DbData01ToUI_HRV extends DbDataToUI_HRV {

    private static final String LOG_TAG = DbData01ToUI_HRV.class.getSimpleName();
    private DbData01ToUI_Base_HRV mHRVBase;

    /**
     * Leaves mHRVBase null. The getters may only be used on objects made with the three-argument
     * constructor, because here they would throw NullPointerException.
     */
    public DbData01ToUI_HRV() {
    }

    public DbData01ToUI_HRV(Context context, long startTime, boolean bUploadFilter) {
        mHRVBase = new DbData01ToUI_Base_HRV(context, startTime, bUploadFilter);
    }

    @Override
    public double[] getQuadHRVscore() {
        return mHRVBase.getQuadHRVscore();
    }


    @Override
    public double[] getQuadHRVrmssd() {
        return mHRVBase.getQuadHRVrmssd();
    }

    @Override
    public double[] getQuadHRVsdnn() {
        return mHRVBase.getQuadHRVsdnn();
    }


    @Override
    public int getDiaryTotalHRVscore() {
        return mHRVBase.getDiaryTotalHRVscore();
    }


    @Override
    public int getDiaryTotalHRVsdnn() {
        return mHRVBase.getDiaryTotalHRVsdnn();
    }


    @Override
    public int getDiaryTotalHRVrmssd() {
        return mHRVBase.getDiaryTotalHRVrmssd();
    }

    @Override
    public long getDBSaveTime() {
        return mHRVBase.getDBSaveTime();
    }
}
