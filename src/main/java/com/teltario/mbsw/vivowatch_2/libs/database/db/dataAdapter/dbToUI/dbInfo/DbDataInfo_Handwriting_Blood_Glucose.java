/*
 * Holds one hand-entered blood glucose record: the value, a period label, a note, a save-time
 * string, and the record date and time kept as separate long values.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.dbInfo;

public class DbDataInfo_Handwriting_Blood_Glucose {
    public String SaveTime = "";
    public double GlucoseValue = 0;
    public long RecordDate = 0;
    public long RecordTime = 0;
    public String Period = "";
    public String Note = "";

    public DbDataInfo_Handwriting_Blood_Glucose() {
    }

    /**
     * Copies each argument straight into its field, so a null period or note is stored as given.
     */
    public DbDataInfo_Handwriting_Blood_Glucose(String saveTime, double glucoseValue, long recordDate,long recordTime, String period, String note) {
        this.SaveTime = saveTime;
        this.GlucoseValue = glucoseValue;
        this.RecordDate = recordDate;
        this.RecordTime = recordTime;
        this.Period = period;
        this.Note = note;
    }
}
