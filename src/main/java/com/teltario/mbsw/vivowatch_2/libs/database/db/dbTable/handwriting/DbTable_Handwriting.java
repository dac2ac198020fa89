/*
 * Reads and writes the daily handwriting table, where a row is found by its date-time and type
 * columns together. Writes go through AddValue, which counts matching rows with getDataExist and
 * then either inserts or updates; DeleteToDb runs the same check before it deletes. ReadFromDb
 * maps a command string to one of seven query or update methods and returns that method's result
 * as a plain Object, which is null when nothing matches or an error is caught. Most methods wrap
 * their work in the base class's OpenDB and CloseDB, so the nested getDataExist call reuses the
 * same open handle.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Locale;

public class DbTable_Handwriting extends DbTable_HandwritingBase {
    private static String TAG = Tag.Companion.getHEADER() + DbTable_Handwriting.class.getSimpleName();
    private Context mContext;

    public DbTable_Handwriting(Context context) {
        super(context, DATABASE_NAME_HANDWRITING);
        this.mContext = context;
    }

    /**
     * Entry point for insert-or-update. It returns false when the database cannot be opened, when
     * the record fails the checks in AddValue, or when an exception is caught.
     */
    public boolean WriteToDb(DiaryData pTarget) {
        return AddValue(pTarget);
    }

    /**
     * Removes every row whose date-time and type equal the target's. It returns false for an
     * invalid record, when no row matches, or on an exception; otherwise it returns true, even if
     * delete() reports zero rows.
     */
    public boolean DeleteToDb(DiaryData pTarget) {
        if (true != OpenDB()) {
            return false;
        }

        try {
            // Same validity rule as AddValue: a time of -1 or 0, a device type or type of -1, or
            // empty data rejects the record, and null data throws and is caught as false. The
            // early return still runs finally, so the open count taken above is released.
            if (-1L == pTarget.getTime() || 0L == pTarget.getTime() || -1 == pTarget.getDeviceType() ||
                    -1 == pTarget.getType() || pTarget.getData().equals("")) {
                return false;
            }
            StringBuilder Sql_Check = new StringBuilder();
            Sql_Check.append(HandwritingConstantDefine.KEY_DATE).append("=").append(pTarget.getTime());
            Sql_Check.append(" and ").append(HandwritingConstantDefine.KEY_TYPE).append("=").append(pTarget.getType());
            // getDataExist calls OpenDB again and raises the open count to 2. Its CloseDB only
            // brings the count back to 1, so m_DBInstance is still open for the delete below.
            int nCount_table = getDataExist(HandwritingConstantDefine.TABLE_NAME_HANDWRITING, Sql_Check.toString());

            if (nCount_table == 0) {
                return false;
            }

            int ret = m_DBInstance.delete(HandwritingConstantDefine.TABLE_NAME_HANDWRITING,
                    " " + HandwritingConstantDefine.KEY_DATE + "=? and " + HandwritingConstantDefine.KEY_TYPE + "=?",
                    new String[]{String.format(Locale.getDefault(), "%d", pTarget.getTime()), String.format(Locale.getDefault(), "%d", pTarget.getType())});

            if (ret <= 0) {
                Log.w("DBTab_HandW", "[Delete] delete() <= 0.");
            }
        } catch (Exception e) {
            Log.e("DBTab_HandW", "[Delete] ex: " + e.toString());
            return false;
        } finally {
            this.CloseDB();
        }

        return true;
    }

    /**
     * Dispatch happens in two steps: the string switch picks a number and the number switch picks
     * a method. An unknown command leaves nCommand at -1 and the method returns null. Commands
     * ignore some arguments; for example GetCmd_Exactly_Time ignores endTime and bUploadFlag, and
     * UpdateCmd_All_Upload uses only bUploadFlag.
     */
    public Object ReadFromDb(String command, int dataType, int summaryType, long startTime, long endTime, boolean bUploadFlag) {
        int nCommand = -1;
        Object result = null;
        try {
            switch (command) {
                case "GetCmd_None":                nCommand = 0; break;
                case "GetCmd_Upload":              nCommand = 1; break;
                case "GetCmd_DataType":            nCommand = 2; break;
                case "GetCmd_All":                 nCommand = 3; break;
                case "GetCmd_Exactly_Time":        nCommand = 4; break;
                case "UpdateCmd_All_Upload":       nCommand = 5; break;
                case "GetCmd_All_Upload":          nCommand = 6; break;
                default: break;
            }
            switch (nCommand) {
                case 0: result = readDataFromDB(startTime, endTime); break;
                case 1: result = readDataFromDbByUpload(startTime, endTime, bUploadFlag); break;
                case 2: result = readDataFromDbByDataType(dataType, startTime, endTime); break;
                // Argument order differs from the other range readers: the times come first, then
                // the data type.
                case 3: result = readDataFromDbByDataTypeAndUpload(startTime, endTime, dataType, bUploadFlag); break;
                case 4: result = readDataFromDbByExactly(dataType, summaryType, startTime); break;
                // This case always yields null, so the result cannot tell success from failure.
                case 5: result = updateAllUploadFromHandwritingDbData(bUploadFlag); break;
                case 6: result = getAllUploadFromHandwritingDbData(dataType, bUploadFlag); break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "[ReadFromDb] error = " + e.toString());
        }

        return result;
    }

    /**
     * Upsert keyed on date-time and type. The count from getDataExist decides both which columns
     * are filled and whether insert or update runs. A new row gets the date, the device id, the
     * device type and the type. An existing row only has its data and upload flag replaced, so its
     * device fields keep their first-written values.
     */
    private boolean AddValue(DiaryData pTarget) {
        if (!OpenDB()) {
            return false;
        }

        try {
            if (-1L == pTarget.getTime() || 0L == pTarget.getTime()
                    || -1 == pTarget.getDeviceType() || -1 == pTarget.getType()
                    || pTarget.getData().equals("")) {
                return false;
            }
            StringBuilder Sql_Check = new StringBuilder();
            Sql_Check.append(HandwritingConstantDefine.KEY_DATE).append("=").append(pTarget.getTime());
            Sql_Check.append(" and ").append(HandwritingConstantDefine.KEY_TYPE).append("=").append(pTarget.getType());
            int nCount_table = getDataExist(HandwritingConstantDefine.TABLE_NAME_HANDWRITING, Sql_Check.toString());

            ContentValues cv = new ContentValues();

            if (nCount_table == 0) {
                // add
                cv.put(HandwritingConstantDefine.KEY_DATE, String.format(Locale.getDefault(), "%d", pTarget.getTime()));
                // The device id comes from the current UserConfigs paired serial, not from
                // pTarget, so a row records the watch paired at its first write.
                cv.put(HandwritingConstantDefine.KEY_DEVICE_ID, UserConfigs.getInstance().getPairedWatchSerialNumber());
                cv.put(HandwritingConstantDefine.KEY_DEVICE_TYPE, String.format(Locale.getDefault(), "%d", pTarget.getDeviceType()));
                cv.put(HandwritingConstantDefine.KEY_TYPE, String.format(Locale.getDefault(), "%d", pTarget.getType()));
            }

            cv.put(HandwritingConstantDefine.KEY_DATA, pTarget.getData());
            // The flag is written as the text 1 or 0 into an INTEGER column, and SQLite's integer
            // affinity stores it as a number, which the readers compare with 1 or 0.
            cv.put(HandwritingConstantDefine.KEY_UPLOAD_ASUS, String.valueOf(pTarget.getIsUploadAsusCloud() ? 1 : 0));

            if (nCount_table == 0) {
                long lret = m_DBInstance.insert(HandwritingConstantDefine.TABLE_NAME_HANDWRITING, null, cv);
                if (lret <= 0) {
                    Log.w("DBTab_HandW", "[AddValue] insert() <= 0.");
                }
            } else {
                int ret = m_DBInstance.update(HandwritingConstantDefine.TABLE_NAME_HANDWRITING, cv,
                        " " + HandwritingConstantDefine.KEY_DATE + "=? and " + HandwritingConstantDefine.KEY_TYPE + "=?",
                        new String[]{String.format(Locale.getDefault(), "%d", pTarget.getTime()), String.format(Locale.getDefault(), "%d", pTarget.getType())});
                // If several rows share the date-time and type, all of them are updated and ret is
                // above 1. That case and zero are only logged, and the method still returns true.
                if (1 != ret) {
                    Log.w("DBTab_HandW", "[AddValue] update() == " + ret + ".");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[AddValue] error =" + e.toString());
            return false;
        } finally {
            this.CloseDB();
        }

        return true;
    }

    /**
     * Returns rows with start < date-time <= end, newest first; for example, start 100 and end 200
     * include 200 but not 100. Only the time (column 1) and the data (column 5) are copied. The
     * result is the Object[] from toArray, not a DiaryData[], and it is null when no row matches
     * or the database cannot be opened.
     */
    public Object readDataFromDB(long start, long end) {
        if (OpenDB() == false)
            return null;
        ArrayList<DiaryData> list = new ArrayList<DiaryData>();

        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM " + HandwritingConstantDefine.TABLE_NAME_HANDWRITING +
                        " WHERE " + HandwritingConstantDefine.KEY_DATE + " >? AND " +
                        HandwritingConstantDefine.KEY_DATE + " <=? order by " + HandwritingConstantDefine.KEY_DATE + " desc",
                new String[]{String.valueOf(start), String.valueOf(end)});

        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    DiaryData dataResult = new DiaryData();
                    dataResult.setTime(cursor.getLong(1));
                    dataResult.setData(cursor.getString(5));
                    list.add(dataResult);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            this.CloseDB();
        }

        if (0 == list.size())
            return null;
        else
            return list.toArray();
    }

    /**
     * Uses the same (start, end] range as readDataFromDB, but takes its own readable handle and
     * closes it directly rather than through OpenDB and CloseDB, so the open count is left
     * untouched. The times are concatenated into the SQL as numbers.
     */
    public Object readDataFromDbByUpload(long start, long end, boolean bUpload) {
        DiaryData[] result = null;
        m_DBInstance = this.getReadableDatabase();
        Cursor cursor = m_DBInstance.rawQuery("select* from " + HandwritingConstantDefine.TABLE_NAME_HANDWRITING +
                        " where " + HandwritingConstantDefine.KEY_DATE + ">" + start +
                        " and " + HandwritingConstantDefine.KEY_DATE + "<=" + end +
                        " order by " + HandwritingConstantDefine.KEY_DATE + " desc",
                null);

        try {
            int count = cursor.getCount();
            if (count > 0) {
                // The array is sized to the full row count. When bUpload is true, rows whose
                // upload flag is 1 are skipped and leave their slot null, so callers can receive
                // null entries. Only the data column is copied.
                result = new DiaryData[count];
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    int nUploadFlag = cursor.getInt(6);
                    if (bUpload && nUploadFlag == 1) {
                        // skip this object because it is already uploaded.
                        cursor.moveToNext();
                        continue;
                    }
                    DiaryData dataResult = new DiaryData();
                    dataResult.setData(cursor.getString(5));
                    result[i] = dataResult;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByUpload] error = " + e.toString());
        } finally {
            cursor.close();
            m_DBInstance.close();
        }

        return result;
    }

    /**
     * Returns rows of one type with startTime <= date-time < endTime, newest first, copying every
     * column except the id. The upload flag becomes true only when the stored value equals 1. The
     * result is null when nothing matches.
     */
    public Object readDataFromDbByDataType(int dataType, long startTime, long endTime) {
        if (!OpenDB()) {
            return null;
        }

        DiaryData[] result = null;
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM " + HandwritingConstantDefine.TABLE_NAME_HANDWRITING +
                        " WHERE " + HandwritingConstantDefine.KEY_DATE + " >=? and " +
                        HandwritingConstantDefine.KEY_DATE + " <? and " + HandwritingConstantDefine.KEY_TYPE + "=? order by " +
                        HandwritingConstantDefine.KEY_DATE + " desc",
                new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(dataType)});
        try {
            int count = cursor.getCount();
            if (count > 0) {
                result = new DiaryData[count];
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    DiaryData dataResult = new DiaryData();
                    dataResult.setTime(cursor.getLong(1));
                    dataResult.setDeviceID(cursor.getString(2));
                    dataResult.setDeviceType(cursor.getInt(3));
                    dataResult.setType(cursor.getInt(4));
                    dataResult.setData(cursor.getString(5));
                    dataResult.setIsUploadAsusCloud((cursor.getInt(6) == 1) ? true : false);
                    result[i] = dataResult;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByDataTypeAndUpload] error = " + e.toString());
        } finally {
            cursor.close();
            this.CloseDB();
        }
        return result;
    }

    /**
     * Same query and range as readDataFromDbByDataType, but only the data is copied. With bUpload
     * true, rows already flagged 1 are skipped and leave null slots in the full-sized array.
     */
    public Object readDataFromDbByDataTypeAndUpload(long startTime, long endTime, int dataType, boolean bUpload) {
        if (!OpenDB()) {
            return null;
        }

        DiaryData[] result = null;
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM " + HandwritingConstantDefine.TABLE_NAME_HANDWRITING +
                        " WHERE " + HandwritingConstantDefine.KEY_DATE + " >=? and " +
                        HandwritingConstantDefine.KEY_DATE + " <? and " + HandwritingConstantDefine.KEY_TYPE + "=? order by " +
                        HandwritingConstantDefine.KEY_DATE + " desc",
                new String[]{String.valueOf(startTime), String.valueOf(endTime), String.valueOf(dataType)});
        try {
            int count = cursor.getCount();
            if (count > 0) {
                result = new DiaryData[count];
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    int nUploadFlag = cursor.getInt(6);
                    if (bUpload && nUploadFlag == 1) {
                        // skip this object because it is already uploaded.
                        cursor.moveToNext();
                        continue;
                    }
                    DiaryData dataResult = new DiaryData();
                    dataResult.setData(cursor.getString(5));
                    result[i] = dataResult;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByDataTypeAndUpload] error = " + e.toString());
        } finally {
            cursor.close();
            this.CloseDB();
        }
        return result;
    }

    /**
     * Looks for rows with exactly this date-time and type and returns the first acceptable one as
     * a one-element array, or null if there is none. When summaryType equals SUM_UNKNOWN's
     * ordinal, the first row is taken as it is. Otherwise each row's data is decoded from hex into
     * bytes and its summary type is compared, so a later row can match when earlier ones do not.
     */
    public Object readDataFromDbByExactly(int dataType, int summaryType, long exactlyTime) {
        if (!OpenDB()) {
            return null;
        }

        // One object is overwritten on each pass; only the row that is returned leaves the method.
        DiaryData dataResult = new DiaryData();
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM " + HandwritingConstantDefine.TABLE_NAME_HANDWRITING +
                        " WHERE " + HandwritingConstantDefine.KEY_DATE + " =? AND " +
                        HandwritingConstantDefine.KEY_TYPE + " =?",
                new String[]{String.valueOf(exactlyTime), String.valueOf(dataType)});
        try {
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    dataResult.setTime(cursor.getLong(1));
                    dataResult.setDeviceID(cursor.getString(2));
                    dataResult.setDeviceType(cursor.getInt(3));
                    dataResult.setType(cursor.getInt(4));
                    dataResult.setData(cursor.getString(5));

                    if (summaryType == SUMMARYTYPE02.SUM_UNKNOWN.ordinal()) {
                        DiaryData [] result = new DiaryData[1];
                        result[0] = dataResult;
                        // Returning here still runs finally, which closes the cursor and releases
                        // the open count.
                        return result;
                    }

                    byte[] bSummary = EraFormat02Helper.getInstance().hexStringToByteArray(cursor.getString(5));

                    if (summaryType == EraFormat02Helper.getInstance().getSummaryType(bSummary).ordinal()) {
                        DiaryData [] result = new DiaryData[1];
                        result[0] = dataResult;
                        return result;
                    }

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            this.CloseDB();
        }

        return null;
    }

    /**
     * Returns rows of one type whose upload flag equals bUpload (stored as 1 or 0), oldest first,
     * copying every column except the id. Here any non-zero flag reads as true.
     */
    public Object getAllUploadFromHandwritingDbData(int dataType, boolean bUpload) {
        if (!OpenDB()) {
            return null;
        }

        DiaryData[] result = null;
        Cursor cursor = m_DBInstance.rawQuery("SELECT * FROM " + HandwritingConstantDefine.TABLE_NAME_HANDWRITING +
                        " WHERE " + HandwritingConstantDefine.KEY_TYPE + " =? AND " +
                        HandwritingConstantDefine.KEY_UPLOAD_ASUS + " =? order by " +
                        HandwritingConstantDefine.KEY_DATE + " asc",
                new String[]{String.valueOf(dataType), String.valueOf(bUpload ? 1 : 0)});
        try {
            int count = cursor.getCount();
            if (count > 0) {
                result = new DiaryData[count];
                cursor.moveToFirst();
                for (int i = 0; i < count; i++) {
                    DiaryData dataResult = new DiaryData();
                    dataResult.setTime(cursor.getLong(1));
                    dataResult.setDeviceID(cursor.getString(2));
                    dataResult.setDeviceType(cursor.getInt(3));
                    dataResult.setType(cursor.getInt(4));
                    dataResult.setData(cursor.getString(5));
                    dataResult.setIsUploadAsusCloud((cursor.getInt(6) != 0) ? true : false);
                    result[i] = dataResult;
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByDataTypeAndUpload] error = " + e.toString());
        } finally {
            cursor.close();
            this.CloseDB();
        }
        return result;
    }

    /**
     * Sets the upload flag on every row, because the where clause is null. The method returns null
     * on success and on failure alike.
     */
    public Object updateAllUploadFromHandwritingDbData(boolean bUpload) {
        if (!OpenDB()) {
            return null;
        }

        try {
            ContentValues cv = new ContentValues();
            cv.put(HandwritingConstantDefine.KEY_UPLOAD_ASUS, String.valueOf(bUpload ? 1 : 0));
            m_DBInstance.update(HandwritingConstantDefine.TABLE_NAME_HANDWRITING, cv, null, null);
        } catch (Exception e) {
            Log.e(TAG, "[updateAllUploadFromHandwritingDbData] error = " + e.toString());
            return null;
        } finally {
            this.CloseDB();
        }

        return null;
    }
}
