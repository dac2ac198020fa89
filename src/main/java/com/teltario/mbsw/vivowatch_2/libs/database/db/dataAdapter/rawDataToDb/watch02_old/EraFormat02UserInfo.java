package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

import java.util.Arrays;

/**
 * 可穿載裝置使用者資訊
 */
public class EraFormat02UserInfo
{
	protected byte[] raw_data = new byte[40];	///< local copy of stored data

	public EraFormat02UserInfo() { }
	public EraFormat02UserInfo(byte[] data) { setData(data); }

	/**
	 * The record is 40 bytes (the fields below end at byte 39). Input longer than 40 bytes drops its
	 * first byte and keeps bytes 1 to 40. Shorter or equal input is held as the same array.
	 */
	public void setData(byte[] data) {
		if ( data.length > 40 )
			raw_data = Arrays.copyOfRange(data,1,41);
		else raw_data = data;
	}
	public byte getValidTag() {
		// Mask 0xAA keeps bits 1, 3, 5 and 7 of byte 0. Gender below reads bit 0 of the same byte.
		return (byte)(raw_data[0] & 0xAA);
	}
	public byte Gender() {
		return (byte)(raw_data[0] & 0x01);
	}
	public int BirthDayYear() {
		int year = (int)raw_data[1] & 0xFF;
		year <<= 8;
		return (year | ((int)raw_data[2] & 0xFF ));
	}
	public int BirthDayMonth() {
		return (int)raw_data[3] & 0xFF;
	}
	public int BirthDayDate() {
		return (int)raw_data[4] & 0xFF;
	}

	public int Height() {
		int height = (int)raw_data[5] & 0xFF;
		// Big-endian 16-bit value, so bytes 0x01 and 0x2C give 300. Weight uses the same layout in
		// bytes 7 and 8.
		return (height <<= 8) | ((int)raw_data[6] & 0xFF );
	}

	public int Weight() {
		int weight = (int)raw_data[7] & 0xFF;
		return (weight <<= 8) | ((int)raw_data[8] & 0xFF );
	}

	public String Name() {
		// Bytes 9 to 31, 23 bytes of text; trim drops the NUL padding after a shorter name.
		return new String(raw_data, 9, 23).trim();
	}
	public int initialTargetSteps() {
		int initialTargetSteps = (int)raw_data[32] & 0xFF;
		for (int i=33;i<=35;i++) {
			initialTargetSteps = (initialTargetSteps <<= 8 ) | ((int)raw_data[i] & 0xFF );
		}
		return initialTargetSteps;
	}
	public int initialTargetCalories() {
		int initialTargetCalories = (int)raw_data[36] & 0xFF;
		for (int i=37;i<=39;i++) {
			initialTargetCalories = (initialTargetCalories <<= 8 ) | ((int)raw_data[i] & 0xFF );
		}
		return initialTargetCalories;
	}
}
