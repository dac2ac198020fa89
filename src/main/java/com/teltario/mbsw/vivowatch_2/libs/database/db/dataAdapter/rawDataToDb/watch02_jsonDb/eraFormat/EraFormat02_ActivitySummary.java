/*
 * Reads an activity-summary packet from the byte array held by the base class. Byte 1 is a status.
 * Bytes 2 through 19 hold nine unsigned 16-bit counters, each stored low byte first. Byte 20 is a
 * single-byte count and byte 21 a checksum. Every getter reads straight from the array, so the
 * array must reach at least index 21 before any of them is called.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat;

public class EraFormat02_ActivitySummary extends EraFormat02_Base {

    private static final int dataLength = 21;

    public EraFormat02_ActivitySummary () {
        // constructor
    }

    public EraFormat02_ActivitySummary (byte[] data) {
        super(data, dataLength);
    }

    public int Status() {
        int status = ((int)raw_data[1] & 255);
        return status;
    }

    public int Year() {
        //TODO: get raw data value.
        return 2018;
    }

    public int Month() {
        //TODO: get raw data value.
        return 7;
    }

    public int Day() {
        //TODO: get raw data value.
        return 28;
    }

    /**
     * Puts two bytes together low byte first: byte 3 shifted left by 8, OR'd with byte 2. For
     * example, byte 2 = 0x10 and byte 3 = 0x27 give 0x2710 = 10000. Masking each byte with 255
     * stops negative Java bytes from sign-extending, so the result always falls in 0..65535.
     */
    public int Steps() {
        int step = ((int)raw_data[3] & 255);
        step = (step << 8) | ((int)raw_data[2] & 255);
        return step;
    }

    /**
     * Same low-byte-first pairing as Steps, using bytes 4 (low) and 5 (high).
     */
    public int Calories() {
        int calorie = ((int)raw_data[5] & 255);
        calorie = (calorie << 8) | ((int)raw_data[4] & 255);
        return calorie;
    }

    /**
     * Each of the following 16-bit counters moves two bytes further along; here byte 6 is low and
     * byte 7 is high.
     */
    public int WalkingTime() {
        int walkingTime = ((int)raw_data[7] & 255);
        walkingTime = (walkingTime << 8) | ((int)raw_data[6] & 255);
        return walkingTime;
    }

    public int RunningTime() {
        int runningTime = ((int)raw_data[9] & 255);
        runningTime =  (runningTime << 8) | ((int)raw_data[8] & 255);
        return runningTime;
    }

    public int RestTime() {
        int RestTime = ((int)raw_data[11] & 255);
        RestTime =  (RestTime << 8) | ((int)raw_data[10] & 255);
        return RestTime;
    }

    public int StaticActivity() {
        int staticActivity = ((int)raw_data[13] & 255);
        staticActivity =  (staticActivity << 8) | ((int)raw_data[12] & 255);
        return staticActivity;
    }

    public int RemSleepTime() {
        int remSleepTime = ((int)raw_data[15] & 255);
        remSleepTime =  (remSleepTime << 8) | ((int)raw_data[14] & 255);
        return remSleepTime;
    }

    public int LightSleepTime() {
        int lightSleepTime = ((int)raw_data[17] & 255);
        lightSleepTime =  (lightSleepTime << 8) | ((int)raw_data[16] & 255);
        return lightSleepTime;
    }

    public int ComfortSleepTime() {
        int comfortSleepTime = ((int)raw_data[19] & 255);
        comfortSleepTime =  (comfortSleepTime << 8) | ((int)raw_data[18] & 255);
        return comfortSleepTime;
    }

    /**
     * A single unsigned byte, so the count is capped at 255.
     */
    public int TossCount() {
        int tossCount = ((int)raw_data[20] & 255);
        return tossCount;
    }

    public int Checksum() {
        int checkSum = ((int)raw_data[21] & 255);
        return checkSum;
    }
}
