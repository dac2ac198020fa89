/*
 * Splits a buffer into eight-byte HRV records and decodes each record's 16-bit minute, mode, HRV
 * value, score and a 24-bit reserved field.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

public class EraFormat02_HRV extends EraFormat02_Base {

    private static final int dataLength = 8;
    public EraFormat02_HRV(){

    }
    public static EraFormat02_HRV[] getHRVRecords(byte[] raw_data){
        try {
            // Trailing bytes that do not fill a record are dropped, so 17 bytes give 2 records. A
            // null buffer ends in the catch and returns null.
            int countAll = raw_data.length / dataLength;

            EraFormat02_HRV[] retObj = new EraFormat02_HRV[countAll];

            for(int i = 0; i < retObj.length; i++){
                byte[] tmp = new byte[dataLength];
                System.arraycopy(raw_data, i*dataLength, tmp, 0, dataLength);
                retObj[i] = new EraFormat02_HRV(tmp);

            }
            return retObj;
        } catch (Exception e){
            return null;
        }
    }

    public EraFormat02_HRV(byte[] raw_data){
        super(raw_data, dataLength);
        if(raw_data != null ) {
            int len = raw_data.length;

        }
    }

    public int Minute(){
        return ((int)(raw_data[1]) & 0xFF)*256 + ((int)(raw_data[0]) & 0xFF);
    }
    public int Mode(){
        return (int)(raw_data[2]) & 0xFF;
    }
    public int HRV(){
        return (int)(raw_data[3]) & 0xFF;
    }
    public int Score(){
        return (int)(raw_data[4]) & 0xFF;
    }
    public int Reserved(){
        // Little-endian over bytes 5 to 7, with byte 7 weighted 65536 and byte 6 weighted 256.
        return ((int)(raw_data[7]) & 0xFF) * 65536 + ((int)(raw_data[6]) & 0xFF) * 256 + ((int)(raw_data[5]) & 0xFF);
    }
}
