/*
 * Names summary kinds; SUM_UNKNOWN comes first, so its ordinal is zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type;

public enum SUMMARYTYPE02
{
	SUM_UNKNOWN,
    SUM_PERIOD_SLEEP_QAUALITY,
    SUM_PERIODIC_EXERCISE,
	SUM_SLEEP_DAY,
	SUM_ACTIVITY,
    SUM_UV,
    SUM_DISTANCE,

    ;
}
