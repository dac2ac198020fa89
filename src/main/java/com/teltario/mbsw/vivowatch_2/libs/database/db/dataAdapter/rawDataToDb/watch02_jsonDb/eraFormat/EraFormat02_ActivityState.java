package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat;

public class EraFormat02_ActivityState extends EraFormat02_Base {

    private static final int dataLength = 32;

    public EraFormat02_ActivityState () {
        // constructor
    }

    public EraFormat02_ActivityState (byte[] data) {
        super(data, dataLength);
    }

    /**
     * Masking with 255 undoes Java's byte sign extension, so the status is 0..255.
     */
    public int Status() {
        int status = ((int)raw_data[1] & 255);
        return status;
    }

    /**
     * Page is only the low four bits of byte 2 (0..15), and the high nibble is ignored.
     */
    public int Page() {
        int page = ((int)raw_data[2] & 15);
        return page;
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

    /**
     * Each of the 120 bytes from index 3 fills two adjacent entries, first its low four bits then
     * its high four bits, so the result has 240 entries, each 0..15.
     */
    public int[] State() {
        int[] arrState = new int[240];

        for (int i=0; i<120; i++) {
            arrState[i*2] = ((int)raw_data[i+3] & 15);
            arrState[i*2+1] = (((int)raw_data[i+3] >> 4) & 15);
        }

        return arrState;
    }

    public int Checksum() {
        int checkSum = ((int)raw_data[123] & 255);
        return checkSum;
    }
}
