/*
 * Holds a raw packet's bytes for subclasses that decode fields from fixed offsets. Also splits the
 * shared first header byte into a two-bit transfer value and a three-bit toggle.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr;

public class EraFormat02_24hr_Base {
    protected byte[] raw_data;

    protected EraFormat02_24hr_Base() {

    }

    protected EraFormat02_24hr_Base(byte[] data, int dataLength) {
        setData(data, dataLength);

    }

    public void setData(byte[] data, int dataLength) {
        raw_data = new byte[dataLength];
        raw_data = data;
    }

    public byte getTransfered() {
        byte transfer;
        byte firstByte = raw_data[0];
        // The byte is taken unsigned before the shift. For example, 0xC0 gives 3 and 0x80 gives 2.
        transfer = (byte) ((firstByte & 0xFF) >> 6);
        return transfer;
    }

    /**
     * Keeps only the low three bits, giving 0 to 7; for example, 0xC5 gives 5.
     */
    public byte getPacketToggle() {
        byte toggle;
        byte firstByte = raw_data[0];
        toggle = (byte) (firstByte & 0x07);
        return toggle;
    }
}
