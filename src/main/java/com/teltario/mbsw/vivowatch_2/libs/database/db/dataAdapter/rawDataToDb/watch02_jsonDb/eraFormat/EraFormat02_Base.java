/*
 * Holds the raw packet bytes shared by the format subclasses and decodes the header in byte 0: one
 * getter reads its top two bits, the other its low three bits.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat;

public class EraFormat02_Base {
    private static final String LOG_TAG = EraFormat02_Base.class.getSimpleName();

    protected byte[]    raw_data;

    protected EraFormat02_Base() {
        // constructor
    }

    protected EraFormat02_Base(byte[] data, int dataLength) {
        setData(data, dataLength);
    }

    public void setData(byte[] data, int dataLength) {
        raw_data = new byte[dataLength];
        raw_data = data;
    }

    public byte getTransfered() {
        byte firstByte = raw_data[0];

        // Masking first keeps the shift unsigned, so 0xC5 gives 3 and never a negative value.
        byte transfer  = (byte)( (firstByte & 0xFF) >> 6 );
        return transfer;
    }

    public byte getPacketToggle() {
        byte firstByte = raw_data[0];

        // Keeps only the low three bits, 0..7; for example, 0xC5 gives 5.
        byte toggle  = (byte)( firstByte & 7 );
        return toggle;
    }

}
