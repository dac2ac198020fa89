/*
 * Holds the 16-byte record that each format-02 reader decodes field by field.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

import java.util.Arrays;

public class EraFormat02Base
{
	protected byte[] raw_data = new byte[16];
	
	protected EraFormat02Base()
    {		
	}

	protected EraFormat02Base( byte[] era_format_02_data )
    {
        this.setData(era_format_02_data);
	}
	
	public void setData( byte[] era_format_02_data )
	{
		// Longer input is a frame with one leading byte, so bytes 1 to 16 are copied; other input
		// is kept as given.
		if( era_format_02_data.length > 16 )
		{
            byte[] era_cmd_data = Arrays.copyOfRange(era_format_02_data, 1, 17);
            raw_data = era_cmd_data;
		}
		else
        {
        	raw_data = era_format_02_data;
        }
     }
	 
	/**
	 * Byte 0 keeps this state in bits 6-7 and the toggle in bits 0-2, and the helper's getType
	 * reads the record type from bits 3-5.
	 */
	public byte getTransfered() { return (byte)(((int) raw_data[0] & 0xFF) >> 6); }

	public byte getPacketToggle()
	{
		return (byte)((int)raw_data[0] & 0x07);
	}
}
