/*
 * Presents one day's activity and HRV figures to the UI through the DbDataToUI_Today contract. The
 * three-argument constructor builds a DbData01ToUI_Base_Today for starTime and the upload flag.
 * Each getter forwards to it: quad arrays of steps, calories, heart rate and HRV, daily totals,
 * per-slot step, calorie and distance arrays, and the save time.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_Today;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Today;

public class DbData01ToUI_Today extends DbDataToUI_Today {
    
    /**
     * Null after the no-arg constructor; every getter calls through it.
     */
    private DbData01ToUI_Base_Today mTodayBase;
    
    public DbData01ToUI_Today() {
    }
    
    public DbData01ToUI_Today(Context context, long starTime, boolean bUploadFilter) {
        mTodayBase = new DbData01ToUI_Base_Today(context, starTime, bUploadFilter);
    }
    
    @Override
    public double[] getQuadStepsArray() {
        return mTodayBase.getQuadStepsArray();
    }
    
    @Override
    public double[] getQuadCaloriesArray() {
        return mTodayBase.getQuadCaloriesArray();
    }
    
    @Override
    public double[] getQuadHrArray() {
        return mTodayBase.getQuadHrArray();
    }
    
    @Override
    public int getAverageHr() {
        return mTodayBase.getAverageHr();
    }
    
    @Override
    public double[] getQuadHRVscore() {
        return mTodayBase.getQuadHRVscore();
    }
    
    @Override
    public double[] getQuadHRVrmssd() {
        return mTodayBase.getQuadHRVrmssd();
    }
    
    @Override
    public double[] getQuadHRVsdnn() {
        return mTodayBase.getQuadHRVsdnn();
    }
    
    @Override
    public int getDiaryTotalHRVscore() {
        return mTodayBase.getDiaryTotalHRVscore();
    }
    
    @Override
    public int getDiaryTotalHRVsdnn() {
        return mTodayBase.getDiaryTotalHRVsdnn();
    }
    
    @Override
    public int getDiaryTotalHRVrmssd() {
        return mTodayBase.getDiaryTotalHRVrmssd();
    }
    
    @Override
    public int getTotalSteps() {
        return mTodayBase.getTotalSteps();
    }
    
    
    @Override
    public double[] getArraySteps() {
        return mTodayBase.getArraySteps();
    }
    
    
    @Override
    public double[] getArrayCalorie() {
        return mTodayBase.getArrayCalorie();
    }
    
    
    @Override
    public double[] getArrayDistance() {
        return mTodayBase.getArrayDistance();
    }
    
    @Override
    public int getTotalCalories() {
        return mTodayBase.getTotalCalories();
    }
    
    @Override
    public double getTotalDistance() {
        return mTodayBase.getTotalDistance();
    }
    
    @Override
    public long getDBSaveTime() {
        return mTodayBase.getDBSaveTime();
    }
    
    @Override
    public int calculateDiaryAvg(double[] diaryHRVdata) {
        return mTodayBase.calculateDiaryAvg(diaryHRVdata);
    }
}
