/*
 * Converts between calendar fields, formatted time strings and epoch milliseconds, and between
 * bytes and hex strings. It also classifies raw format-02 records into enum values. Each
 * classifier strips the leading byte of a frame longer than 16 bytes, as EraFormat02Base.setData
 * does, then uses a bit field as an index into the enum's values(), falling back to the UNKNOWN
 * constant when indexing fails. The instance holds no state, so the lazily built singleton is only
 * a shared access point.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.MODE02_BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.MODE02_GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.MODE02_HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EraFormat02Helper {
    private static EraFormat02Helper m_instance = null;

    /**
     * Synchronized so that two threads racing on first use can't build two instances.
     */
    synchronized public static EraFormat02Helper getInstance() {
        if (m_instance == null) {
            m_instance = new EraFormat02Helper();
        }
        return m_instance;
    }

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based one, so month 3 sets MARCH.
     * Calling clear() first leaves milliseconds at 0 instead of taking the current time's.
     */
    public Calendar setWithYear(int year, int month, int date, int hour, int min, int sec) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month-1, date, hour, min, sec);
        return calendar;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default time zone. A string that does not fit makes
     * parse return null, setTime then throws, and the catch leaves the result at 0.
     */
    public long getLongFromFormatTime(String datetime) {
        long result = 0;

        try {
            ParsePosition pos = new ParsePosition(0);
            Date schedule = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())).parse(datetime, pos);
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTime(schedule);
            result = calendar.getTimeInMillis();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reverses getLongFromFormatTime in the default time zone. The pattern drops milliseconds, so
     * a round trip is exact only to the second.
     */
    public String getTimeFormatFromLong(long datetime) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(datetime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first. The mask undoes sign extension,
     * so 0xA5 gives "a5", and an empty array gives an empty string.
     */
    public String byteArrayToHexString(byte[] bytes){
		String result = new String();
		int length = bytes.length;

		for(int i = 0; i < length; i++){
			byte high = (byte) ((bytes[i] >> 4) & 0xF);
			byte low = (byte) (bytes[i] & 0xF);
			result += Integer.toHexString(high);
			result += Integer.toHexString(low);
		}

		return result;
	}

    /**
     * Turns each pair of characters into one byte, high digit first, so "1f" gives 0x1F. The
     * output holds half as many bytes as there are characters.
     */
    public byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

	public ERATYPE02 getType(byte[] era_format_0x02_data) {
		ERATYPE02 era_type = ERATYPE02.UNKNOWN;
        byte[] era_cmd_data = era_format_0x02_data;

        // A frame longer than 16 bytes has one leading byte, so bytes 1 to 16 are examined,
        // matching EraFormat02Base.setData.
        if (era_format_0x02_data.length > 16) {
            era_cmd_data = Arrays.copyOfRange(era_format_0x02_data, 1, 17);
        }
        byte cmd = era_cmd_data[0];
        // Bits 3-5 of byte 0 give an index from 0 to 7. An index past the end of
        // ERATYPE02.values() lands in the catch and yields UNKNOWN.
        int pos = ((cmd >> 3) & 0x07);
        try {
            era_type = ERATYPE02.values()[pos];
        } catch (Exception e) {
            era_type = ERATYPE02.UNKNOWN;
            e.printStackTrace();
            Log.e("[ERATYPE01]", "get type error: "+e.toString());
        }
        return era_type;
    }
    
    public SUMMARYTYPE02 getSummaryType(byte[] era_format_0x02_data) {
		SUMMARYTYPE02 sum_era_type = SUMMARYTYPE02.SUM_UNKNOWN;
        byte[] era_cmd_data = era_format_0x02_data;
        // Records shorter than 16 bytes return SUM_UNKNOWN before any byte is read.
        if(era_cmd_data.length < 16)
        	return sum_era_type;
        if (era_format_0x02_data.length > 16) {
            era_cmd_data = Arrays.copyOfRange(era_format_0x02_data, 1, 17);
        }
        byte cmd = era_cmd_data[1];
        // Uses the high nibble of byte 1 as the index. A byte of 0x80 or more shifts to a negative
        // index, which also ends in the catch.
        int pos = (cmd >> 4);
        try {
        	sum_era_type = SUMMARYTYPE02.values()[pos];
        } catch (Exception e) {
        	sum_era_type = SUMMARYTYPE02.SUM_UNKNOWN;
            e.printStackTrace();
            Log.e("[SUMMARYTYPE01]", "get type error: "+e.toString());
        }
        return sum_era_type;
    }

    public MODE02_HRV getHRVMode(byte[] era_format_0x02_data) {
        MODE02_HRV hrv_type = MODE02_HRV.HRV_UNKNOWN;
        byte[] era_cmd_data = era_format_0x02_data;
        // getHRVMode, getBloodPressureMode and getGPSMode repeat this pattern, each with its own
        // enum, reading the nibble that the record classes expose as getMode.
        if(era_cmd_data.length < 16)
            return hrv_type;
        if (era_format_0x02_data.length > 16) {
            era_cmd_data = Arrays.copyOfRange(era_format_0x02_data, 1, 17);
        }
        byte cmd = era_cmd_data[1];
        int pos = (cmd >> 4);
        try {
            hrv_type = MODE02_HRV.values()[pos];
        } catch (Exception e) {
            hrv_type = MODE02_HRV.HRV_UNKNOWN;
            e.printStackTrace();
            Log.e("[HRVTYPE02]", "get type error: "+e.toString());
        }
        return hrv_type;
    }

    public MODE02_BloodPressure getBloodPressureMode(byte[] era_format_0x02_data) {
        MODE02_BloodPressure bp_type = MODE02_BloodPressure.BloodPressure_UNKNOWN;
        byte[] era_cmd_data = era_format_0x02_data;
        if(era_cmd_data.length < 16)
            return bp_type;
        if (era_format_0x02_data.length > 16) {
            era_cmd_data = Arrays.copyOfRange(era_format_0x02_data, 1, 17);
        }
        byte cmd = era_cmd_data[1];
        int pos = (cmd >> 4);
        try {
            bp_type = MODE02_BloodPressure.values()[pos];
        } catch (Exception e) {
            bp_type = MODE02_BloodPressure.BloodPressure_UNKNOWN;
            e.printStackTrace();
            Log.w("[MODE02_BloodPressure]", "get type error: "+e.toString());
        }
        return bp_type;
    }

    public MODE02_GPS getGPSMode(byte[] era_format_0x02_data) {
        MODE02_GPS gps_type = MODE02_GPS.GPS_UNKNOWN;
        byte[] era_cmd_data = era_format_0x02_data;
        if(era_cmd_data.length < 16)
            return gps_type;
        if (era_format_0x02_data.length > 16) {
            era_cmd_data = Arrays.copyOfRange(era_format_0x02_data, 1, 17);
        }
        byte cmd = era_cmd_data[1];
        int pos = (cmd >> 4);
        try {
            gps_type = MODE02_GPS.values()[pos];
        } catch (Exception e) {
            gps_type = MODE02_GPS.GPS_UNKNOWN;
            e.printStackTrace();
            Log.e("[MODE02_GPS]", "get type error: "+e.toString());
        }
        return gps_type;
    }
}
