/*
 * Reads a steps packet in the same layout as heart rate: byte 1 is a status, the low four bits of
 * byte 2 a page from 0 to 15, bytes 3 through 122 hold 120 one-byte counts, and byte 123 a
 * checksum.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat;

public class EraFormat02_Steps extends EraFormat02_Base {

    private static final int dataLength = 62;

    public EraFormat02_Steps() {
        // constructor
    }

    public EraFormat02_Steps(byte[] data) {
        super(data, dataLength);
    }

    public int Status() {
        int status = ((int)raw_data[1] & 255);
        return status;
    }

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
     * Entry i is byte i+3 read as unsigned; for example, byte 0x96 gives 150, not -106.
     */
    public int[] Steps() {
        int[] arrStep = new int[120];

        for (int i = 0; i <120; i++) {
            arrStep[i] = ((int)raw_data[i+3] & 255);
        }
        return arrStep;
    }

    public int Checksum() {
        int checkSum = ((int)raw_data[123] & 255);
        return checkSum;
    }
}
