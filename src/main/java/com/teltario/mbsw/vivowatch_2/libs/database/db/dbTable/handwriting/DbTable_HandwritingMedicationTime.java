/*
 * Stores and reads medication schedule rows in the second table of the handwriting database; each
 * row holds a save time, a schedule value, and a period start and end. Writes always insert a new
 * row, and deletes match on the save time. Reads return the schedule values of rows whose period
 * end is at or after a start bound, parsed as longs and sorted ascending. Each method opens and
 * closes through the base class counter.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Medication schedule table. It lives in the same database file as the daily table and uses the
 * same handle and open-count rules.
 */
public class DbTable_HandwritingMedicationTime extends DbTable_HandwritingBase {
    private static String TAG = Tag.Companion.getHEADER() + DbTable_HandwritingMedicationTime.class.getSimpleName();
    private Context mContext;

    public DbTable_HandwritingMedicationTime(Context context) {
        super(context, DATABASE_NAME_HANDWRITING);
        this.mContext = context;
    }

    public boolean WriteToDb(Date date, String schedule, String periodFrom, String periodTo) {
        return AddValue(date, schedule, periodFrom, periodTo);
    }

    /**
     * Deletes every row whose save time equals the date's milliseconds. It returns true even when
     * nothing matched, and false for a null date or an exception.
     */
    public boolean DeleteToDb(Date date) {
        if (true != OpenDB()) {
            return false;
        }

        try {
            if (date == null) {
                return false;
            }
            int ret = m_DBInstance.delete(TABLE_NAME_HANDWRITING_MEDICATION_TIME,
                    " " + KEY_SAVE_TIME + "=?", new String[]{String.format(Locale.getDefault(), "%d", date.getTime())});

            Log.d("DBTab_HandwMedTime", "[Delete] Result: " + ret);
        } catch (Exception e) {
            Log.w("DBTab_HandwMedTime", "[Delete] ex: " + e.toString());
            return false;
        } finally {
            this.CloseDB();
        }

        return true;
    }

    public long[] ReadFromDb(long start, long end) {
        return readDataFromDB(start, end);
    }

    /**
     * Always inserts, so saving the same date twice gives two rows. A null date or any empty
     * string returns false, and a null string throws inside the try and also yields false.
     */
    public boolean AddValue(Date date, String schedule, String periodFrom, String periodTo) {
        if (!OpenDB()) {
            return false;
        }

        try {
            if (date == null || schedule.equals("") || periodFrom.equals("") || periodTo.equals("")) {
                return false;
            }

            ContentValues cv = new ContentValues();
            cv.put(KEY_SAVE_TIME, String.format(Locale.getDefault(), "%d", date.getTime()));
            cv.put(KEY_SCHEDULE, schedule);
            cv.put(KEY_PERIOD_FROM, periodFrom);
            cv.put(KEY_PERIOD_TO, periodTo);

            long rowId = m_DBInstance.insert(TABLE_NAME_HANDWRITING_MEDICATION_TIME, null, cv);
            // insert() returns -1 when the row could not be added.
            if (rowId == -1) {
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "[AddValue] error =" + e.toString());
            return false;
        } finally {
            this.CloseDB();
        }

        return true;
    }

    public long[] readDataFromDB(long start, long end) {
        if (OpenDB() == false) {
            return null;
        }
        // Only the start bound filters rows, and it applies to the period-end column. Column 2
        // holds the schedule; it is read with getLong and turned back into a string before
        // sortScheduleByTime parses it again.
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM "
                + TABLE_NAME_HANDWRITING_MEDICATION_TIME + " WHERE " + KEY_PERIOD_TO
                + " >=? order by " + KEY_SCHEDULE + " desc", new String[]{String.valueOf(start)});

        long[] lResult = null;
        try {
            int count = cursor.getCount();

            String[] strSchedule = new String[count];

            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    strSchedule[i] = String.valueOf(cursor.getLong(2));
                    cursor.moveToNext();
                }
            }

            // The array is built even when there are no rows; a count of 0 then returns null, and
            // finally still closes the cursor and the database.
            if (count == 0)
                return null;

            // The result is sorted ascending, so the descending order in the query does not carry
            // over to it.
            long[] lTempResult = sortScheduleByTime(strSchedule);

            if (lTempResult == null) {
                return null;
            }

            lResult = lTempResult;

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            cursor.close();
            this.CloseDB();
        }

        return lResult;
    }

    /**
     * Parses each non-empty entry into the same index and sorts the result ascending. An empty
     * entry stays 0 and sorts first; for example, {"900", "", "300"} becomes [0, 300, 900]. Any
     * parse failure returns null.
     */
    private long[] sortScheduleByTime(String[] strSchedule) {
        long[] lResult = new long[strSchedule.length];
        try {
            for (int i = 0; i < strSchedule.length; i++) {
                if (!strSchedule[i].equals("")) {
                    lResult[i] = Long.parseLong(strSchedule[i]);
                }
            }

            Arrays.sort(lResult);
        } catch (Exception e) {
            Log.e(TAG, "[sortScheduleByTime] error =" + e.toString());
            lResult = null;
        }
        return lResult;
    }
}
