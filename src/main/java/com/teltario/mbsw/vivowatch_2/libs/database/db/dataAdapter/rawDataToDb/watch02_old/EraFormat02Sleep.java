/*
 * Decodes a sleep record. Byte 1 gives the hour and a 7.5-minute slot, and bytes 2 to 5 and 6 to 9
 * each pack sixteen 2-bit values for sleep mode and toss-and-turn counts. Light, heart rate, and
 * item id with checksum follow.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02Sleep extends EraFormat02Base
{
	
	public EraFormat02Sleep()
	{
		super();
	}

	public EraFormat02Sleep(byte[] era_format_02_data)
	{
		super(era_format_02_data);
	}
	
	public int Hour()
	{ 
        return (raw_data[1] & 0x1f);
    }

	public int Min()
	{
		int MinEndPoint;

	    // For byte 0x65 the slot is 3, which gives (3+1)*7.5 = 30.
	    MinEndPoint = (raw_data[1]  >=0? raw_data[1]:(256+raw_data[1]))/32 &0x07;
	    MinEndPoint = MinEndPoint+1;	    
		return (int)(MinEndPoint*7.5);
	}
	
	public byte SleepModeInMin(byte Min)
	{
		return SMM(Min);
	}
	
	private byte SMM(byte Min)
	{
		// Minute 0 reads bits 0-1 of byte 5 and minute 5 reads bits 2-3 of byte 4, so minutes 0 to
		// 15 walk from byte 5 down to byte 2.
		byte byteCount = (byte)(5 - (Min/4));
		byte bitOffset = (byte)(Min%4);
		return (byte)((raw_data[byteCount] >> (2*bitOffset))&0x03);
	}
	
	public byte TossAndTurnTimesInMin(byte Min)
	{
		return TTT(Min);
	}
	
	private byte TTT(byte Min)
	{
		byte byteCount = (byte)(9 - (Min/4));
		byte bitOffset = (byte)(Min%4);
		return (byte)((raw_data[byteCount] >> (2*bitOffset))&0x03);
	}
	
	public int ItemId_06()
	{
		return raw_data[10] >> 4;
	}
	
	public int Light()
	{
		return  ((raw_data[10]&0xf)<<8 | (raw_data[11]&0xff));
	}
	public int HR() { return (raw_data[12] & 0xff); }
	
	public int CheckSum() { return  (byte)(raw_data[15] & 0x0f); }
	
	public int ItemId_0f()
	{
		return raw_data[15] >> 4;
	}
}
