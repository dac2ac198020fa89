/*
 * Lists four handwritten record kinds plus an UNKNOWN fallback constant.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting;

public enum HandwritingType {
    BLOOD_PRESSURE,
    BLOOD_GLUCOSE,
    WEIGHT,
    MEDICATION,
    UNKNOWN
}
