/*
 * Wraps 24*60 = 1440 activity state bytes and turns them into unsigned ints from 0 to 255 through
 * State(), which reads the base class buffer directly and throws if that buffer is shorter than
 * 1440.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

public class EraFormat02_ActivityState extends EraFormat02_Base {

    private static final int dataLength = 24 * 60;

    public EraFormat02_ActivityState() { }

    public EraFormat02_ActivityState(byte[] data) {
        super(data, dataLength);
    }

    public int[] State() {
        int[] states = new int[dataLength];
        for (int i = 0; i < dataLength; i++){
            states[i] = (int)(raw_data[i]) & 0xFF;
        }
        return states;
    }

}
