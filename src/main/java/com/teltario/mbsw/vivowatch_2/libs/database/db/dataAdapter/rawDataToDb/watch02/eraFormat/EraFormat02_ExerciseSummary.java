/*
 * Extracts five-byte exercise summary entries from a block in which the entries begin at offset 2.
 * Each entry is a start time (hour, minute, second) plus a 16-bit record count. The static reader
 * keeps only entries whose time fields pass a range check, and logs a warning for each entry it
 * rejects.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EraFormat02_ExerciseSummary extends EraFormat02_Base {
    private static final int dataLength = 5;

    public static List<EraFormat02_ExerciseSummary> getExerciseSummaryRecords(byte[] data){
        try{
            if(data != null && data.length >= 3) {
                List<EraFormat02_ExerciseSummary> retList = new ArrayList<EraFormat02_ExerciseSummary>();

                // Each entry must be followed by at least one more byte. With 12 bytes only the
                // entry at 2 is read, because 12 > 12 fails for the entry at 7.
                for (int i = 2; i < data.length; i+=dataLength) {
                    if (data.length > i + dataLength) {

                        byte tempArr [] = new byte[dataLength];
                        System.arraycopy(data, i, tempArr, 0, dataLength);

                        int iHr = tempArr[0] & 0xFF;
                        int iMin = tempArr[1] & 0xFF;
                        int iSec = tempArr[2] & 0xFF;

                        // The 0 <= checks hold for any value after & 0xFF. Hour 24 is accepted, so
                        // 24:00:00 passes, while hour 25 or minute 60 is skipped with a warning.
                        if( 0 <= iHr && 24 >= iHr &&
                            0 <= iMin && 59 >= iMin &&
                            0 <= iSec && 59 >= iSec){
                            retList.add(new EraFormat02_ExerciseSummary(tempArr));
                        }
                        else{
                            Log.w("EraFormat02_ExerSum", "[getExerciseSummaryRecords] Wrong date.");
                        }
                    }
                    else{
                        break;
                    }
                }
                return retList;
            }

        }catch (Exception ex){
        }
        // Null, fewer than three bytes, or any exception gives null. Otherwise the result is a
        // list, possibly empty.
        return null;
    }

    public EraFormat02_ExerciseSummary(){

    }
    public EraFormat02_ExerciseSummary(byte[] data){
        super(data, dataLength);
    }

    public int Hour(){
        return (int)(raw_data[0]) & 0xFF;
    }
    // 0 - 59
    public int Minute(){
        return (int)(raw_data[1]) & 0xFF;
    }
    // 0 - 59
    public int Second(){
        return (int)(raw_data[2]) & 0xFF;
    }

    public int NumberOfRecord(){
        // Little-endian count in bytes 3 and 4: 0x2C, 0x01 gives 300.
        return ((int)(raw_data[4]) & 0xFF)*256 + ((int)(raw_data[3]) & 0xFF);
    }

}
