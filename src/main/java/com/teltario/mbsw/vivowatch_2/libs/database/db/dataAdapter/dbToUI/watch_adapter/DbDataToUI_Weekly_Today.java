/*
 * Declares a base class for weekly step, calorie and distance averages and sums, plus per-day
 * records. The integer and double getters return 0 and the array getter returns null unless a
 * subclass overrides them.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch_adapter;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly.DbDataInfo_WeeklyToday;

public abstract class DbDataToUI_Weekly_Today {

    //method for data
    public int getWeeklyAvgStep() {return 0;}

    public int getWeeklyAvgCalorie() {return 0;}

    public double getWeeklyAvgDistance() {return 0;}

    public int getSumSteps() {return 0;}

    public int getSumCalories() {return 0;}

    public double getSumDistance() {return 0;}

    //data array
    public DbDataInfo_WeeklyToday[] getTimeArray(){ return null; }



}
