/*
 * Shared base for the 24-hour readers. It decodes a stored hex record, reads its health data type,
 * and passes a parsed record object to the matching dealFormat hook, which a subclass overrides to
 * keep what it needs. It also turns a timestamp into the first and last second of its local
 * calendar day; subclasses use these as the database query range. It also has date-key and
 * clock-text formatters. The hooks do nothing here, so a record type that a subclass does not
 * override is parsed and then dropped.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02_24hr;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_ActivityState;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_ActivitySummary;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_HeartRate;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.eraFormat.EraFormat02_Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_24hr.EraFormat02_24hr_Steps;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_jsonDb.type.HealthDataType;

import java.util.Calendar;

public abstract class DbData02ToUI_24hr_Base {
    private static String TAG = DbData02ToUI_24hr_Base.class.getSimpleName();
    private Context mContext;
    private String mstrKeyDate = "";

    public int    m_Type;
    public String m_Time = "";
    public byte[] m_Data = null;


    public DbData02ToUI_24hr_Base() {
        super();
    }

    public DbData02ToUI_24hr_Base(Context _context ) {
        super();
        mContext = _context;
        mstrKeyDate = "";
    }


    public String getKeyByHour( int hour ) {
        // A key is the stored date key, a space and a two-digit hour, so hour 7 ends in " 07". The
        // other overloads append ":mm" and ":mm:ss" in the same way.
        return String.format("%s %02d", mstrKeyDate, hour );
    }

    public String getKeyByHour( int hour , int min ) {
        return String.format("%s %02d:%02d", mstrKeyDate, hour , min );
    }

    public String getKeyByHour( int hour , int min , int sec ) {
        return String.format("%s %02d:%02d:%02d", mstrKeyDate, hour , min , sec );
    }

    /**
     * The month is zero-based as in Calendar, so month 0 is January. clear() zeroes the
     * milliseconds first, so the result is exactly local midnight.
     */
    public long dateToLong( int year , int month , int day ) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(year, month, day, 0, 0 , 0);
        return time.getTimeInMillis();
    }

    public long dateToLong( Calendar date ) {
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DATE);
        return dateToLong( year , month , day );
    }

    public void dealFormatActivity( EraFormat02_24hr_ActivityState fmtActivity ) {
    }

    public void dealFormatActivitySummary( EraFormat02_24hr_ActivitySummary fmtActivitySummary ) {
    }

    public void dealFormatStep( EraFormat02_24hr_Steps fmtStep ) {
    }

    public void dealFormatHeartRate( EraFormat02_24hr_HeartRate fmtStep ) {
    }

    public void sampleWithDataFromDB( String dataDB ) {
        // The stored string is hex text turned back into bytes. The type read from those bytes
        // picks the parser, so a subclass hook runs only for rows that carry its type.
        byte mData[] = EraFormat02_Helper.getInstance().hexStringToByteArray( dataDB );
        HealthDataType type = EraFormat02_Helper.getInstance().getType( mData );

        // Only these four types have a case. Any other type value leaves the switch without
        // calling a hook.
        switch (type) {
            case ACTIVITY_SUMMARY: {
                EraFormat02_24hr_ActivitySummary fmtActivitySummary = new EraFormat02_24hr_ActivitySummary( mData );
                dealFormatActivitySummary( fmtActivitySummary );
                break;
            }
            case ACTIVITY_RECORD: {
                EraFormat02_24hr_ActivityState fmtActivity = new EraFormat02_24hr_ActivityState( mData );
                dealFormatActivity( fmtActivity );
                break;
            }
            case STEPS_RECORD: {
                EraFormat02_24hr_Steps fmStep = new EraFormat02_24hr_Steps( mData );
                dealFormatStep( fmStep );
                break;
            }
            case HEART_RATE_RECORD: {
                EraFormat02_24hr_HeartRate fmStep = new EraFormat02_24hr_HeartRate( mData );
                dealFormatHeartRate( fmStep );
                break;
            }
        }
    }

    public String formatMinToAmPm( int min ) {
        // Converts minutes past midnight to 12-hour text. 780 gives hour 13 and "01:00 pm". 1500
        // wraps by % 24 to "01:00 am". Hour 12 prints "12:00 pm" and hour 0 prints "00:00 am".
        int _hour = ( min / 60 ) % 24;
        int _min  = ( min % 60 ) ;

        return (String.format("%02d", (_hour > 12 ? (_hour - 12) : _hour )))
                                + ":" + (String.format("%02d", _min)) + (_hour < 12 ? " am" : " pm" );
    }


    protected long getStartTimeOfInputTime( long startTime ) {
        Calendar mCalendar = Calendar.getInstance();
        // Reduces the time to its local year, month and date, then rebuilds it at 00:00:00. Any
        // time on a given day maps to that day's midnight.
        mCalendar.clear();
        mCalendar.setTimeInMillis( startTime );

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DATE);

        mCalendar.clear();
        mCalendar.set( year , month , day , 0 , 0 , 0);
        return mCalendar.getTimeInMillis();
    }

    protected long getEndTimeOfInputTime( long endTime ) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.clear();
        mCalendar.setTimeInMillis( endTime );

        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DATE);

        mCalendar.clear();
        // The same reduction, but set to 23:59:59. Because clear() left the milliseconds at 0, the
        // bound is 23:59:59.000.
        mCalendar.set( year , month , day , 23 , 59 , 59);
        return mCalendar.getTimeInMillis();
    }
}
