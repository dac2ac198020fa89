/*
 * Holds the raw byte array that each record class decodes, and reads two flag fields packed into
 * byte 0 of it.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02.eraFormat;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class EraFormat02_Base {

	private static final String TAG = Tag.Companion.getHEADER()+EraFormat02_Base.class.getSimpleName();

	protected byte[] raw_data;
	
	protected EraFormat02_Base() {

	}
	
	protected EraFormat02_Base(byte[] raw_data, int data_len) {

		setData(raw_data, data_len);
	}

	public void setData(byte[] raw_data, int data_len) {
		
		this.raw_data = new byte[data_len];

		// The caller's array itself becomes raw_data. Later getters index into it without bounds
		// checks, so a shorter array makes them throw.
		this.raw_data = raw_data;
	}
	
	public byte getTransfered(){
		
		// Masking with 0xFF before the shift keeps sign extension out, so a byte 0xC5 yields 3,
		// its top two bits.
		return (byte)((raw_data[0] & 0xFF) >> 6);
	}
	public byte getPacketToggle(){
		
		return (byte)(raw_data[0] & 0x07);
	}
}
