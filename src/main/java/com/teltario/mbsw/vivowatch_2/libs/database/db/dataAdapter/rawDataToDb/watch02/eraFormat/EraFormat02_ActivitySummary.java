/*
 * Decodes a summary record from fixed offsets of the base class buffer: one-byte counters and
 * two-byte little-endian totals, with byte 0 left to the base class flag getters.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

public class EraFormat02_ActivitySummary extends EraFormat02_Base {
    private static final int dataLength = 21;

    public EraFormat02_ActivitySummary(){

    }

    public EraFormat02_ActivitySummary(byte[] data){
        super(data, dataLength);
    }

    public int BPMeasureCnt(){
        return (int)(raw_data[1]) & 0xFF;
    }
    public int WatchNotInUse(){
        // Little-endian 16-bit: high byte times 256 plus low byte, so byte 2 = 0x10 and byte 3 =
        // 0x02 give 2*256+16 = 528. The totals that follow use the same pattern on their own byte
        // pairs, up to bytes 12 and 13.
        return ((int)(raw_data[3]) & 0xFF)*256 + ((int)(raw_data[2]) & 0xFF);
    }
    public int WatchCharging(){
        return ((int)(raw_data[5]) & 0xFF)*256 + ((int)(raw_data[4]) & 0xFF);
    }
    public int Rest(){
        return ((int)(raw_data[7]) & 0xFF)*256 + ((int)(raw_data[6]) & 0xFF);
    }
    public int StaticActivity(){
        return ((int)(raw_data[9]) & 0xFF)*256 + ((int)(raw_data[8]) & 0xFF);
    }
    public int Walk(){
        return ((int)(raw_data[11]) & 0xFF)*256 + ((int)(raw_data[10]) & 0xFF);
    }
    public int Run(){
        return ((int)(raw_data[13]) & 0xFF)*256 + ((int)(raw_data[12]) & 0xFF);
    }
    public int SleepSummaryCnt(){return (int)(raw_data[14]) & 0xFF;}
    public int Checksum(){
        return (int)(raw_data[15]) & 0xFF;
    }
    /**
     * Returns a constant instead of reading any byte of the record.
     */
    public int Tag(){return 0xA1;}
}
