/*
 * Diary-record database request for the first watch category: the base class runs executeInsert
 * and executeQuery, and this subclass supplies the table name, the category and the record to
 * write, and turns the raw responses into results. Building it with a DiaryData converts that
 * record once into a DiaryData01, which is kept for the insert. A query's response, an Object
 * array of DiaryData01, is converted back into a DiaryData array.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_01;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch01.DiaryData01;

import org.json.JSONObject;

public class DBRequestDiaryData_01 extends DBRequestBase_watch01 {

	private static String LOG_TAG = "VivoWatch2_" + DBRequestDiaryData_01.class.getSimpleName();

	private DiaryData01 mInsertData = null;

	public DBRequestDiaryData_01() {
		super();
	}

	public DBRequestDiaryData_01(DiaryData DiaryData) {
		super();
		initialInsertData(DiaryData);
	}
	/**
	 * Conversion happens here, once, so later inserts write this DiaryData01 as it was built and
	 * ignore later changes to the DiaryData passed in.
	 */
	private void initialInsertData(DiaryData DiaryData) {
		mInsertData = (new DiaryData()).DataTransferToData01(DiaryData);
	}

	/**
	 * Response handler for INSERT db request
	 *
	 * @param response response for db insert request
	 * @return true if msg is "OK..." otherwise false
	 */
	private boolean insertResponseHandler(String response)
	{
		try {
			Log.d(LOG_TAG, "[insertResponseHandler] response = " + response);

			// Any text containing OK counts as success, which matches the base class's success
			// string. Its failure string is not JSON, so the parse below throws, the error is
			// logged, and false is returned.
			if (response.contains("OK")) return true;

			JSONObject errorMsg = new JSONObject(response);
			String status = errorMsg.optString("status");
			String reason = errorMsg.optString("reason");
			Log.d(LOG_TAG, String.format("Failed. Status: %s, Reason: %s", status, reason));

		} catch (Exception ex) {
			Log.e(LOG_TAG, "[insertResponseHandler] " + ex.getMessage());
		}

		return false;
	}

	/**
	 * Response handler for QUERY db request
	 *
	 * @param response response for db query request
	 * @return null if response=null or on error, otherwise array of DiaryData
	 */
	private Object queryResponseHandler(Object response)
	{
		DiaryData[] arrDiaryData = null;

		// A null response and an empty array both end as null, never as an empty DiaryData array.
		if (response == null) return null;

		try {
			response.toString();

			// Every element must be a DiaryData01; any other type throws ClassCastException, and
			// the whole result then becomes null, not a partial array.
			Object[] arrDiaryData01s = (Object[]) response;
			if (arrDiaryData01s.length > 0)
			{
				arrDiaryData = new DiaryData[arrDiaryData01s.length];
				for (int i=0; i<arrDiaryData01s.length ; i++ )
				{
					DiaryData01 mData01 = (DiaryData01) arrDiaryData01s[i];
					DiaryData mData = (new DiaryData()).Data01TransferToData(mData01);
					arrDiaryData[i] = mData;
				}
			}

		} catch (Exception ex) {
			Log.e(LOG_TAG, "[queryResponseHandler] " + ex.getMessage());
			arrDiaryData = null;
		}
		return arrDiaryData;
	}

	@Override
	protected int getWatchCategory() { return DeviceCategory_VIVOWATCH_01; }

	@Override
	protected String getTableName() { return TABLE_NAME_DAIRY01; }

	@Override
	protected Object getValueFromInsert() { return mInsertData; }

	/**
	 * Queries reuse the record held for inserts, which is null when the no-argument constructor
	 * was used.
	 */
	@Override
	protected Object getValueFromQuery() { return mInsertData; }

	@Override
	protected Object respHandlerOfInsert(String response) { return insertResponseHandler(response); }

	@Override
	protected Object respHandlerOfQuery(Object response) { return queryResponseHandler(response); }

}
