/*
 * Enumerates three aerobatic states, AEROBATIC_NORMAL, AEROBATIC_YES and AEROBATIC_NO, with no
 * further behavior.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

public enum AEROBATIC_TYPE02 {
    AEROBATIC_NORMAL,
    AEROBATIC_YES,
    AEROBATIC_NO
}
