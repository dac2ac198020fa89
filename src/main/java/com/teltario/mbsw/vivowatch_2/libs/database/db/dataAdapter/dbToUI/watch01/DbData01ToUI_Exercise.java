/*
 * Presents one day's exercise figures to the UI through the DbDataToUI_Exercise contract. The
 * constructor builds a DbData01ToUI_Base_Exercise for the given start time and upload filter.
 * Every overridden getter forwards to that one object, so all values come from it and this class
 * adds no logic of its own.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base.DbData01ToUI_Base_Exercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter.DbDataToUI_Exercise;

/**
 * DBDataChanger read Diary(DB) data to UI
 */
public class DbData01ToUI_Exercise extends DbDataToUI_Exercise {

    private final String LOG_TAG = DbData01ToUI_Exercise.class.getSimpleName();
    
    /**
     * Created once in the constructor and shared by every getter. It is not reassigned anywhere in
     * this class.
     */
    DbData01ToUI_Base_Exercise mExerciseBase;
    
    /**
     * The context, start time and upload flag reach the base object unchanged, so whatever work
     * the base does when it is built happens here, at construction.
     */
    public DbData01ToUI_Exercise(Context context, long startTime, boolean buploadfilter) {
        mExerciseBase = new DbData01ToUI_Base_Exercise(context, startTime, buploadfilter);
    }
    
    @Override
    public int getExercisePeriodCount() {
        return mExerciseBase.getExercisePeriodCount();
    }
    
    @Override
    public String getExerciseTime() {
        return mExerciseBase.getExerciseTime();
    }
    
    @Override
    public String getTodayTotalExerciseTime() {
        return mExerciseBase.getTodayTotalExerciseTime();
    }
    
    @Override
    public int getExerciseTimeInt() {
       return mExerciseBase.getExerciseTimeInt();
    }
    
    @Override
    public int getAerobaticTimeInt() {
        return mExerciseBase.getAerobaticTimeInt();
    }
    
    @Override
    public int getExercisePercent() {
        return mExerciseBase.getExercisePercent();
    }
    
    @Override
    public int getAerobicPercent() {
       return mExerciseBase.getAerobaticPercent();
    }
    
    @Override
    public int getAnaerobicPercent() {
        return mExerciseBase.getAnaerobicPercent();
    }
    
    @Override
    public String getSteps() {
        return mExerciseBase.getSteps();
    }
    
    @Override
    public String getCaloriesKCal() {
        return mExerciseBase.getCaloriesKCal();
    }
    
    @Override
    public int getCaloriesInt() {
        return mExerciseBase.getCaloriesInt();
    }
    
    @Override
    public int getStepsInt() {
        return mExerciseBase.getStepsInt();
    }
    
    @Override
    public int getHR() {
        return mExerciseBase.getHR();
    }
    
    @Override
    public int[] getHRArray()
    {
        return mExerciseBase.getHRArray();
    }
    
    @Override
    public float[] getFloatHRArray() {
        return mExerciseBase.getFloatHRArray();
    }
    
    @Override
    public int[] getAerobaticArray(){
        return mExerciseBase.getAerobaticArray();
    }
    
    @Override
    public String getStartTime() {
        return mExerciseBase.getStartTime();
    }

    @Override
    public long getStartTimeInMilion() {
        return mExerciseBase.getStartTimeInMilion();
    }
    
    @Override
    public long getMiddleTimeInMillion() {
        return mExerciseBase.getMiddleTimeInMillion();
    }
    
    @Override
    public long getEndTimeInMillion() {
        return mExerciseBase.getEndTimeInMillion();
    }
    
    @Override
    public String getMiddleTime() {
        return mExerciseBase.getMiddleTime();
    }
    
    @Override
    public String getEndTime() {
        return mExerciseBase.getEndTime();
    }

    @Override
    public long getDBSaveTime() {
        return mExerciseBase.getDBSaveTime();
    }
}
