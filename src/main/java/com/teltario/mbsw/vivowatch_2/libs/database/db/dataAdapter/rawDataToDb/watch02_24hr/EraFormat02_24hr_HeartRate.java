/*
 * Decodes a heart-rate packet held by the base class into its status, its page number and a block
 * of per-slot heart-rate values.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr;

public class EraFormat02_24hr_HeartRate extends EraFormat02_24hr_Base {
    private static final int dataLength = 62;

    public EraFormat02_24hr_HeartRate() {
        super();
    }

    public EraFormat02_24hr_HeartRate(byte[] data) {
        super(data, dataLength);
    }

    public int Status() {
        return (int) raw_data[1] & 0xFF;
    }

    public int Page() {
        return (int) raw_data[2] & 0x0F;
    }

    /**
     * Offsets 3 to 122 give 120 readings, one unsigned byte per slot, so a byte of 0xB4 reads as
     * 180 rather than -76.
     */
    public int[] HeartRate() {
        int[] arrHeartRate = new int[120];
        for (int i = 0; i < 120; i++) {
            arrHeartRate[i] = (int) raw_data[i + 3] & 0xFF;
        }
        return arrHeartRate;
    }

    public int Checksum() {
        return (int) raw_data[123] & 0xFF;
    }
}
