/*
 * Stores and reads watch GPS diary records in the `_TableName02_GPS` table of a local SQLite
 * database. Each row holds a time, a device ID, a device type, a type, a data string and an upload
 * flag. Writes go through `WriteToDb` to `AddValue`, which inserts a new row or overwrites the one
 * with the same four key columns. Reads go through `ReadFromDb`, which maps a command string to
 * one query method. Every method that opens the database through the base class closes it again in
 * a finally block, so no connection is kept between calls.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DbTableBase;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class DbTable_GPS02 extends DbTableBase {
    /**
     * Log tag built from the shared header plus this class name.
     */
    private static String TAG = Tag.Companion.getHEADER() + DbTable_GPS02.class.getSimpleName();


    private Context mContext;
    private UserConfigs mUserConfig;

    public DbTable_GPS02 (Context context) {
        // The base class gets the database file name; `OpenDB`, `CloseDB` and `m_DBInstance` used
        // below come from it.
        super(context, "/Hivivo02_DailyData.db");

        mContext = context;
        mUserConfig = UserConfigs.getInstance();
    }

    //Write
    public boolean WriteToDb( DiaryData02 newValue) {
        // Only delegates, so the validation and upsert rules of `AddValue` apply.
        return AddValue(newValue);
    }

    //Read
    //sCmd GetCmd_Upload , GetCmd_All : Upload = isUploadAsusCloud
    //summaryType is a SUMMARYTYPE02 ordinal, SUM_UNKNOWN matches any summary
    public Object ReadFromDb(String sDeviceID, String sCmd, int dataType, int summaryType, long timeFrom, long timeTo, int sortMode, boolean upload ) {

        // Stays null for an empty device ID, an unknown command string or any exception. Callers
        // must treat null as "nothing found or failed", because the two cases can't be told apart.
        Object resultObj = null;
        try {
            if(sDeviceID == null || sDeviceID.equals("")){
                return resultObj;
            }

            // Each command reads only the arguments its method takes. For example, `sortMode`
            // matters only for `GetCmd_first_last_upload_data`, and `summaryType` only for
            // `GetCmd_Exactly_Time`.
            switch (sCmd)  {

                case "GetCmd_None":
                    resultObj= readDataFromDB(sDeviceID, timeFrom,  timeTo);
                    break;

                case "GetCmd_Upload":
                    resultObj= readDataFromDbByUpload(sDeviceID, timeFrom,  timeTo, upload);
                    break;

                case "GetCmd_DataType":
                    resultObj= readDataFromDbByDataType(sDeviceID, dataType,timeFrom,  timeTo);
                    break;

                case "GetCmd_All":
                    resultObj= readDataFromDbByDataTypeAndUpload( sDeviceID ,timeFrom, timeTo,   dataType,upload);
                    break;

                case "GetCmd_Exactly_Time":
                    resultObj= readDataFromDbByExactly(sDeviceID, dataType, summaryType , timeFrom );
                    break;

                case "GetCmd_last_data":
                    resultObj=  readDataFromDBByLastData(sDeviceID, timeFrom,timeTo);
                    break;

                case "GetCmd_first_last_upload_data":
                    resultObj=  readDataFromDBByFirstLastUpload(sDeviceID, timeFrom,timeTo,sortMode, upload);
                    break;
            }

        }catch (Exception e){
            Log.e(TAG, "[ReadFromDb] error = "+ e.toString());
        }

        return resultObj;
    }



    //新增所有資料到資料庫裡
    public boolean AddValue(DiaryData02 newValue) {
        // The database is opened before validation, so the early `return false` below still runs
        // `CloseDB` in the finally block.
        if (!OpenDB()) return false;

        try {
            // A time, device type or type of -1, or an empty data string, rejects the record
            // without writing it.
            if (newValue.getTime() == -1 || newValue.getDeviceType() == -1 || newValue.getType() == -1
                    || newValue.getData().equals(""))
                return false;
            String regexPattern = "%d";
            ContentValues initValues = new ContentValues();
            // Numbers are stored as decimal text so they can be compared against the string
            // arguments of the existence check and the update.
            initValues.put("_DateTime", String.format(Locale.getDefault(),regexPattern, newValue.getTime()));
            // The device ID comes from the currently paired watch serial number in the user
            // configs, not from `newValue`.
            initValues.put("_DeviceID", UserConfigs.getInstance().getPairedWatchSerialNumber());
            initValues.put("_DeviceType", String.format(Locale.getDefault(),regexPattern, newValue.getDeviceType()));
            initValues.put("_TYPE", String.format(Locale.getDefault(),regexPattern, newValue.getType()));
            initValues.put("_DATA", newValue.getData());
            initValues.put("_uploadAsus", String.valueOf(newValue.getIsUploadAsusCloud() ? 1 : 0));

            // Time, device ID, device type and type together act as the record key. A zero result
            // from this check inserts a new row, and any other result overwrites the matching rows
            // with the new data and upload flag.
            int iNumber = getDataExist("_TableName02_GPS",
                    "_DateTime=? and _DeviceID=? and _DeviceType=? and _TYPE=?",
                    new String[] {
                            initValues.getAsString("_DateTime"),initValues.getAsString("_DeviceID"),initValues.getAsString("_DeviceType"),
                            initValues.getAsString("_TYPE")});
            if (iNumber == 0)
                m_DBInstance.insert("_TableName02_GPS", null, initValues);
            else
                m_DBInstance.update("_TableName02_GPS", initValues,  " _DateTime=? and _DeviceID=? and _DeviceType=? and _TYPE=?",
                        new String[]{initValues.getAsString("_DateTime"),initValues.getAsString("_DeviceID"),
                                initValues.getAsString("_DeviceType"), initValues.getAsString("_TYPE")});

        }catch (Exception e){
            Log.e(TAG, "[AddValue] error ="+e.toString());
            return false;
        }finally {
            CloseDB();
        }


        return true;
    }

    public Object readDataFromDB(String sDeviceID, long timeFrom, long timeTo)
    {
        if (!OpenDB()) return null;

        ArrayList<DiaryData02> listDiary = new ArrayList<>();

        // The lower bound is exclusive and the upper bound inclusive, and rows come newest first.
        Cursor c = m_DBInstance.rawQuery(
                "SELECT * FROM _TableName02_GPS WHERE _DateTime >? AND _DateTime <=?  AND _DeviceID =? order by _DateTime desc",
                new String[] {String.valueOf(timeFrom),String.valueOf(timeTo),sDeviceID});
        try
        {
            int iCount = c.getCount();

            if (iCount > 0) {
                c.moveToFirst();
                for (int i = 0; i < iCount; i++) {
                    DiaryData02 diary = new DiaryData02();
                    // The code treats column 1 as time, 2 as device ID, 3 as device type, 4 as
                    // type, 5 as data and 6 as the upload flag. Only time and data are copied
                    // here.
                    diary.setTime(c.getLong(1));

                    diary.setData(c.getString(5));
                    listDiary.add(diary);
                    c.moveToNext();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            c.close();
            CloseDB();
        }


        // An empty result becomes null rather than an empty array.
        return ((listDiary.size() == 0) ? null: listDiary.toArray());
    }

    public Object readDataFromDbByUpload(String SDeviceId, long timeFrom, long timeTo, boolean upload) {
        if (!OpenDB()) return null;
        DiaryData02[] dataRet = null;

        // The time bounds are concatenated into the SQL as long values, and only the device ID is
        // bound.
        String querySql = "select* from _TableName02_GPS where _DateTime>" + timeFrom + " and _DateTime<=" + timeTo
                + " AND _DeviceID =? order by _DateTime desc";
        Cursor c = m_DBInstance.rawQuery(querySql, new String[]{SDeviceId});
        try {
            int n = 0;
            int count = c.getCount();
            if (count > 0) {
                // Sized for every row in range, then trimmed to the kept count below.
                dataRet = new DiaryData02[count];
                c.moveToFirst();
                for (int i = 0; i < count; i++) {

                    int upload_state=c.getInt(6);
                        // With `upload` false every row is kept. With `upload` true, rows already
                        // flagged 1 are skipped. For example, flags 1, 0, 1 keep only the middle
                        // row, and the array shrinks to length 1.
                        if(!upload|| upload_state!=1) {
                            DiaryData02 diary = new DiaryData02();
                            diary.setData(c.getString(5));
                            dataRet[n++] = diary;
                        }
                    c.moveToNext();
                }
                // If no rows fall in range the result stays null. If rows exist but all are
                // skipped, the result is an empty array instead.
                dataRet = Arrays.copyOf(dataRet, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByUpload] error = "+ e.toString());
        } finally {
            c.close();
            CloseDB();
        }
        return dataRet;
    }

    public Object readDataFromDbByDataType(String sDeviceID,
                                          int nDataType, long timeFrom, long timeTo) {

        if (!OpenDB()) return null;

        ArrayList<DiaryData02> listDiary = new ArrayList<>();

        // Unlike the other readers, this one sorts oldest first and copies every column into the
        // record.
        Cursor c = m_DBInstance.rawQuery(
                "SELECT * FROM _TableName02_GPS WHERE _TYPE =? AND _DateTime >? AND _DateTime <=?  AND _DeviceID =? order by _DateTime asc",
                new String[] {String.valueOf(nDataType),String.valueOf(timeFrom),String.valueOf(timeTo),sDeviceID});
        try
        {
            int iCount = c.getCount();

            if (iCount > 0) {
                c.moveToFirst();
                for (int i = 0; i < iCount; i++) {
                    DiaryData02 diary = new DiaryData02();
                    diary.setTime(c.getLong(1));
                    diary.setDeviceID(c.getString(2));
                    diary.setDeviceType(c.getInt(3));
                    diary.setType(c.getInt(4));
                    diary.setData(c.getString(5));
                    diary.setIsUploadAsusCloud(c.getInt(6)==1);
                    listDiary.add(diary);
                    c.moveToNext();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            c.close();
            CloseDB();
        }


        return ((listDiary.size() == 0) ? null: listDiary.toArray());
    }

    public Object readDataFromDbByDataTypeAndUpload(String SDeviceId, long timeFrom, long timeTo, int dataType, boolean upload) {
        if (!OpenDB()) return null;
        DiaryData02[] dataRet = null;

        // These bounds are inclusive at the start and exclusive at the end, the reverse of the
        // other range queries. With `timeFrom`=100 and `timeTo`=200, a row at 100 is included here
        // but excluded elsewhere, and a row at 200 is excluded.
        Cursor c = m_DBInstance.rawQuery(
                "SELECT * FROM _TableName02_GPS WHERE _DateTime >=? and _DateTime <? and _TYPE=? AND _DeviceID =? order by _DateTime desc",
                new String[] {String.valueOf(timeFrom),String.valueOf(timeTo),String.valueOf(dataType),SDeviceId});
        try {
            int n = 0;
            int count = c.getCount();
            if (count > 0) {
                dataRet = new DiaryData02[count];
                c.moveToFirst();
                for (int i = 0; i < count; i++) {

                    int upload_state=c.getInt(6);
                    // Same keep rule as `readDataFromDbByUpload`: uploaded rows are dropped only
                    // when `upload` is true.
                    if(!upload|| upload_state!=1) {
                        DiaryData02 diary = new DiaryData02();
                        diary.setData(c.getString(5));
                        dataRet[n++] = diary;
                    }
                    c.moveToNext();
                }
                dataRet = Arrays.copyOf(dataRet, n);
            }
        } catch (Exception e) {
            Log.e(TAG, "[readDataFromDbByDataTypeAndUpload] error = "+ e.toString());
        } finally {
            c.close();
            CloseDB();
        }
        return dataRet;
    }

    //get the record at the exact time whose summary type matches
    public Object readDataFromDbByExactly(String SDeviceId, int dataType,int summaryType, long time) {

        if (!OpenDB()) return null;


        // Several rows can share one time and type, so the data of each is checked in turn until
        // one matches the summary type.
        Cursor c = m_DBInstance.rawQuery(
                "SELECT * FROM _TableName02_GPS WHERE _DateTime =? AND _TYPE =? AND _DeviceID =? ",
                new String[] {String.valueOf(time),String.valueOf(dataType),SDeviceId});

        try
        {
            int iCount = c.getCount();

            if (iCount > 0) {
                c.moveToFirst();
                for (int i = 0; i < iCount; i++) {
                    DiaryData02 diary = new DiaryData02();
                    diary.setTime(c.getLong(1));
                    diary.setDeviceID(c.getString(2));
                    diary.setDeviceType(c.getInt(3));
                    diary.setType(c.getInt(4));
                    diary.setData(c.getString(5));

                    // `SUM_UNKNOWN` accepts the first row without decoding. Returning from inside
                    // try still runs the finally block, so the cursor and database are closed.
                    if(summaryType== SUMMARYTYPE02.SUM_UNKNOWN.ordinal())
                        return new DiaryData02[]{diary};

                    //check summary
                    byte[] dataValue=EraFormat02Helper.getInstance().hexStringToByteArray(c.getString(5));

                    if(summaryType== EraFormat02Helper.getInstance().getSummaryType(dataValue).ordinal())
                    {
                        return new DiaryData02[]{diary};
                    }
                    c.moveToNext();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            c.close();
            CloseDB();
        }

        // Reached when no row exists or none matches the requested summary type.
        return null;
    }


    public Object readDataFromDBByLastData(String sDeviceID, long timeFrom, long timeTo) {
        if (!OpenDB()) return null;

        ArrayList<DiaryData02> listDiary = new ArrayList<>();

        // Rows are sorted newest first.
        Cursor c = m_DBInstance.rawQuery("SELECT * FROM _TableName02_GPS WHERE _DateTime >? AND _DateTime <=? AND _DeviceID =? order by _DateTime desc",
                new String[]{String.valueOf(timeFrom), String.valueOf(timeTo),sDeviceID});
        try {

            if (c.getCount() > 0) {

                 // With the descending order above, the last cursor row is the oldest record in
                 // the range, and only that one is returned.
                 c.moveToLast();
                DiaryData02 diary = new DiaryData02();
                diary.setTime(c.getLong(1));
                diary.setData(c.getString(5));
                listDiary.add(diary);

            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            c.close();
            CloseDB();
        }


        return ((listDiary.size() == 0) ? null : listDiary.toArray());
    }

    //last upload / first upload
    public Object readDataFromDBByFirstLastUpload(String sDeviceID, long timeFrom, long timeTo,int sortMode, boolean isUpload) {
        if (!OpenDB()) return null;

        // A `sortMode` of 1 picks the earliest matching record. Any other value, including 0,
        // keeps the descending order and picks the latest.
        String sLastFirst=" desc LIMIT 1";
        if(sortMode!=0)
           if (sortMode== 1)
            sLastFirst= " asc LIMIT 1";


        ArrayList<DiaryData02> listDiary = new ArrayList<>();
        // Unlike the other readers, this query matches the upload flag exactly. `isUpload` false
        // finds only rows not yet uploaded, and true finds only uploaded ones.
        Cursor c = m_DBInstance.rawQuery("SELECT * FROM _TableName02_GPS WHERE _DateTime >? AND _DateTime <=? AND _DeviceID =? AND _uploadAsus =? order by _DateTime"
                + sLastFirst, new String[]{String.valueOf(timeFrom), String.valueOf(timeTo),sDeviceID, String.valueOf(isUpload?1:0)});
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                DiaryData02 diary = new DiaryData02();
                diary.setTime(c.getLong(1));
                diary.setData(c.getString(5));
                listDiary.add(diary);


            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            c.close();
            CloseDB();
        }


        return ((listDiary.size() == 0) ? null : listDiary.toArray());
    }

    public boolean DeleteDataFromDbByUpload(String SDeviceId, boolean upload) {
        if (!OpenDB()) return false;
        try {

            int numRows;
            // The device ID `ALL` deletes matching rows for every device. A null ID throws inside
            // try, which is logged and returns false.
            if(SDeviceId.equals("ALL"))
                numRows = m_DBInstance.delete("_TableName02_GPS",
                        " _uploadAsus=?"
                        , new String[] { String.valueOf(upload?1:0)});
            else
                numRows = m_DBInstance.delete("_TableName02_GPS",
                        " _DeviceID=? and _uploadAsus=?"
                        , new String[] { SDeviceId,String.valueOf(upload?1:0)});
            // Deleting nothing only logs a warning; the method still returns true.
            if (numRows <= 0) Log.w("TABLE_NAME_GPS02", "[Delete] delete() <= 0.");


        } catch (Exception e) {
            Log.e(TAG, "[DeleteDataFromDbByUpload] error = "+e.toString());
            return false;
        }
        finally {
            CloseDB();
        }


        return true;
    }


    public String[] searchDataFromDbByCondition(String sType) {
        if (!OpenDB()) return null;

        String[] DeviceIdData = new String[0];

        Cursor c = null;

        // Only `SearchDeviceID` builds a query.
        switch (sType) {
            case "SearchDeviceID":
                // A distinct query grouped by `_DeviceID` yields one row per stored device ID.
                // Column 1 of this projection is the ID.
                c = m_DBInstance.query(true, "_TableName02_GPS",
                        new String[]{"_id", "_DeviceID"},
                        null, null, "_DeviceID", null, null, null, null);


                break;
        }

        try{
            int count=c.getCount();
        if (count > 0) {
            DeviceIdData= new String[count];
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                DeviceIdData[i] = c.getString(1);
                c.moveToNext();
            }
        }
    } catch (Exception e) {
        Log.e(TAG, "[searchDataFromDbByCondition] error = "+ e.toString());
    } finally {
        c.close();
        CloseDB();
    }

        // Returns an empty array, not null, when the table holds no rows.
        return DeviceIdData;
    }
}
