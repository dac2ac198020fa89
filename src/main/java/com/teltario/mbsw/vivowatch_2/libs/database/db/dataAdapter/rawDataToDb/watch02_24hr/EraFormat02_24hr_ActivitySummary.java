/*
 * Reads one activity summary record from the raw packet held by the base class, and decodes each
 * field on demand from a fixed offset. Two-byte fields are unsigned little-endian values with the
 * low byte first. Single-byte fields are masked to 0–255. Nothing is cached, so every call reads
 * the array again.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr;

public class EraFormat02_24hr_ActivitySummary extends EraFormat02_24hr_Base {
    private static final int dataLength = 21;

    public EraFormat02_24hr_ActivitySummary() {
        super();
    }

    public EraFormat02_24hr_ActivitySummary(byte[] data) {
        super(data, dataLength);
    }

    public int Status() {
        return (int) raw_data[1] & 0xFF;
    }

    /**
     * The low byte is at offset 2 and the high byte at offset 3, so bytes 0x10 and 0x27 give
     * 0x2710, or 10000. The other two-byte getters below follow the same pattern.
     */
    public int Steps() {
        int steps = (int) raw_data[3] & 0xFF;
        steps <<= 8;
        return steps | ((int) raw_data[2] & 0xFF);
    }

    public int Calories() {
        int calories = (int) raw_data[5] & 0xFF;
        calories <<= 8;
        return calories | ((int) raw_data[4] & 0xFF);
    }

    public int WalkingTime() {
        int walkingTime = (int) raw_data[7] & 0xFF;
        walkingTime <<= 8;
        return walkingTime | ((int) raw_data[6] & 0xFF);
    }

    public int RunningTime() {
        int runningTime = (int) raw_data[9] & 0xFF;
        runningTime <<= 8;
        return runningTime | ((int) raw_data[8] & 0xFF);
    }

    public int RestTime() {
        int RestTime = (int) raw_data[11] & 0xFF;
        RestTime <<= 8;
        return RestTime | ((int) raw_data[10] & 0xFF);
    }

    public int StaticActivity() {
        int staticActivity = (int) raw_data[13] & 0xFF;
        staticActivity <<= 8;
        return staticActivity | ((int) raw_data[12] & 0xFF);
    }

    public int RemSleepTime() {
        int remSleepTime = (int) raw_data[15] & 0xFF;
        remSleepTime <<= 8;
        return remSleepTime | ((int) raw_data[14] & 0xFF);

    }

    public int LightSleepTime() {
        int lightSleepTime = (int) raw_data[17] & 0xFF;
        lightSleepTime <<= 8;
        return lightSleepTime | ((int) raw_data[16] & 0xFF);
    }

    public int ComfortSleepTime() {
        int comfortSleepTime = (int) raw_data[19] & 0xFF;
        comfortSleepTime <<= 8;
        return comfortSleepTime | ((int) raw_data[18] & 0xFF);
    }

    /**
     * The count is a single byte, so it tops out at 255.
     */
    public int TossCount() {
        int tossCount = (int) raw_data[20] & 0xFF;
        return tossCount;
    }

    /**
     * Offset 21 follows the last field, TossCount, at offset 20.
     */
    public int Checksum() {
        return (int) raw_data[21] & 0xFF;
    }
}
