/*
 * Names the record kinds TIME through HRV, plus an UNKNOWN value.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type;

public enum ERATYPE02
{
	TIME,
	ACTIVITY,
	SLEEP,
	EXERCISE_HR,
	SUMMARY,
    BloodPressure,
    GPS,
    HRV,
    UNKNOWN
}
