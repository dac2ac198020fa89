/*
 * Splits a buffer into eight-byte sleep summary records and drops placeholders whose start and end
 * minutes are both 0. Each record decodes little-endian 16-bit start and end minutes plus a
 * one-byte count.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

import java.util.ArrayList;
import java.util.List;

public class EraFormat02_SleepSummary extends EraFormat02_Base {
    private static final int dataLength = 8;
    public EraFormat02_SleepSummary(){

    }
    public EraFormat02_SleepSummary(byte[] data){ // 8bytes
        super(data, dataLength);
    }

    public static List<EraFormat02_SleepSummary> getSleepSummaryRecords(byte[] data){
        try {
            List<EraFormat02_SleepSummary> retVal = null;
            if (data != null) {
                int len = data.length;

                int recCount = len / dataLength;
                // Only lengths that are an exact multiple of 8 are accepted: 24 bytes give 3
                // records, while 20 bytes or a null buffer return null. An empty array gives an
                // empty list.
                if (len == recCount * dataLength) {
                    retVal = new ArrayList<EraFormat02_SleepSummary>(2);

                    for (int i = 0; i < recCount; i++) {
                        byte[] tmp = new byte[dataLength];
                        System.arraycopy(data, i * dataLength, tmp, 0, dataLength);

                        EraFormat02_SleepSummary record = new EraFormat02_SleepSummary(tmp);

                        // Records with start and end both 0 are skipped, so the list can be
                        // shorter than recCount, or empty.
                        if (0 == record.StartMinute() && 0 == record.EndMunite()) {
                            continue;
                        }

                        retVal.add(record);
                    }
                    return retVal;
                }
            }
        }catch (Exception ex){
            return  null;
        }
        return  null;
    }

    public int Reserved1(){
        return (int)(raw_data[1]) & 0xFF;
    }
    public int StartMinute(){
        // Bytes 2 and 3, little-endian: 0x68, 0x01 gives 360. EndMunite reads bytes 4 and 5 the
        // same way.
        return ((int)(raw_data[3]) & 0xFF)*256 + ((int)(raw_data[2]) & 0xFF);
    }
    public int EndMunite(){
        return ((int)(raw_data[5]) & 0xFF)*256 + ((int)(raw_data[4]) & 0xFF);
    }
    public int TossCount(){
        return (int)(raw_data[6]) & 0xFF;
    }
    @Deprecated
    public int Checksum(){
        return 0;
    }
    /**
     * Constant value; nothing is read from the buffer.
     */
    public int Tag(){return 0xA2;}
}
