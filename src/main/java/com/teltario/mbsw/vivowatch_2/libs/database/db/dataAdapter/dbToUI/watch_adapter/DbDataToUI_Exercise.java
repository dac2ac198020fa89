/*
 * Declares a base class for exercise data read from storage for display. It covers day totals, the
 * aerobic split, heart-rate series, and start, middle and end times, given both as millisecond
 * longs and as strings. Each method here is concrete and returns 0 or null. A subclass overrides
 * only the values it provides, and a caller of any other method gets that default.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import java.util.ArrayList;

public abstract class DbDataToUI_Exercise {

    //used to get the last record_time
    public long getDBSaveTime(){ return 0; };
    public String getExerciseTime() {
        return null;
    }

    public int getExerciseTimeInt() {
        return 0;
    }

    public String getTodayTotalExerciseTime(){return null;}
    public String getStrDayTotalExerciseTime(){
        return null;
    }
    public int getDayTotalExerciseStep(){
        return 0;
    }

    public int getDayTotalExerciseCalorie(){
        return 0;
    }
    public int getDayTotalExerciseTime(){
        return 0;
    }
    public int[] getAerobaticArray(){return null;}
    public int getAerobaticTimeInt(){return 0;}
    public int getAerobicPercent(){return 0;}
    public int getAnaerobicPercent(){return 0;}
    public int getExercisePercent(){return 0;}


    public int getExercisePeriodCount(){return 0;}
    public int getCaloriesInt(){return 0;}
    public int getStepsInt(){return 0;}
    /**
     * Has an empty body, so the index changes nothing in this class; getExercisePeriodCount
     * returns 0 here, which leaves no period to point at.
     */
    public void setExercisePeriodDataPointer(int dataIndex) {};

    /**
     * Returns a raw ArrayList with no element type, and null by default, so callers cast the
     * elements themselves and check for null.
     */
    public ArrayList getDayExerciseList(){
        return null;
    }
    //HR
    public int[] getHRArray(){
        return null;
    }
    /**
     * Float counterpart of getHRArray; both return null here.
     */
    public float[] getFloatHRArray(){
        return null;
    }
    public int getHR() {
        return 0;
    }
    //steps
    public String getSteps() {
        return null;
    }
    //calories
    public String getCaloriesKCal() {
        return null;
    }

    //TIME
    public long getEndTimeInMillion(){
        return 0;
    }
    public long getMiddleTimeInMillion(){
        return 0;
    }
    public long getStartTimeInMilion(){
        return 0;
    }
    public String getStartTime(){
        return null;
    }
    public String getMiddleTime(){
        return null;
    }
    public String getEndTime(){
        return null;
    }
}
