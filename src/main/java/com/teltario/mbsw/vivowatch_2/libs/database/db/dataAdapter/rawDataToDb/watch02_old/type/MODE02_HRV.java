/*
 * Two HRV modes: a default value and an unknown value.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type;

public enum MODE02_HRV
{
    HRV_DEFAULT,
    HRV_UNKNOWN
}
