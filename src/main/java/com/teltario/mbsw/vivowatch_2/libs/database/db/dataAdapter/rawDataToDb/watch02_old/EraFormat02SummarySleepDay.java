/*
 * Extends the sleep-quality summary with two whole-byte fields: HI from byte 13 and sleep quantity
 * from byte 15.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02SummarySleepDay extends EraFormat02SummaryPeriodSleepQuality
{

	public EraFormat02SummarySleepDay()
	{
		super();
	}

	public EraFormat02SummarySleepDay(byte[] era_format_02_data)
	{
		super(era_format_02_data);
	}

	public int HI() { return  (int)(raw_data[13]); }

	public int SleepQuantity() { return (int)(raw_data[15]); }
}
