/*
 * Holds one hand-entered weight record: body fat, BMI, a save-time string, separate long record
 * date and time, and a note.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo;

public class DbDataInfo_Handwriting_Weight {
    public String SaveTime = "";
    public double WeightValue = 0;
    public double BodyFatValue = 0;
    public double BmiValue = 0;
    public long RecordDate = 0;
    public long RecordTime = 0;
    public String Note = "";

    public DbDataInfo_Handwriting_Weight() {
    }

    /**
     * Stores the BMI as passed in, since nothing here computes it from the weight. Each argument
     * maps one-to-one onto a field.
     */
    public DbDataInfo_Handwriting_Weight(String saveTime, double weightValue, double bodyFatValue, double bmiValue, long recordDate, long recordTime, String note) {
        this.SaveTime = saveTime;
        this.WeightValue = weightValue;
        this.BodyFatValue = bodyFatValue;
        this.BmiValue = bmiValue;
        this.RecordDate = recordDate;
        this.RecordTime = recordTime;
        this.Note = note;
    }
}
