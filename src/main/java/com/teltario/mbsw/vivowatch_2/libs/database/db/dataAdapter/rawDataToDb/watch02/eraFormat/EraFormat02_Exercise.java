/*
 * Cuts an exercise data block into 32-byte point records that follow a 3-byte header, and decodes
 * each record's position, speed, altitude, heart rate, aerobic bits, distance, steps and calories.
 * Doubles and floats are read little-endian through ByteBuffer. Integer fields are built from
 * little-endian byte pairs or triples. The getters with a try block log a failure under TAG and
 * return zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class EraFormat02_Exercise extends EraFormat02_Base {
	private final String TAG = Tag.Companion.getHEADER()+EraFormat02_Exercise.class.getSimpleName();

	private static final int dataLength = 32;
	public EraFormat02_Exercise(){
		
	}
	public EraFormat02_Exercise(byte[] raw_data){

		super(raw_data, dataLength);
		
		if(raw_data != null ) {
			int len = raw_data.length;
			
		}
	}
	
	public static List<EraFormat02_Exercise> getExercisePeriodRecords(byte[] data){
		try{
			// A null buffer, one shorter than 3 bytes, or any exception gives null instead of a
			// list. A buffer of 3 to 35 bytes gives an empty list.
			if(data != null && data.length >= 3) {
				List<EraFormat02_Exercise> retList = new ArrayList<EraFormat02_Exercise>();
				// Records start at offset 3, each 32 bytes long. The check data.length > i + 32
				// needs at least one byte past the record, so with 67 bytes only the record at 3
				// is taken, because 67 > 67 fails for the record at 35.
				for (int i = 3; i < data.length; i+=32) {
					if (data.length > i + 32) {

						byte tempArr [] = new byte[32];
						System.arraycopy(data, i, tempArr, 0, 32);
						retList.add(new EraFormat02_Exercise(tempArr));
					}
					else{
						break;
					}
				}
				return retList;
			}

		}catch (Exception ex){
		}
		return null;
	}

	public double Latitude() {
		try {
			// Latitude is a double in bytes 0 to 7. Wrapping with an offset sets the buffer
			// position, so getDouble reads from there.
			ByteBuffer bb1 = ByteBuffer.wrap(raw_data, 0, 8);
			bb1.order(ByteOrder.LITTLE_ENDIAN);
			return bb1.getDouble();

		}catch (Exception ex){
			Log.e(TAG, "[Longitude] error = "+ex.toString());
		}
		return 0.0;
	}

	public double Longitude() {
		try {
			ByteBuffer bb1 = ByteBuffer.wrap(raw_data, 8, 8);
			bb1.order(ByteOrder.LITTLE_ENDIAN);
			return bb1.getDouble();

		}catch (Exception ex){
			Log.e(TAG, "[Longitude] error = "+ex.toString());
		}
		return 0;
	}

	public double Speed() {
		double retVal = 0.0;
		try {
			int tempInt = ((int) (raw_data[17]) & 0xFF) * 256
					+ ((int) (raw_data[16]) & 0xFF);

			// Stored in hundredths: byte 16 = 0xE8 and byte 17 = 0x03 give 1000, which is returned
			// as 10.0.
			retVal = tempInt*0.01;

		}catch (Exception ex){
			Log.e(TAG, "[] error = "+ex.toString());
		}
		return retVal;
	}

	public double Altitude() {

		try {
			ByteBuffer bb1 = ByteBuffer.wrap(raw_data, 18, 4);
			bb1.order(ByteOrder.LITTLE_ENDIAN);

			float rawAltitude = bb1.getFloat();

			// The float in bytes 18 to 21 is scaled by 0.1, so a stored 1234.0 gives about 123.4.
			return rawAltitude*0.1;

		}catch (Exception ex){
			Log.e(TAG, "[Longitude] error = "+ex.toString());
		}
		return 0.0;
	}

	public int HeartRate() {
		return (int)(raw_data[22]) & 0xFF;
	}


	// upper two bits of byte 23
	public int Aerobic() {
		// By precedence this is (raw_data[23] >> 6) & 0x03, so the mask removes the sign bits that
		// the arithmetic shift brings in.
		return raw_data[23] >> 6 & 0x03;
	}
	// bytes 25..24 form the high part, the low six bits of byte 23 the low part
	public double Distance(){
		int highPart = ((int)(raw_data[25]) & 0xFF) * 256 + ((int)(raw_data[24]) & 0xFF);
		int lowPart = ((int)(raw_data[23]) & 0xFF) & 0x3F;
		// Distance has 22 bits and shares byte 23 with Aerobic. A high part of 10 and low bits of
		// 5 give 10*64+5 = 645, which is scaled by 0.001 to 0.645.
		double tempI = highPart * 64 + lowPart;
		tempI = 0.001 * tempI;

		return tempI;
	}

	public int Step(){

		int retVal = 0;

		try {
			// Unsigned 24-bit little-endian value in bytes 26 to 28. Calorie below reads bytes 29
			// to 31 the same way.
			retVal = ((int) (raw_data[28]) & 0xFF) * 65536 + ((int) (raw_data[27]) & 0xFF) * 256
					+ ((int) (raw_data[26]) & 0xFF);
		}catch (Exception ex){
			Log.e(TAG, "[Step] error = "+ex.toString());
		}
		return retVal;
	}

	public int Calorie(){
		int retVal = 0;

		try {

			retVal = ((int)(raw_data[31]) & 0xFF)*65536 + ((int)(raw_data[30]) & 0xFF)*256 + ((int)(raw_data[29]) & 0xFF);
		}catch (Exception ex){
			Log.e(TAG, "[Step] error = "+ex.toString());
		}
		return retVal;
	}
	@Deprecated
	public int Checksum(){
		return 0;
	}
}
