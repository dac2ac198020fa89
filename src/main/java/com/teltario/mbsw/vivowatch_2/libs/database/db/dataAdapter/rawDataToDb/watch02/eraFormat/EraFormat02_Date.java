/*
 * Decodes a date record: a little-endian 16-bit year in bytes 0 and 1, then one byte each for
 * month and day.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

public class EraFormat02_Date extends EraFormat02_Base {

	private static final int dataLength = 8;
	
	public EraFormat02_Date(){

	}
	
	public EraFormat02_Date(byte[] raw_data){
		
		super(raw_data, dataLength);
	}
	
	public int Year(){
		return ((int)(raw_data[1]) & 0xFF)*256 + ((int)(raw_data[0]) & 0xFF);
	}
	public int Month(){
		return (int)(raw_data[2]) & 0xFF;
	}
	public int Day(){
		return (int)(raw_data[3]) & 0xFF;
	}
	@Deprecated
	public int Reserved(){
		// Returns zero without reading the buffer.
		return 0;
	}
}
