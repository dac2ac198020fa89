/*
 * Holds one day's weight, body fat and BMI as doubles with month and day. The no-argument
 * constructor leaves every field at zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo.weekly;

public class DbDataInfo_Weight {
    
    public double Weight;
    public double BodyFat;
    public double Bmi;
    public int Month;
    public int Day;

    public DbDataInfo_Weight() {

    }

    public DbDataInfo_Weight(double weight, double bodyFat, double bmi, int mMonth, int mDay) {

        this.Weight = weight;
        this.BodyFat = bodyFat;
        this.Bmi = bmi;
        this.Month = mMonth;
        this.Day = mDay;
    }
}
