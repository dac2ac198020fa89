/*
 * Reads a heart-rate packet from the base class's bytes. Byte 1 is a status, and the low four bits
 * of byte 2 are a page number from 0 to 15. Bytes 3 through 122 give 120 readings, and byte 123 is
 * a checksum.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat;

public class EraFormat02_HeartRate extends EraFormat02_Base {

    private static final int dataLength = 62;

    public EraFormat02_HeartRate() {
        // constructor
    }

    public EraFormat02_HeartRate(byte[] data) {
        super(data, dataLength);
    }

    public int Status() {
        int status = ((int)raw_data[1] & 255);
        return status;
    }

    public int Year() {
        //TODO: get raw data value.
        return 0;
    }

    public int Month() {
        //TODO: get raw data value.
        return 0;
    }

    public int Day() {
        //TODO: get raw data value.
        return 0;
    }

    public int Page() {
        int page = ((int)raw_data[2] & 15);
        return page;
    }

    /**
     * Entry i comes from byte i+3, masked to 0..255, so a byte stored as -1 reads as 255.
     */
    public int[] HeartRate() {
        int[] arrHeartRate = new int[120];

        for (int i = 0; i <120; i++) {
            arrHeartRate[i] = ((int)raw_data[i+3] & 255);
        }
        return arrHeartRate;
    }

    public int Checksum() {
        int checkSum = ((int)raw_data[123] & 255);
        return checkSum;
    }
}
