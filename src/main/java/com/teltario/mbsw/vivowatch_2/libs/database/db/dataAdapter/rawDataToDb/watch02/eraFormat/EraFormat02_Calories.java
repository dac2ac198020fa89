/*
 * Decodes 48 bytes into 24 little-endian 16-bit calorie values.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

public class EraFormat02_Calories extends EraFormat02_Base {

	private static final int dataLength = 24 * 2;
	
	public EraFormat02_Calories(){
		
	}

	public EraFormat02_Calories(byte[] data){
		super(data, dataLength);
	}
	
	public int[] Calories(){
		
		try{
			int[] retVal = new int[24];
			for (int i = 0; i < 24; i++){
				// Entry i comes from bytes 2i and 2i+1, so entry 1 uses bytes 2 and 3. A buffer
				// under 48 bytes throws inside the loop and the whole call returns null.
				retVal[i] = ((int)(raw_data[i*2+1]) & 0xFF)*256 + ((int)(raw_data[i*2]) & 0xFF);
			}
			return retVal;
		}catch (Exception e){
			return null;
		}
	}
}
