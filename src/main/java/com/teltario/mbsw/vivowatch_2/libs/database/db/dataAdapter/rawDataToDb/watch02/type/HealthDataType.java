/*
 * Names the health data kinds, such as steps, heart rate, sleep and blood pressure, plus UNKNOWN.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type;

public enum HealthDataType
{
	ACTIVITY_SUMMARY, 
	ACTIVITY_STATE, 
	STEPS, 
	CALORIE, 
	HEART_RATE, 
	SLEEP_RECORD, 
	BLOOD_PRESSURE, 
	G_SENSOR_STRENGTH, 
	UNKNOWN;
}
