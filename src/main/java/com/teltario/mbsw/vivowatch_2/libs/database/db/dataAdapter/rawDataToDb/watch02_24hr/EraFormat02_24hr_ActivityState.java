package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr;

public class EraFormat02_24hr_ActivityState extends EraFormat02_24hr_Base {
    private static final int dataLength = 32;

    public EraFormat02_24hr_ActivityState() {
        super();
    }

    public EraFormat02_24hr_ActivityState(byte[] data) {
        super(data, dataLength);
    }

    public int Status() {
        return (int) raw_data[1] & 0xFF;
    }

    public int Page() {
        return (int) raw_data[2] & 0x0F;
    }

    public int[] State() {
        // Each byte at offsets 3 to 122 fills two adjacent slots, low 4 bits then high 4 bits,
        // giving 240 entries. For example, the byte at offset 3 fills slots 0 and 1.
        int[] arrState = new int[240];
        for (int i = 0; i < 120; i++) {
            arrState[i * 2] = (int) raw_data[i + 3] & 0x0F;
            arrState[i * 2 + 1] = ((int) raw_data[i + 3] >> 4) & 0x0F;
        }
        return arrState;
    }

    public int Checksum() {
        // The checksum is read from the byte right after the 120 state bytes.
        return (int) raw_data[123] & 0xFF;
    }
}
