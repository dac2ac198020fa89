/*
 * Abstract base for turning stored watch records into UI data. A hex string from the database is
 * decoded into bytes. Its record type, and for summaries its summary subtype, picks which format
 * class parses the bytes, and the parsed object goes to an overridable dealFormat hook. Subclasses
 * collect results by overriding only the hooks they need, and the rest do nothing. Helpers build
 * hour keys from a stored date prefix, midnight timestamps, and 12-hour clock strings.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch01.base;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Activity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryPeriodSleepQuality;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryPeriodicExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummarySleepDay;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Time;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.util.Calendar;

public abstract class DbData01ToUI_Base {
    private static String TAG = DbData01ToUI_Base.class.getSimpleName();

    /**
     * Prefix for the hour keys built below; the constructors shown set it to an empty string.
     */
    private String mstrKeyDate = "";
    public int m_Type;
    public String m_Time = "";
    public byte[] m_Data = null;
    private Context mContext;

    public DbData01ToUI_Base(){}

    /**
     * Keeps the context for subclasses and resets the key prefix.
     */
    public DbData01ToUI_Base(Context _context)
    {
        mContext = _context;
        mstrKeyDate = "";
    }

    /**
     * Joins the prefix, a space and a two-digit hour, so hour 7 yields the prefix followed by "
     * 07".
     */
    public String getKeyByHour(int hour) {
        return String.format("%s %02d", mstrKeyDate, hour);
    }
    /**
     * Same as above plus zero-padded minutes, so 7 and 5 yield the prefix followed by " 07:05".
     */
    public String getKeyByHour(int hour, int min) {
        return String.format("%s %02d:%02d", mstrKeyDate, hour, min);
    }
    /**
     * Returns local midnight of the given day in the default time zone. Month follows Calendar's
     * zero-based numbering, so 0 is January.
     */
    public long dateToLong(int year, int month, int day){
        Calendar time = Calendar.getInstance();
        // Clearing first drops the milliseconds and other fields that getInstance filled from the
        // current time, so equal dates always give equal values.
        time.clear();
        time.set(year, month, day, 0, 0,0);
        return  time.getTimeInMillis();
    }
    /**
     * Strips the time of day from a Calendar by rebuilding it from its year, month and day, giving
     * that day's midnight.
     */
    public long dateToLong(Calendar date){
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);
        return dateToLong(year, month, day);
    }
    /*
        override function
     */
    public void dealFormatActivity(EraFormat02Activity fmtActivity) {}
    /**
     * Each hook defaults to doing nothing, so a record type whose hook a subclass does not
     * override is parsed and then dropped.
     */
    public void dealFormatSleep(EraFormat02Sleep fmtSleep, Calendar date) {}
    public void dealFormatSummarySleepDay(EraFormat02SummarySleepDay fmrSumSleepDay) {}
    public void dealFormatSummarySleepDay(EraFormat02SummarySleepDay fmrSumSleepDay, Calendar date) {}

    public void dealFormatSleep(EraFormat02Sleep fmtSleep) {}
    public void dealFormatHRV(EraFormat02HRV fmtHRV) {}
    public void dealFormatSummaryActivity(EraFormat02SummaryActivity fmtSumActivity) {}
    public void dealFormatSummaryActivity(EraFormat02SummaryActivity fmtSumActivity, Calendar date) {}

    public void dealFormatSummaryPeriodSleepQuality(EraFormat02SummaryPeriodSleepQuality fmtSumPeriodSleepQuality) {}
    public void dealFormatSummaryPeriodSleepQuality(EraFormat02SummaryPeriodSleepQuality fmtSumPeriodSleepQuality, Calendar date) {}
    public void dealFormatSummaryPeriodicExercise(EraFormat02SummaryPeriodicExercise fmtSumPeriodExecise) {}
    public void dealFormatSummaryPeriodicExercise(EraFormat02SummaryPeriodicExercise fmtSumPeriodExecise, Calendar date) {}

    /**
     * Decodes a hex string from the database, reads the record type from the bytes, and sends the
     * parsed record to the matching one-argument hook. No date is passed along, so summary hooks
     * here get no day context.
     */
    public void sampleWithDataFromDB(String dataDB) {
        byte[] data =  EraFormat02Helper.getInstance().hexStringToByteArray(dataDB);

        ERATYPE02 type = EraFormat02Helper.getInstance().getType(data);

        switch (type) {
            // Time records are parsed but not passed to any hook.
            case TIME:

                EraFormat02Time fmtTime = new EraFormat02Time(data);
                break;


            case ACTIVITY:
                EraFormat02Activity fmtActivity = new EraFormat02Activity(data);
                dealFormatActivity(fmtActivity);
                break;


            case SLEEP:
                EraFormat02Sleep fmtSleep = new EraFormat02Sleep(data);
                dealFormatSleep(fmtSleep);
                break;


            case HRV:
                EraFormat02HRV fmtHRV = new EraFormat02HRV(data);
                dealFormatHRV(fmtHRV);
                break;

            // Summary records carry a second type field that chooses among the four summary
            // formats.
            case SUMMARY:
                SUMMARYTYPE02 sumType = EraFormat02Helper.getInstance().getSummaryType(data);

                switch (sumType) {
                    case SUM_SLEEP_DAY:
                        EraFormat02SummarySleepDay fmtSumSleepDay = new EraFormat02SummarySleepDay(data);
                        dealFormatSummarySleepDay(fmtSumSleepDay);
                        break;
                    case SUM_ACTIVITY:
                        EraFormat02SummaryActivity fmtSumActivity = new EraFormat02SummaryActivity(data);
                        dealFormatSummaryActivity(fmtSumActivity);
                        break;

                    case SUM_PERIOD_SLEEP_QAUALITY:
                        EraFormat02SummaryPeriodSleepQuality fmtSumPeriodSleepQuality = new EraFormat02SummaryPeriodSleepQuality(data);
                        dealFormatSummaryPeriodSleepQuality(fmtSumPeriodSleepQuality);
                        break;

                    case SUM_PERIODIC_EXERCISE:
                        EraFormat02SummaryPeriodicExercise fmtSumPeriodExecise = new EraFormat02SummaryPeriodicExercise(data);
                        dealFormatSummaryPeriodicExercise(fmtSumPeriodExecise);
                        break;

                    // Summary subtypes without a case here are skipped without error.
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Works like sampleWithDataFromDB but takes a whole database row. The row's stored time
     * reaches the summary hooks through their two-argument forms, while activity, sleep and HRV
     * records still go to the one-argument hooks.
     */
    public void sampleWithDataFromDBData(DiaryData dataDB) {
        byte[] data =  EraFormat02Helper.getInstance().hexStringToByteArray(dataDB.getData());
        ERATYPE02 type = EraFormat02Helper.getInstance().getType(data);

        switch (type) {
            case TIME:

                EraFormat02Time fmtTime = new EraFormat02Time(data);
                break;


            case ACTIVITY:
                EraFormat02Activity fmtActivity = new EraFormat02Activity(data);
                dealFormatActivity(fmtActivity);
                break;


            case SLEEP:
                EraFormat02Sleep fmtSleep = new EraFormat02Sleep(data);
                dealFormatSleep(fmtSleep);
                break;


            case HRV:
                EraFormat02HRV fmtHRV = new EraFormat02HRV(data);
                dealFormatHRV(fmtHRV);
                break;

            case SUMMARY:
                SUMMARYTYPE02 sumType = EraFormat02Helper.getInstance().getSummaryType(data);
                // Built only for summary records, from the row's time in milliseconds, so summary
                // hooks know which day the record belongs to.
                Calendar dbDate = Calendar.getInstance();
                dbDate.clear();
                dbDate.setTimeInMillis(dataDB.getTime());
                switch (sumType) {
                    case SUM_SLEEP_DAY:
                        EraFormat02SummarySleepDay fmtSumSleepDay = new EraFormat02SummarySleepDay(data);
                        dealFormatSummarySleepDay(fmtSumSleepDay, dbDate);
                        break;
                    case SUM_ACTIVITY:
                        EraFormat02SummaryActivity fmtSumActivity = new EraFormat02SummaryActivity(data);
                        dealFormatSummaryActivity(fmtSumActivity, dbDate);
                        break;

                    case SUM_PERIOD_SLEEP_QAUALITY:
                        EraFormat02SummaryPeriodSleepQuality fmtSumPeriodSleepQuality = new EraFormat02SummaryPeriodSleepQuality(data);
                        dealFormatSummaryPeriodSleepQuality(fmtSumPeriodSleepQuality, dbDate);
                        break;

                    case SUM_PERIODIC_EXERCISE:
                        EraFormat02SummaryPeriodicExercise fmtSumPeriodExecise = new EraFormat02SummaryPeriodicExercise(data);
                        dealFormatSummaryPeriodicExercise(fmtSumPeriodExecise, dbDate);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    //1220 => 08:20 pm
    public String formatMinToAmPm(int min) {
        // Minutes past a full day wrap around, so 1500 gives hour 25 % 24 = 1 and minute 0.
        int _hour = ((min / 60) % 24);
        int _min = min % 60;

        // Only hours 13 to 23 drop 12. Hour 0 stays 0 and hour 12 stays 12, so midnight shows as
        // 00:xx.
        int displayHour = _hour > 12 ? _hour - 12 : _hour;

        // Hours below 12 get "am" and all others "pm". For example, 750 gives hour 12 and minute
        // 30, so "12:30 pm", and 0 gives "00:00 am".
        return String.format("%02d", displayHour) + ":" + String.format("%02d", _min) + (_hour < 12 ? " am" : " pm");
    }
}
