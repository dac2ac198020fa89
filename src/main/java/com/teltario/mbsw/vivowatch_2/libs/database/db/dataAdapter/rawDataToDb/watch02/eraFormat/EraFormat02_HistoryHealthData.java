/*
 * Slices one 8*1024-byte history block into sections at fixed offsets: an 8-byte signature, an
 * 8-byte date, a 16-byte summary, 32 sleep bytes, 720 bytes of packed activity states, then 1440
 * step bytes, 1440 heart rate bytes, 48 calorie bytes, 128 six-byte blood pressure records and 360
 * eight-byte HRV records. Each accessor returns a new array for its section, sized like the inputs
 * of the other record classes here. Each offset is the sum of the section sizes before it, so
 * resizing one section shifts all that follow. Most accessors log and return null when the buffer
 * is too short.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class EraFormat02_HistoryHealthData extends EraFormat02_Base {
    private final String TAG = Tag.Companion.getHEADER()+EraFormat02_HistoryHealthData.class.getSimpleName();

    /**
     * The accessors below read only the first 7360 of these bytes.
     */
    private static final int dataLength = 8*1024;
    public EraFormat02_HistoryHealthData(){ }
    public EraFormat02_HistoryHealthData(byte[] data){
        super(data, dataLength);
    }

    public byte[] Signature(){
        try{
            byte[] a = new byte[8];
            System.arraycopy(raw_data, 0, a, 0, 8);
            return a;
        }catch (Exception e){
            Log.e(TAG, "[sig]"+" ex: "+e.toString());
        }
        return null;
    }
    public byte[] Date(){
        try{
            byte[] a = new byte[8];
            System.arraycopy(raw_data, 8, a, 0, 8);
            return a;
        }catch (Exception e){
            Log.e(TAG, "[date]"+" ex: "+e.toString());
        }
        return null;
    }
    public byte[] Summary(){
        try{
            byte[] a = new byte[2*8];
            // Bytes 16 to 31, two eight-byte blocks.
            System.arraycopy(raw_data, 16, a, 0, 2*8);
            return a;
        }catch (Exception e){
            Log.e(TAG, "[sum]"+" ex: "+e.toString());
        }
        return null;
    }
    public byte[] Sleep(){
        try{
            byte[] sleep1 = new byte[8];
            byte[] sleep2 = new byte[8];
            byte[] sleep3 = new byte[8];
            byte[] sleep4 = new byte[8];
            System.arraycopy(raw_data, 32, sleep1, 0, 8);
            System.arraycopy(raw_data, 40, sleep2, 0, 8);
            System.arraycopy(raw_data, 48, sleep3, 0, 8);
            System.arraycopy(raw_data, 56, sleep4, 0, 8);

            // Returns bytes 32 to 63 as one array: four eight-byte blocks in order, each the size
            // of a sleep summary record.
            byte[] a = new byte[4*8];
            System.arraycopy(raw_data, 32, a, 0, 4*8);
            return a;
        }catch (Exception e){
            Log.e(TAG, "[sleep]"+" ex: "+e.toString());
        }
        return null;
    }
    public byte[] ActivityState(){
        try{
            int dataLength = 24 * 60;
            // The 720 raw bytes expand to 1440 states, two per byte.
            int dataLengthRaw = 12 * 60;

            byte[] a = new byte[dataLength];

            // each raw byte packs two 4-bit states
            for(int i = 0; i < dataLengthRaw; i++){
                // The low nibble comes first, so raw byte 0x3A yields states 10 then 3. The >> 4
                // on a negative byte sign-extends, and the 0x0F mask removes that.
                a[i*2] = (byte)(raw_data[64+i] & 0x0f);
                a[i*2+1] = (byte)((raw_data[64+i] >> 4) & 0x0F);
            }
            return a;
        }catch (Exception e){
            Log.e(TAG, "[states]"+" ex: "+e.toString());
        }
        return null;
    }
    public byte[] Steps(){
        try{
            int dataLength = 24 * 60;

            byte[] a = new byte[dataLength];
            // Steps begin at 64 + 720 = 784, right after the packed states, and end at 2223.
            System.arraycopy(raw_data, 8*8+12*60, a, 0, dataLength);
            return a;
        }catch (Exception e){
            Log.e(TAG, "[steps]"+" ex: "+e.toString());
        }
        return null;
    }
    public byte[] HeartRate(){
        try{
            int dataLength = 24 * 60;

            byte[] a = new byte[dataLength];
            // Heart rate starts at 784 + 1440 = 2224 and ends at 3663.
            System.arraycopy(raw_data, 8*8+12*60+1440, a, 0, dataLength);
            return a;
        }catch (Exception e){
            Log.e(TAG, "[hr]"+" ex: "+e.toString());
        }
        return null;
    }
    public byte[] Calories(){
        try{
            int dataLength = 2 * 24;

            byte[] a = new byte[dataLength];
            // Calories start at 2224 + 1440 = 3664 and take 48 bytes, 24 two-byte values.
            System.arraycopy(raw_data, 8*8+12*60+1440+1440, a, 0, dataLength);
            return a;
        }catch (Exception e){
            Log.e(TAG, "[cal]"+" ex: "+e.toString());
        }
        return null;
    }
    public byte[] Blood_Pressure(){
        class BpR{
            public final int bpRawDataLen = 6;
            public final byte[] mRecord = new byte[bpRawDataLen];

            public BpR(byte[] data, int startIndex){
                // Copies a record only when the data is present and holds all six bytes from
                // startIndex. Otherwise mRecord stays all zero.
                if(null != data)
                    if(0 <= startIndex)
                        if(data.length >= startIndex + bpRawDataLen){
                            System.arraycopy(data, startIndex, mRecord, 0, bpRawDataLen);
                        }
            }
        }

        BpR[] bpRecords = new BpR[128];

        for(int i = 0; i < bpRecords.length; i++){
            bpRecords[i] = new BpR(raw_data, 8*8+12*60+1440+1440+2*24+i*6);
        }

        byte[] retVal = new byte[128 * 6];
        // Blood pressure occupies bytes 3712 to 4479, 128 records of 6 bytes. This method has no
        // try block, so a short buffer throws instead of returning null.
        System.arraycopy(raw_data, 8*8+12*60+1440+1440+2*24, retVal, 0, 128 * 6);

        return retVal;
    }
    public byte[] HRV(){
        class HrvR{
            public final int hrvRawDataLen = 8;
            public final byte[] mRecord = new byte[hrvRawDataLen];

            public HrvR(byte[] data, int startIndex){
                // Same guard as the blood pressure record: any record that does not fully fit
                // leaves mRecord all zero.
                if(null != data)
                    if(0 <= startIndex)
                        if(data.length >= startIndex + hrvRawDataLen){
                            System.arraycopy(data, startIndex, mRecord, 0, hrvRawDataLen);
                        }
            }
        }

        HrvR[] hrvRecords = new HrvR[360];

        for(int i = 0; i < hrvRecords.length; i++){
            hrvRecords[i] = new HrvR(raw_data, 8*8+12*60+1440+1440+2*24+128*6+i*8);
        }

        byte[] retVal = new byte[360 * 8];
        // HRV records start at 3712 + 768 = 4480 and span 2880 bytes, ending at 7359. Like
        // Blood_Pressure, this method throws on a short buffer.
        System.arraycopy(raw_data, 8*8+12*60+1440+1440+2*24+128*6, retVal, 0, 360 * 8);

        return retVal;
    }
}
