/*
 * Names history summary sections, from signature and date through activity, sleep and sensor
 * readings, plus UNKNOWN.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type;

public enum HealthDataType_HistorySummary
{
    SIGNATURE,
    DATE,
    ACTIVITY_SUMMARY,
    SLEEP,
    ACTIVITY_STATUS,
    STEP,
    HEART_RATE,
    CALORIES,
    BLOOD_PRESSURE,
    HRV,
    PTT,
    EXERCISE,
    ALTITUDE,
    SPO2,
    LF_HF,
    ATMOSPHERIC,
    UNKNOWN
}
