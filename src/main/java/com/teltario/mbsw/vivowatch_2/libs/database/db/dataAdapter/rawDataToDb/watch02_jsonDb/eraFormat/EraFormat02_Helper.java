package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type.HealthDataType;

import java.util.Calendar;

/**
 * Helper of the 24-hour record formats (json and 24hr adapters): the record type sits in bits 3-5
 * of the first byte, between the transfer bits and the packet toggle, as in the 0x02 format. Dates
 * and hex text follow the 0x02 format's helper.
 */
public class EraFormat02_Helper {
    private static EraFormat02_Helper m_instance = null;

    synchronized public static EraFormat02_Helper getInstance() {
        if (m_instance == null) {
            m_instance = new EraFormat02_Helper();
        }
        return m_instance;
    }

    /** Month is 1-based. */
    public Calendar setWithYear(int year, int month, int date, int hour, int min, int sec) {
        return EraFormat02Helper.getInstance().setWithYear(year, month, date, hour, min, sec);
    }

    public long getLongFromFormatTime(String datetime) {
        return EraFormat02Helper.getInstance().getLongFromFormatTime(datetime);
    }

    public String getTimeFormatFromLong(long datetime) {
        return EraFormat02Helper.getInstance().getTimeFormatFromLong(datetime);
    }

    public String byteArrayToHexString(byte[] bytes) {
        return EraFormat02Helper.getInstance().byteArrayToHexString(bytes);
    }

    public byte[] hexStringToByteArray(String s) {
        return EraFormat02Helper.getInstance().hexStringToByteArray(s);
    }

    /** Bits 3-5 of byte 0 index HealthDataType; a code past its constants gives UNKNOWN. */
    public HealthDataType getType(byte[] data) {
        int pos = (data[0] >> 3) & 0x07;
        return pos < HealthDataType.values().length ? HealthDataType.values()[pos] : HealthDataType.UNKNOWN;
    }
}
