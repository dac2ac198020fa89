/*
 * Names three exercise record kinds: summary, detail and background mode.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.type;

public enum ExerciseType {
    EXERCISE_SUMMARY,
    EXERCISE_DETAIL,
    BACKGROUND_MODE,
}
