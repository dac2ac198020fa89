/*
 * Returns the unsigned byte at index minute+1 of the record for minutes up to 14, and -1 for any
 * later minute.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

/**
 * 可穿載裝置儲存格式
 */
public class EraFormat02ExerciseHR extends  EraFormat02Base
{
	public EraFormat02ExerciseHR(){}
	public EraFormat02ExerciseHR(byte[] data){ super(data); }
	public int AveHRMin(byte minute /*0-14*/) {
		return minute > 14 ? -1 : (int)raw_data[minute+1] & 0xFF;
	}
}
