/*
 * Names three exercise intensity classes: normal, aerobic and anaerobic.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type;

public enum ExerciseType_Aerobic {
    NORMAL,
    AEROBIC,
    ANAEROBIC,
}
