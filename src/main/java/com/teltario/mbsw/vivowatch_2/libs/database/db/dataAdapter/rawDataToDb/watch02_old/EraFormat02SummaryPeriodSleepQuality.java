/*
 * Adds sleep totals to the dated summary header. The nibbles of byte 6 form the top bits of two
 * 12-bit minute counts, completed by bytes 8 and 7, and byte 14 holds the toss-and-turn count.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02SummaryPeriodSleepQuality extends EraFormat02SummaryMYDHMBase
{

	public EraFormat02SummaryPeriodSleepQuality()
	{
		super();
	}

	public EraFormat02SummaryPeriodSleepQuality(byte[] era_format_02_data)
	{
		super(era_format_02_data);
	}

	public int ComfortSleepTimeMin() { return (((raw_data[6]>>4)<<8 | (raw_data[8] & 0xff))); }

	public int SleepTimeMin() { return (((raw_data[6]&0x0f)<<8 | (raw_data[7] & 0xff))); }

	public int TossAndTurnTimes() { return  ((int)raw_data[14]); }
}
