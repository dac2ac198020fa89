/*
 * Decodes one 16-byte activity record from the base class buffer. Most field pairs keep an item id
 * in the high nibble of their first byte and a 12-bit value below it, so those values run 0 to
 * 4095.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

public class EraFormat02Activity extends EraFormat02Base
{

	public EraFormat02Activity()
	{
		super();
	}

	public EraFormat02Activity(byte[] era_format_02_data)
	{
		super(era_format_02_data);
	}

	public int Hour() { return (raw_data[1] & 0x1f); }

	/**
	 * The top three bits of byte 1 give a slot 0 to 7. For 0x65 the slot is 3, so (3+1)*7.5 = 30,
	 * minus 15 gives 15, while the low five bits give hour 5.
	 */
	public int Min() { return (int)(((((raw_data[1]>=0 ?raw_data[1]:256+raw_data[1])/32 ) & 0x07)+1)*(60.0/8))-15; }

	public int ItemId_01() { return raw_data[2] >> 4; }

	public int Steps() { return ((raw_data[2]&0xf) << 8 | (raw_data[3] & 0xff)); }

	public int ItemId_02() { return raw_data[4] >> 4; }

	public int Calories() { return ((raw_data[4] & 0xf) << 8 | (raw_data[5] & 0xff)); }

	public int ItemId_03() { return raw_data[6] >> 4; }

	public int HR() { return (raw_data[7] & 0xff); }

	public int ItemId_04() { return raw_data[8] >> 4; }

	public int UV() { return ((raw_data[8] & 0xf) << 8 | (raw_data[9] & 0xff)); }

	public int ItemId_05() { return raw_data[10] >> 4; }

	public int Light() { return ((raw_data[10] & 0xf) << 8 | (raw_data[11] & 0xff)); }

	public int CheckSum() { return (raw_data[15] & 0xf); }

	public int ItemId_0f() { return raw_data[15] >> 4; }
}
