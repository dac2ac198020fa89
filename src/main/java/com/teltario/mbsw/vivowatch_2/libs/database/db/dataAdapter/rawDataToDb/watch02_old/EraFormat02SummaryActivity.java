/*
 * Decodes a daily activity summary. Steps form a 20-bit value from the low nibble of byte 1 and
 * bytes 2 and 3, and calories span bytes 4 and 5. Four 12-bit time fields follow, each with an
 * item id in its high nibble.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02SummaryActivity extends EraFormat02Base
{

	public EraFormat02SummaryActivity()
	{
		super();
	}

	public EraFormat02SummaryActivity(byte[] era_format_02_data)
	{
		super(era_format_02_data);
	}

	public int Steps()
	{
		// For example, a low nibble of 0x01 with bytes 0x86 and 0xA0 gives 0x186A0 = 100000 steps.
		return (((raw_data[1] & 0x0f) << 8 | (raw_data[2] &0xff))<<8 | (raw_data[3] &0xff));
	}

	public int Calories() { return ((raw_data[4]<<8) | (raw_data[5] & 0xff)); }
	
	public int ItemId_01()
	{
		return raw_data[6] >> 4;
	}

	public int NotInUserTime() { return ((raw_data[6]&0x0f)<<8 | (raw_data[7] & 0xff)); }

	public int ItemId_02()
	{
		return raw_data[8] >> 4;
	}

	public int WalkingTime() { return ((raw_data[8]&0x0f)<<8 | (raw_data[9] & 0xff)); }

	public int ItemId_03()
	{
		return raw_data[10] >> 4;
	}
	public int RunningTime() { return ((raw_data[10]&0x0f)<<8 | (raw_data[11] & 0xff));}

	public int ItemId_04()
	{
		return raw_data[12] >> 4;
	}

	public int SteadyTime() { return ((raw_data[12]&0x0f)<<8 | (raw_data[13] & 0xff));}

	public int MoveQuality() { return ((raw_data[14])); }

	public int CheckSum() { return (raw_data[15] & 0x0f); }

	public int ItemId_0f()
	{
		return raw_data[15] >> 4;
	}

	public int HI(){ return (raw_data[15]); }
}
