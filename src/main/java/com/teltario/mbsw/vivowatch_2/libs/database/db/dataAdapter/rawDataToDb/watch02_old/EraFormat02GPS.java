/*
 * Decodes a GPS record. Byte 1 splits into the mode nibble read by the helper's getGPSMode and the
 * month. Bytes 2 to 6 give year, date, hour, minute and second, and later bytes hold big-endian
 * coordinates.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02GPS extends EraFormat02Base
{
	private int ItemId;		
	private int Month;
	private int Year;		
	private int Date;
	private int Hour;		
	private int Min;
	private int CheckSum;
	
	public EraFormat02GPS()
	{
		super();
	}
	
	public EraFormat02GPS( byte[] era_format_02_data )
	{
		super(era_format_02_data);
	}
	
	public byte getMode()
	{		
		return (byte)((raw_data[1] >> 4) & 0x0F);
	}
	
	public byte getMonth()
	{		
		return (byte)((int)(raw_data[1]) & 0x0F);
	}
	
	
	public byte getYear()
	{		
		return raw_data[2];
	}
	
	public int Date()
	{		
		return (int)raw_data[3];
	}
	
	public int Hour()
	{		
		return (int)raw_data[4];
	}
	
	public int Min()
	{		
		// Rounds down to a quarter hour: 50 gives 45.
		return (raw_data[5] / 15) * 15;
	}

	public int Sec()
	{		
		return (int)raw_data[6];
	}
	
	public float Latitude()
	{
		// Joins bytes 7 to 10 big-endian, masking each to 0-255 so sign bits don't spread. For
		// example, 0x00 0x01 0x00 0x02 gives 65538, which is then widened to float.
		int Latitude = raw_data [7] & 0xff;
		Latitude <<= 8;
		Latitude |= raw_data [8] & 0xff;
		Latitude <<= 8;
		Latitude |= raw_data [9] & 0xff;
		Latitude <<= 8;
		Latitude |= raw_data [10] & 0xff;
		
		return Latitude;
	}

	public float Longitude()
	{
		// Uses the same big-endian join over bytes 11 to 14.
		int Longitude = raw_data [11] & 0xff;
		Longitude <<= 8;
		Longitude |= raw_data [12] & 0xff;
		Longitude <<= 8;
		Longitude |= raw_data [13] & 0xff;
		Longitude <<= 8;
		Longitude |= raw_data [14] & 0xff;
		
		return Longitude;
	}

	public float Altitude()
	{
		int Altitude = raw_data [11] & 0xff;
		Altitude <<= 8;
		Altitude |= raw_data [12] & 0xff;
		Altitude <<= 8;
		Altitude |= raw_data [13] & 0xff;
		Altitude <<= 8;
		Altitude |= raw_data [14] & 0xff;
		Altitude <<= 8;
		Altitude |= raw_data [15] & 0xff;
		
		return Altitude;
	}
}
