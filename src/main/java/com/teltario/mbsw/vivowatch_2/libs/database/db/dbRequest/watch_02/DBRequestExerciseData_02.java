/*
 * Wraps the same DiaryData to DiaryData02 conversion for the "_TableName02_GPS" table of watch
 * category 2 and exposes it through the DBRequestBase_watch02 hooks. Inserts take the converted
 * record from getValueFromInsert. Query results of DiaryData02 rows are turned back into a
 * DiaryData array, search results pass through as an Object array, and delete results return
 * unchanged. Only the two-argument constructor fills the record; after the no-arg constructor both
 * value hooks return null.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import org.json.JSONObject;

public class DBRequestExerciseData_02 extends DBRequestBase_watch02 {
    private static String TAG = Tag.Companion.getHEADER() + DBRequestExerciseData_02.class.getSimpleName();

    /**
     * Holds the converted row for both getValueFromInsert and getValueFromQuery; null unless the
     * insert constructor ran.
     */
    private DiaryData02 mInsertData = null;

    public DBRequestExerciseData_02() {};

    public DBRequestExerciseData_02(Context context, DiaryData insertData) {
        mContext = context;
        initialInsertData(context, insertData);
    }

    /**
     * DataTransferToData02 builds the stored form. The device ID is then set from the source, and
     * the device type is forced to 2.
     */
    private void initialInsertData(Context context, DiaryData insertData) {
        mInsertData = new DiaryData().DataTransferToData02(insertData);
        mInsertData.setDeviceID(insertData.getDeviceID());
        mInsertData.setDeviceType(2);
    }

    /**
     * Success is decided by a substring test for "OK". Other responses go through JSON parsing
     * only to log status and reason. A non-JSON string throws and is caught, and false is returned
     * either way.
     */
    private boolean insertResponseHandler(String response) {
        try {
            Log.d(TAG, "[insertResponseHandler] response = " + response);
            if(response.contains("OK")) {
                return true;
            } else {
                JSONObject respJByTagDBCmd = new JSONObject(response);
                String viewStatus = respJByTagDBCmd.optString("status");
                String failedReason = respJByTagDBCmd.optString("reason");
                String errorMsg = String.format("Failed. Status: %s, Reason: %s", viewStatus, failedReason);
                Log.d(TAG, errorMsg);
            }
        } catch (Exception e) {
            Log.e(TAG, "[insertResponseHandler] " + e.getMessage());
        }
        return false;
    }

    /**
     * Element i of the result becomes DiaryData i via Data02TransferToData, so order is kept.
     * Returns null for a null input, an empty array or any cast failure; a cast failure is also
     * logged.
     */
    private Object queryResponseHandler(Object queryResult) {
        DiaryData[] _pQueryResult = null;
        try {
            if (queryResult != null) {
                queryResult.toString();
                Object[] pTarget_DiaryData02 = (Object[]) queryResult;
                if (pTarget_DiaryData02.length > 0) {
                    _pQueryResult = new DiaryData[pTarget_DiaryData02.length];
                    for (int i = 0; i < pTarget_DiaryData02.length; i++) {
                        DiaryData02 data02 = (DiaryData02) pTarget_DiaryData02[i];
                        DiaryData diaryData = new DiaryData().Data02TransferToData(data02);
                        _pQueryResult[i] = diaryData;
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "[queryResponseHandler] " + e.getMessage());
            return null;
        }
        return _pQueryResult;
    }

    /**
     * Returns the search result cast to Object[] without touching its contents. A non-array result
     * is logged and yields null.
     */
    private Object seartchResponseHandler(Object searchResult) {
        Object _pSearchResult = null;
        try {
            if (searchResult != null) {
                searchResult.toString();
                _pSearchResult = (Object[]) searchResult;
            } else
                return null;
        } catch (Exception e) {
            Log.e(TAG, "[seartchResponseHandler] " + e.getMessage());
        }
        return _pSearchResult;
    }

    @Override
    protected Object getValueFromInsert() {
        return mInsertData;
    }

    @Override
    protected Object getValueFromQuery() {
        return mInsertData;
    }

    @Override
    protected Object respHandlerOfInsert(String response) {
        return insertResponseHandler(response);
    }

    @Override
    protected Object respHandlerOfQuery(Object queryResult) {
        return queryResponseHandler(queryResult);
    }

    @Override
    protected boolean respHandlerOfDelete(boolean deleteResult) {
        return deleteResponseHandler(deleteResult);
    }

    @Override
    protected Object respHandlerOfSearch(Object searchResult) {
        return seartchResponseHandler(searchResult);
    }

    /**
     * Returns the controller's delete flag as it came in.
     */
    private boolean deleteResponseHandler(boolean deleteResult) {
        if (deleteResult)
            return true;
        else
            return false;
    }

    @Override
    protected String getTableName() {
        return "_TableName02_GPS";
    }

    @Override
    protected int getWatchCategory() {
        return 2;
    }
}
