/*
 * Enum of twelve named data types plus UNKNOWN last; reordering entries changes their ordinals.
 */
package com.teltario.mbsw.vivowatch_2.utils

enum class PageHealthDataType {
    PTT,
    HEART_RATE,
    O2,
    HRV,
    STEP,
    SLEEP,
    EXERCISE,
    CALORIES,
    LF_HF,
    WEEKLY_HANDWRITING_WEIGHT,
    DAILY_HANDWRITING_BLOOD_SUGAR,
    DAILY_HANDWRITING_BLOOD_PRESSURE,
    UNKNOWN
}
