/*
 * Adds exercise totals to the dated summary header. It reads exercise minutes from bytes 6 and 7,
 * a 12-bit aerobic time from the low nibble of byte 8 and byte 9, steps from the high nibble of
 * byte 8 with bytes 10 and 11, and 12-bit calories from bytes 12 and 13.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02SummaryPeriodicExercise extends EraFormat02SummaryMYDHMBase
{

	public EraFormat02SummaryPeriodicExercise()
	{
		super();
	}

	public EraFormat02SummaryPeriodicExercise(byte[] era_format_02_data)
	{
		super(era_format_02_data);
	}

	public int ExerciseTimeMin() { return (raw_data[6]<<8 | (raw_data[7] & 0xff)); }
	public int Steps() { return (((raw_data[8]>>4)<<8 | (raw_data[10] & 0xff))<<8 | (raw_data[11] & 0xff)); }
	public int AerobaticTime() { return (((raw_data[8]&0x0f)<<8 | (raw_data[9] & 0xff))); }
	public int CaloriesKCal() { return  ((raw_data[12]&0x0f)<<8 | (raw_data[13] & 0xff)); }
}
