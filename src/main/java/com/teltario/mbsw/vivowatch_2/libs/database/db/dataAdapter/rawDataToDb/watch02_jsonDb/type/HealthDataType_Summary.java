/*
 * Lists summary activity categories with ordinals from NOT_IN_USE at 0 to UNKNOWN at 11, leaving
 * three undefined slots at ordinals 5 to 7.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type;

public enum HealthDataType_Summary
{
    NOT_IN_USE,
    REST,
    STATIC_ACTIVITY,
    WALKING,
    RUNNING,
    NO_DEFINE_1,
    NO_DEFINE_2,
    NO_DEFINE_3,
    REM_SLEEP,
    LIGHT_SLEEP,
    COMFORT_SLEEP,
    UNKNOWN
}
