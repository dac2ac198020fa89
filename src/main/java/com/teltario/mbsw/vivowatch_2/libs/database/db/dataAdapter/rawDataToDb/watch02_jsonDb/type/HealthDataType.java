/*
 * Maps health record types to the integer codes 0x40 through 0x44, with UNKNOWN at 0. getEraType
 * searches values() in order and returns null, not UNKNOWN, when no code matches; only 0 gives
 * UNKNOWN.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type;

public enum HealthDataType {
    ACTIVITY_SUMMARY (0x40),
    ACTIVITY_RECORD (0x41),
    STEPS_RECORD (0x42),
    HEART_RATE_RECORD (0x43),
    G_SENSOR_STRENGTH_RECORD (0x44),
    UNKNOWN (0)
    ;

    private int value;

    HealthDataType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static HealthDataType getEraType(int typeValue) {
        for (HealthDataType type : HealthDataType.values()) {
            if (type.getValue() == typeValue) {
                return type;
            }
        }
        return null;
    }

}
