/*
 * Splits a buffer into six-byte blood pressure records and decodes each record's minute, mode,
 * systolic, diastolic and heart rate fields by fixed offset.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

public class EraFormat02_BloodPressure extends EraFormat02_Base{

    private static final int dataLength = 6;

    public static EraFormat02_BloodPressure[] getBloodPressureRecords(byte[] raw_data){
        try {
            // Integer division drops a trailing partial record: 20 bytes give 3 records and the
            // last 2 bytes are ignored. A null buffer throws here, and the catch returns null.
            int countAll = raw_data.length / dataLength;

            EraFormat02_BloodPressure[] retObj = new EraFormat02_BloodPressure[countAll];

            for(int i = 0; i < retObj.length; i++){
                byte[] tmp = new byte[dataLength];
                System.arraycopy(raw_data, i*dataLength, tmp, 0, dataLength);
                retObj[i] = new EraFormat02_BloodPressure(tmp);

            }
            return retObj;
        } catch (Exception e){
            return null;
        }
    }

    public EraFormat02_BloodPressure(){

    }

    public EraFormat02_BloodPressure(byte[] raw_data){
        super(raw_data, dataLength);
    }

    public int Minute(){
        // Little-endian 16-bit value in bytes 0 and 1. Byte 0 is the same byte that the base class
        // flag getters read.
        return ((int)(raw_data[1]) & 0xFF) * 256 + ((int)(raw_data[0]) & 0xFF);
    }
    public int Mode(){
        return (int)(raw_data[2]) & 0xFF;
    }
    public int SysBP(){
        return (int)(raw_data[3]) & 0xFF;
    }
    public int DiaBP(){
        return (int)(raw_data[4]) & 0xFF;
    }
    public int HR(){
        return (int)(raw_data[5]) & 0xFF;
    }
}
