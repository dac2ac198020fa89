/*
 * Shared helpers for the handwriting display builders. It holds default-locale date and time
 * formatters, builds keys by adding an hour, or an hour and minute, to a stored date prefix, and
 * checks whether two instants fall on different calendar dates.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbToUI.handwriting;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class DbDataToUI_Handwriting_Base  {

    private String mstrKeyDate = "";

    protected SimpleDateFormat mDateFormat;
    protected SimpleDateFormat mTimeFormat;
    protected SimpleDateFormat mDetailFormat2;

    public DbDataToUI_Handwriting_Base() {

        mstrKeyDate = "";
        // The date format is the full month name, two-digit day, four-digit year and short weekday
        // name. The time formats use a 12-hour clock with an AM/PM marker and a 24-hour clock with
        // seconds.
        mDateFormat = new SimpleDateFormat("MMMM/dd/yyyy, EEE", Locale.getDefault());
        mTimeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        mDetailFormat2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    }


    public String getKeyByHour(int index){
        // There is no separator between the prefix and the hour, unlike the two-argument form:
        // index 7 appends "07:00".
        String mstrTmpKey = String.format(Locale.getDefault(),"%s%02d:00", mstrKeyDate, index);
        return mstrTmpKey;
    }

    public String getKeyByHour(int hour, int min){
        // The prefix, a space, then zero-padded hour and minute: hour 9, minute 5 append " 09:05".
        String mstrTmpKey = String.format(Locale.getDefault(),"%s %02d:%02d", mstrKeyDate, hour, min);
        return mstrTmpKey;
    }

    /**
     * Compares year, month and day in the default time zone. So 23:59 and 00:01 of the next day
     * return true though two minutes apart, and any two times on the same date return false.
     */
    protected boolean isAnotherDays(long oldTimebase, long newTimebase){

        Calendar oldDate = Calendar.getInstance();
        oldDate.clear();
        oldDate.setTimeInMillis(oldTimebase);
        int oldY = oldDate.get(Calendar.YEAR);
        int oldM = oldDate.get(Calendar.MONTH);
        int oldD = oldDate.get(Calendar.DATE);

        Calendar newDate = Calendar.getInstance();
        newDate.clear();
        newDate.setTimeInMillis(newTimebase);
        int newY = newDate.get(Calendar.YEAR);
        int newM = newDate.get(Calendar.MONTH);
        int newD = newDate.get(Calendar.DATE);

        if(oldY != newY || oldM != newM || oldD != newD){
            return true;
        }else{
            return false;
        }
    }

}
