package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02Time extends EraFormat02Base
{
	private int ItemId;		
	private int Month;
	private int Year;		
	private int Date;
	private int Hour;		
	private int Min;
	private int CheckSum;
	
	public EraFormat02Time()
	{
		super();
	}
	
	public EraFormat02Time( byte[] era_format_02_data )
	{
		super(era_format_02_data);
	}
	
	public byte getMode()
	{		
		return (byte)((raw_data[1] >> 4) & 0x0F);
	}
	
	public byte getYearMsb()
	{		
		return (byte)((int)(raw_data[1]) & 0x0F);
	}
	
	public byte getYearLsb()
	{		
		return raw_data[2];
	}
	
	/**
	 * Bytes 1 and 2 become four hex digits, so 0x01 0x2C give "012c" = 300. The mode nibble of
	 * byte 1 is masked off, so the top digit is always 0.
	 */
	public int Year()
	{
		String twoHexYear = String.format("%02x%02x",raw_data[1] & 0x0F,raw_data[2]);
		return (short)Integer.parseInt(twoHexYear, 16);
	}
	
	public int Month()
	{		
		return (int)raw_data[3];
	}
	
	public int Date()
	{		
		return (int)raw_data[4];
	}
	
	public int Hour()
	{		
		return (int)raw_data[5];
	}
	
	/**
	 * Minutes are returned unrounded, while the HRV, GPS and blood pressure records round to
	 * quarter hours.
	 */
	public int Min()
	{		
		return (int)raw_data[6];
	}
	
	
	public int CheckSum()
	{
		return (byte)((raw_data[15] >> 0) & 0x0F);
	}
	public int ItemId()
	{		
		return (byte)(raw_data[15] >> 4);
	}
	
}
