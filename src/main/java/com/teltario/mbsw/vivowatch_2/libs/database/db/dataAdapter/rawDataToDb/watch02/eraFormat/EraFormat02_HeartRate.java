/*
 * Wraps 24*60 = 1440 heart rate bytes and returns them as unsigned ints from 0 to 255. A buffer
 * shorter than 1440 makes HeartRate() throw.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

public class EraFormat02_HeartRate extends EraFormat02_Base {

    private static final int dataLength = 24 * 60;

    public EraFormat02_HeartRate() { }

    public EraFormat02_HeartRate(byte[] data) {
        super(data, dataLength);
    }

    public int[] HeartRate() {
        int[] retVal = new int[dataLength];
        for(int i = 0; i < retVal.length; i++){
            retVal[i] = (int)raw_data[i] & 0xFF;
        }
        return retVal;
    }
}
