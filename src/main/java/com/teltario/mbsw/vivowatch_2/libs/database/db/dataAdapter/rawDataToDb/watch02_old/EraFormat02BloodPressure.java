/*
 * Decodes a blood pressure record. Byte 1 holds the mode nibble that the helper's
 * getBloodPressureMode also reads, plus the month; year, date, hour and minute follow, then the
 * readings in bytes 6 to 9.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02BloodPressure extends EraFormat02Base
{
	private int ItemId;		
	private int Month;
	private int Year;		
	private int Date;
	private int Hour;		
	private int Min;
	private int CheckSum;
	
	public EraFormat02BloodPressure()
	{
		super();
	}
	
	public EraFormat02BloodPressure( byte[] era_format_02_data )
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
		// Rounds down to a quarter hour, so 37 becomes 30.
		return (raw_data[5] / 15) * 15;
	}
	
	public int HeartRate()
	{		
		return (raw_data[6] & 0xFF);
	}
	
	/**
	 * Read as an unsigned byte, so the range is 0 to 255.
	 */
	public int SystolicPressure()
	{		
		return (raw_data[7] & 0xFF);
	}
	
    public int DiastolicPressure()
	{		
		return (int)raw_data[8];
	}
    
    public int PPG()
	{		
		return (int)raw_data[9];
	}

 
}
