/*
 * Stores diary records in one SQLite table in its own database file; each row holds a timestamp, a
 * type number, a hex-string payload and a 0/1 upload flag. WriteToDb inserts a row, or overwrites
 * the one with the same time and type. ReadFromDb picks one of six readers by command string, each
 * querying a time window or an exact time and wrapping rows in DiaryData01. Each reader opens its
 * own connection with getReadableDatabase and closes it in finally, all through the inherited
 * m_DBInstance field that OpenDB, CloseDB and AddValue also use.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch01;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.EraFormat02Helper;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.watch02_old.type.SUMMARYTYPE02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DbTableBase;

import java.util.ArrayList;

public class DbTable_Diary01 extends DbTableBase {

	private static String LOG_TAG = "VivoWatch2_" + DbTable_Diary01.class.getSimpleName();

	private static final String DATABASE_NAME_DIARY01  = "/Hivivo01_DailyData.db";

	/**
	 * Same string as TABLE_NAME_DAIRY01 in DBRequestBase_watch01.
	 */
	private final String TABLE_NAME_DAIRY01 = "_TableName01_Daily";
	private static final String KEY_ID = "_id"; //long : The unique ID for a recording
	private static final String KEY_DATE = "_DateTime"; 	//long : Timestamp
	private static final String KEY_TYPE = "_TYPE"; // int : data type
	private static final String KEY_DATA = "_DATA"; 	//string : stored data as hex string
	private static final String KEY_UPLOAD = "_UPLOAD"; // int : 1 if uploaded, otherwise 0

	Context mContext;

	public DbTable_Diary01(Context context) {
		super(context, DATABASE_NAME_DIARY01);
		mContext = context;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order fixes the cursor indexes every reader uses: 0 id, 1 time, 2 type, 3 data, 4
		// upload flag.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
				TABLE_NAME_DAIRY01 + "( "
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ KEY_DATE + " BIGINT, "
				+ KEY_TYPE + " INTEGER NOT NULL, "
				+ KEY_DATA + " TEXT NOT NULL, "
				+ KEY_UPLOAD + " INTEGER NOT NULL);"
		);
	}

	/**
	 * True only if opening, adding and closing each return true; && stops at the first false. Any
	 * exception is logged and reported as false.
	 */
	public boolean WriteToDb(DiaryData01 insertData) {
		boolean bResult = false;
		try{
			if (OpenDB() && AddValue(insertData) && CloseDB()) {
                bResult = true;
            }
		} catch (Exception e){
			Log.e(LOG_TAG,"[WriteToDb] error "+ e.toString());
		}
		return bResult;
	}

	/**
	 * A command that matches no case returns null, and so does a null command, whose switch throws
	 * and is caught below. Arguments a command does not use are ignored; for example GetCmd_None
	 * reads only the time window. OpenDB's result is not checked.
	 */
	public Object ReadFromDb( String Cmd, int dataType, int sumDataType, long beginTime, long endTime, boolean upload ) {
		Object mQueryData = null;
		try {
			OpenDB();
			switch (Cmd)
			{
				case "GetCmd_None":
					mQueryData = readDataFromDB(beginTime,endTime);
					break;
				case "GetCmd_Upload":
					mQueryData = readDataFromDbByUpload(beginTime,endTime,upload);
					break;
				case "GetCmd_DataType":
					mQueryData = readDataFromDbByDataType(dataType,beginTime,endTime);
					break;
				case "GetCmd_All":
					mQueryData = readDataFromDbByDataTypeAndUpload(beginTime,endTime,dataType,upload);
					break;
				case "GetCmd_Exactly_Time":
					mQueryData = readDataFromDbByExactly(dataType, sumDataType, beginTime);
					break;
				case "GetCmd_last_data":
					mQueryData = readDataFromDBByLastData(beginTime,endTime);
			}
			CloseDB();
		}catch (Exception e){
			Log.e(LOG_TAG,"[ReadFromDb] error = "+ e.toString());
		}

		return mQueryData;
	}


	/**
	 * At most one row exists per time and type pair when every write goes through here, because a
	 * matching row is updated in place. Numbers are put as decimal strings; the INTEGER and BIGINT
	 * columns store them as integers.
	 */
	public boolean AddValue(DiaryData01 insertData) {

		// new values
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_DATE, String.format("%d",insertData.getTime()));
		contentValues.put(KEY_TYPE, String.format("%d",insertData.getType()));
		contentValues.put(KEY_DATA, insertData.getData());
		contentValues.put(KEY_UPLOAD, String.format("%d", insertData.getIsUpload() ? 1 : 0));

		// criteria for overwriting
		String criteria = KEY_DATE + "=" + contentValues.get(KEY_DATE) +
				" and " +
				KEY_TYPE + "=" + contentValues.get(KEY_TYPE);

		// The criteria embed the numbers as text, so time 1500 and type 3 give "_DateTime=1500 and
		// _TYPE=3"; a count of 0 takes the insert path, anything else takes the update.
		double row = getDataExist(TABLE_NAME_DAIRY01, criteria, null);

		if( row  == 0 ) { // need insert
			m_DBInstance = this.getWritableDatabase();
			m_DBInstance.insert(TABLE_NAME_DAIRY01, null, contentValues);
		} else {
			// update
			m_DBInstance = this.getWritableDatabase();
			m_DBInstance.update(TABLE_NAME_DAIRY01, contentValues, " " + KEY_DATE + "=? and " + KEY_TYPE + "=?",
					new String[]{String.format("%d", insertData.getTime()),
							String.format("%d", insertData.getType())});
		}

		// Returns true whatever insert or update report; failures reach the caller only as
		// exceptions.
		return true;
	}


	/**
	 * The window excludes beginTime and includes endTime, newest first: begin 100 and end 200
	 * return rows from 101 to 200. Only time and data are copied, so type and upload keep their
	 * defaults, 0 and false. No rows gives null, not an empty array.
	 */
	public Object readDataFromDB( long beginTime, long endTime ) {
		ArrayList<DiaryData01> array = new ArrayList<>();
		String strQuery = "SELECT * FROM " + TABLE_NAME_DAIRY01 + " WHERE " + KEY_DATE + " >? AND " + KEY_DATE + " <=? order by _DateTime desc";
		m_DBInstance = this.getReadableDatabase();
		Cursor cursor = m_DBInstance.rawQuery(strQuery, new String[] {String.valueOf(beginTime),String.valueOf(endTime)});
		try {
			DiaryData01 arrayData;
			int rows_num = cursor.getCount();
			if(rows_num != 0)
			{
				cursor.moveToFirst();
				for(int i=0; i<rows_num; i++)
				{
					arrayData = new DiaryData01();
					arrayData.setTime(cursor.getLong(1));
					arrayData.setData(cursor.getString(3));

					array.add(arrayData);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
			m_DBInstance.close();
		}
		return array.size() != 0 ? array.toArray() : null;
	}

	/**
	 * Same window as readDataFromDB, with the values joined into the SQL text. With upload true,
	 * rows already flagged 1 are skipped, but the array keeps one slot per row, so skipped rows
	 * leave null elements at their positions. With upload false every row is returned. Only the
	 * data column is copied, and no rows gives null.
	 */
	public Object readDataFromDbByUpload( long beginTime, long endTime, boolean upload ) {
		DiaryData01[] arrDiaryData01 = null;

		m_DBInstance = this.getReadableDatabase();
		String strQuery = "select* from " + TABLE_NAME_DAIRY01 + " where " + KEY_DATE + ">" + beginTime + " and "
				+ KEY_DATE + "<=" + endTime + " order by " + KEY_DATE + " desc";

		Cursor c = m_DBInstance.rawQuery(strQuery, null);

		try {

			int rows_num = c.getCount();
			if (rows_num > 0) {
				arrDiaryData01 = new DiaryData01[rows_num];
				c.moveToFirst();
				for (int i = 0; i < rows_num; i++) {
					DiaryData01 arrayData;
					int isUpload = c.getInt(4);// 存在DB時，如果是True則是1,False則是爲0
					if (upload == true) {
						if (isUpload == 1) { // DB內的record是已上傳的狀態
							c.moveToNext();
							continue;
						}
					}

					arrayData = new DiaryData01();
					arrayData.setData(c.getString(3));

					arrDiaryData01[i] = arrayData;
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG,"[readDataFromDbByUpload] error = "+ e.toString());
		} finally {
			c.close();
			m_DBInstance.close();
		}

		return arrDiaryData01;
	}

	/**
	 * Same window as readDataFromDB plus an exact type match; all four fields are copied, so
	 * results carry type and upload flag.
	 */
	public Object readDataFromDbByDataType( int dataType, long beginTime, long endTime) {

		ArrayList<DiaryData01> arrayList = new ArrayList<DiaryData01>();
		String sql = "SELECT * FROM " + TABLE_NAME_DAIRY01 + " WHERE " + KEY_TYPE + " =? AND "
				+ KEY_DATE + " >? AND " + KEY_DATE + " <=? order by _DateTime desc";
		m_DBInstance = this.getReadableDatabase();
		Cursor cursor = m_DBInstance.rawQuery(sql, new String[] {
				String.valueOf(dataType),String.valueOf(beginTime),String.valueOf(endTime)});
		try {
			DiaryData01 arrayData;
			int rows_num = cursor.getCount();
			if(rows_num != 0)
			{
				cursor.moveToFirst();
				for(int i=0; i<rows_num; i++)
				{
					arrayData = new DiaryData01();
					arrayData.setTime(cursor.getLong(1));
					arrayData.setType(cursor.getInt(2));
					arrayData.setData(cursor.getString(3));
					arrayData.setIsUpload(cursor.getInt(4) == 1 ? true : false);

					arrayList.add(arrayData);
					cursor.moveToNext();

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
			m_DBInstance.close();
		}
		return arrayList.size() != 0 ? arrayList.toArray() : null;
	}

	/**
	 * This reader includes beginTime and excludes endTime, unlike the other window readers: begin
	 * 100 and end 200 cover 100 to 199. Uploaded rows are skipped as in readDataFromDbByUpload,
	 * leaving null slots.
	 */
	public Object readDataFromDbByDataTypeAndUpload( long beginTime, long endTime, int dataType, boolean upload ) {

		DiaryData01[] arrDiaryData01 = null;
		m_DBInstance = this.getReadableDatabase();
		String strQuery = "SELECT * FROM " + TABLE_NAME_DAIRY01 + " WHERE " + KEY_DATE
				+ " >=? and " + KEY_DATE + " <? and " + KEY_TYPE + "=? order by " + KEY_DATE + " desc";
		Cursor c = m_DBInstance.rawQuery(strQuery, new String[] {
				String.valueOf(beginTime),String.valueOf(endTime),String.valueOf(dataType)});
		try {
			int rows_num = c.getCount();
			if (rows_num > 0) {
				arrDiaryData01 = new DiaryData01[rows_num];
				c.moveToFirst();
				for (int i = 0; i < rows_num; i++) {
					DiaryData01 arrayData;
					int isUpload = c.getInt(4);// 存在DB時，如果是True則是1,False則是爲0
					if (upload == true) {
						if (isUpload == 1) { // DB內的record是已上傳的狀態
							c.moveToNext();
							continue;
						}
					}

					arrayData = new DiaryData01();
					arrayData.setData(c.getString(3));

					arrDiaryData01[i] = arrayData;
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "[readDataFromDbByDataTypeAndUpload] error = " + e.toString());
		} finally {
			c.close();
			m_DBInstance.close();
		}

		return arrDiaryData01;
	}

	/**
	 * Returns at most one record, the first row at exactly exactlyTime with the given type. If
	 * sumType is SUM_UNKNOWN's ordinal, the first row is taken as is. Otherwise each payload is
	 * decoded from hex, and the first row whose summary type ordinal equals sumType wins. No match
	 * gives null. There is no catch here, so a decode error reaches ReadFromDb, which logs it and
	 * returns null.
	 */
	public Object readDataFromDbByExactly(int dataType, int sumType, long exactlyTime)
	{
		String sql = "SELECT * FROM " + TABLE_NAME_DAIRY01 + " WHERE " + KEY_DATE + " =? AND "
				+ KEY_TYPE + " =?";
		m_DBInstance = this.getReadableDatabase();
		Cursor cursor = m_DBInstance.rawQuery(sql, new String[] {
				String.valueOf(exactlyTime),String.valueOf(dataType)});
		try {

		int rows_num = cursor.getCount();
		if(rows_num != 0) {
			cursor.moveToFirst();
			for(int i=0; i<rows_num; i++) {
				DiaryData01 arrayData = new DiaryData01();
				arrayData.setTime(cursor.getLong(1));
				arrayData.setType(cursor.getInt(2));
				arrayData.setData(cursor.getString(3));

				// Returning inside the try still runs finally, so cursor and database are closed
				// on every path.
				if( sumType == SUMMARYTYPE02.SUM_UNKNOWN.ordinal() ) return new DiaryData01[]{arrayData};

				byte[] raw_data = EraFormat02Helper.getInstance().hexStringToByteArray(cursor.getString(3));
				if( sumType == EraFormat02Helper.getInstance().getSummaryType(raw_data).ordinal() ) {
					return new DiaryData01[]{arrayData};
				}
				cursor.moveToNext();
			}
		}
		} finally {
			cursor.close();
			m_DBInstance.close();
		}
		return null;
	}

	/**
	 * The query sorts newest first with LIMIT 1, so the cursor holds at most one row, and
	 * moveToLast lands on the newest row in the half-open window. Returns a one-element Object
	 * array or null.
	 */
	public Object readDataFromDBByLastData( long beginTime, long endTime  ) {

		ArrayList<DiaryData01> array = new ArrayList<>();
		String strQuery = "SELECT * FROM " + TABLE_NAME_DAIRY01 + " WHERE " + KEY_DATE + " >? AND " + KEY_DATE + " <=? order by _DateTime desc LIMIT 1";
		m_DBInstance = this.getReadableDatabase();
		Cursor cursor = m_DBInstance.rawQuery(strQuery, new String[] {String.valueOf(beginTime),String.valueOf(endTime)});
		try {
			DiaryData01 arrayData;
			int rows_num = cursor.getCount();
			if(rows_num != 0)
			{
				cursor.moveToLast();
				arrayData = new DiaryData01();
				arrayData.setTime(cursor.getLong(1));
				arrayData.setData(cursor.getString(3));
				array.add(arrayData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			cursor.close();
			m_DBInstance.close();
		}
		return array.size() != 0 ? array.toArray() : null;
	}
}
