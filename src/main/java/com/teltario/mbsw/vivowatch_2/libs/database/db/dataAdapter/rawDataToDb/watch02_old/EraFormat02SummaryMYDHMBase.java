/*
 * Serves as the base for summary records that begin with month, year, date, hour and minute in
 * bytes 1 to 5. The year is read as byte 2 plus 2000.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02SummaryMYDHMBase extends EraFormat02Base
{

	public EraFormat02SummaryMYDHMBase()
	{
		super();
	}

	public EraFormat02SummaryMYDHMBase(byte[] era_format_02_data) {
		super(era_format_02_data);
	}

	public int Month() { return (raw_data[1]&0x0f); }

	public int YearFrom2000() { return (int)raw_data[2]+2000; }

	public int Date() { return (int)raw_data[3]; }

	public int Hour() { return (int)raw_data[4]; }

	public int Min() { return (int)raw_data[5]; }
}
