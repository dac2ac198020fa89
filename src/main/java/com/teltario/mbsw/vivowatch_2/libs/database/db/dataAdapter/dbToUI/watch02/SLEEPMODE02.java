/*
 * Enumerates four sleep states: not sleeping, light sleep, deep sleep, and ERM.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

public enum SLEEPMODE02 {
    NOT_SLEEP, LIGHT_SLEEP, DEEP_SLEEP, ERM
}
