/*
 * Turns one stored diary record into a parsed watch02 object and hands it to a hook. A hex string,
 * or the data string of a DiaryData, is decoded to bytes. EraFormat02Helper reads the record kind
 * from those bytes, and for summaries a second summary kind. The bytes are wrapped in the matching
 * EraFormat02 parser and passed to a dealFormat* method, which does nothing in this class. The
 * DiaryData entry point also turns the row's stored time into a Calendar for summary hooks, and it
 * routes blood pressure and GPS records. Alongside the dispatch sit helpers that build time keys,
 * convert dates to midnight milliseconds and render minute-of-day as 12-hour text.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.watch02;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Activity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02BloodPressure;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02GPS;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02HRV;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Sleep;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryPeriodSleepQuality;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummaryPeriodicExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02SummarySleepDay;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Time;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.ERATYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Calendar;
import java.util.Locale;

public abstract class DbData02ToUI_Base {
    private static String TAG = Tag.Companion.getHEADER() + DbData02ToUI_Base.class.getSimpleName();
    public int m_Type;

    /**
     * Date prefix for every key built by getKeyByHour; it is private, and this class only ever
     * sets it to the empty string, both in the initializer and in the Context constructor.
     */
    private String mstrKeyDate = "";

    public String m_Time = "";
    public byte[] m_Data = null;
    private Context mContext;

    public DbData02ToUI_Base() {
    }

    public DbData02ToUI_Base(Context context) {
        mContext = context;
        mstrKeyDate = "";
    }

    /**
     * Appends a space and a zero-padded hour to the date key, so hour 7 gives the key followed by
     * " 07". Values of 100 or more print all their digits, and the default locale decides which
     * digit characters appear.
     */
    public String getKeyByHour(int hour) {
        final String key = mstrKeyDate + String.format(Locale.getDefault(), " %02d", hour);
        return key;
    }

    /**
     * Uses the same pattern with minutes, so hour 7 and minute 5 give the key followed by "
     * 07:05".
     */
    public String getKeyByHour(int hour, int minute) {
        final String key = mstrKeyDate + String.format(Locale.getDefault(), " %02d:%02d", hour, minute);
        return key;
    }

    /**
     * Extends the pattern to seconds, so 7, 5 and 9 give the key followed by " 07:05:09".
     */
    public String getKeyByHour(int hour, int minute, int sec) {
        final String key = mstrKeyDate + String.format(Locale.getDefault(), " %02d:%02d:%02d", hour, minute, sec);
        return key;
    }

    /**
     * The month is zero-based as in Calendar.MONTH. clear() wipes the current time, including
     * milliseconds, so the result is exactly local midnight in the default time zone. The lenient
     * Calendar rolls out-of-range values, so day 0 becomes the last day of the previous month.
     */
    public long dateToLong(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, 0, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Reads year, month and day in c's own time zone, then rebuilds midnight in the default zone,
     * so the time of day is dropped.
     */
    public long dateToLong(Calendar c) {
        long ms = dateToLong(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return ms;
    }

    /**
     * Each record hook below does nothing here. Both sample methods call them, so a record kind
     * whose hook a subclass does not override is parsed and then dropped.
     */
    public void dealFormatBloodPressure(EraFormat02BloodPressure format) {
    }

    public void dealFormatActivity(EraFormat02Activity format) {
    }

    public void dealFormatGPS(EraFormat02GPS format) {
    }

    public void dealFormatSleep(EraFormat02Sleep eraFormat02Sleep) {

    }

    /**
     * This Calendar variant of the sleep hook is not called by either dispatcher in this class.
     */
    public void dealFormatSleep(EraFormat02Sleep eraFormat02Sleep, Calendar calendar) {

    }


    public void dealFormatHRV(EraFormat02HRV format) {
    }

    public void dealFormatSummaryActivity(EraFormat02SummaryActivity format) {

    }

    /**
     * The Calendar variants of the summary hooks are called only from sampleWithDataFromDBData,
     * with the row's stored time.
     */
    public void dealFormatSummaryActivity(EraFormat02SummaryActivity format, Calendar cal) {

    }


    public void dealFormatSummarySleepDay(EraFormat02SummarySleepDay format) {

    }

    public void dealFormatSummarySleepDay(EraFormat02SummarySleepDay format, Calendar cal) {

    }

    public void dealFormatSummaryPeriodicExercise(EraFormat02SummaryPeriodicExercise format) {

    }

    public void dealFormatSummaryPeriodicExercise(EraFormat02SummaryPeriodicExercise format, Calendar cal) {

    }

    public void dealFormatSummaryPeriodSleepQuality(EraFormat02SummaryPeriodSleepQuality format) {

    }

    public void dealFormatSummaryPeriodSleepQuality(EraFormat02SummaryPeriodSleepQuality format, Calendar cal) {

    }

    /**
     * The data info
     *
     * @param hexDiaryDataString DiaryData Hex String
     */
    public void sampleWithDataFromDB(String hexDiaryDataString) {
        // The record kind is read from the decoded bytes, not from the hex text, so both lookups
        // below see the same byte array.
        byte[] rawData = EraFormat02Helper.getInstance().hexStringToByteArray(hexDiaryDataString);
        ERATYPE02 eraType = EraFormat02Helper.getInstance().getType(rawData);

        // Routes TIME, ACTIVITY, HRV, SUMMARY and SLEEP; BloodPressure, GPS and any other kind
        // fall to default and are skipped here. A null type from getType would throw
        // NullPointerException at this switch.
        switch (eraType) {
            case TIME:
                new EraFormat02Time(rawData);
                break;
            case ACTIVITY:
                dealFormatActivity(new EraFormat02Activity(rawData));
                break;
            case HRV:
                dealFormatHRV(new EraFormat02HRV(rawData));
                break;
            case SUMMARY:
                // A second lookup on the same bytes picks the summary parser; a summary kind not
                // listed does nothing.
                SUMMARYTYPE02 summaryType = EraFormat02Helper.getInstance().getSummaryType(rawData);
                switch (summaryType) {
                    case SUM_ACTIVITY:
                        dealFormatSummaryActivity(new EraFormat02SummaryActivity(rawData));
                        break;
                    case SUM_PERIOD_SLEEP_QAUALITY:
                        dealFormatSummaryPeriodSleepQuality(new EraFormat02SummaryPeriodSleepQuality(rawData));
                        break;
                    case SUM_PERIODIC_EXERCISE:
                        dealFormatSummaryPeriodicExercise(new EraFormat02SummaryPeriodicExercise(rawData));
                        break;
                    case SUM_SLEEP_DAY:
                        dealFormatSummarySleepDay(new EraFormat02SummarySleepDay(rawData));
                        break;
                    default:
                        break;
                }
                break;

            case SLEEP:
                dealFormatSleep(new EraFormat02Sleep(rawData));
                break;
            default:
                break;
        }
    }

    /**
     * The data info
     *
     * @param diaryData DiaryData
     */
    public void sampleWithDataFromDBData(DiaryData diaryData) {
        // Decodes the same way as sampleWithDataFromDB, but takes the hex text from the DiaryData
        // row.
        byte[] rawData = EraFormat02Helper.getInstance().hexStringToByteArray(diaryData.getData());
        ERATYPE02 eraType = EraFormat02Helper.getInstance().getType(rawData);

        switch (eraType) {
            case TIME:
                new EraFormat02Time(rawData);
                break;
            case ACTIVITY:
                dealFormatActivity(new EraFormat02Activity(rawData));
                break;
            case HRV:
                dealFormatHRV(new EraFormat02HRV(rawData));
                break;
            case SUMMARY:
                SUMMARYTYPE02 summaryType = EraFormat02Helper.getInstance().getSummaryType(rawData);

                // This Calendar is built only for summary records, from the row's time read as
                // epoch milliseconds.
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.setTimeInMillis(diaryData.getTime());

                switch (summaryType) {
                    case SUM_ACTIVITY:
                        dealFormatSummaryActivity(new EraFormat02SummaryActivity(rawData), cal);
                        break;
                    case SUM_PERIOD_SLEEP_QAUALITY:
                        dealFormatSummaryPeriodSleepQuality(new EraFormat02SummaryPeriodSleepQuality(rawData), cal);
                        break;
                    case SUM_PERIODIC_EXERCISE:
                        dealFormatSummaryPeriodicExercise(new EraFormat02SummaryPeriodicExercise(rawData), cal);
                        break;
                    case SUM_SLEEP_DAY:
                        dealFormatSummarySleepDay(new EraFormat02SummarySleepDay(rawData), cal);
                        break;
                    default:
                        break;
                }
                break;


            // Sleep records still get the one-argument hook, so no Calendar reaches
            // dealFormatSleep.
            case SLEEP:
                dealFormatSleep(new EraFormat02Sleep(rawData));
                break;
            // Blood pressure and GPS records are dispatched only in this entry point.
            case BloodPressure:
                dealFormatBloodPressure(new EraFormat02BloodPressure(rawData));
                break;
            case GPS:
                dealFormatGPS(new EraFormat02GPS(rawData));
                break;
            default:
                break;
        }


    }

    /**
     * Wraps the input past a day by taking hours mod 24. For example, 810 gives hour 13 and minute
     * 30, which prints "01:30 pm", while 1500 gives hour 1 and prints "01:00 am".
     */
    public String formatMinToAmPm(int min) {
        int hour, minute;
        hour = (min / 60) % 24;
        minute = min % 60;

        String str = "";
        str += String.format(Locale.getDefault(), "%02d", (hour > 12) ? hour - 12 : hour);
        str += ":";
        str += String.format(Locale.getDefault(), "%02d", minute);
        // Hours 0 to 11 are am and 12 to 23 are pm. Hour 0 prints as "00" and hour 12 stays "12",
        // because only hours above 12 are reduced.
        str += (hour < 12) ? " am" : " pm";

        return str;
    }
}
