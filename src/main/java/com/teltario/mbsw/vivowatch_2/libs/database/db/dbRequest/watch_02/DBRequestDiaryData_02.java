/*
 * Converts a DiaryData record into the watch-2 DiaryData02 form for the "_TableName02_Daily" table
 * of watch category 2, and converts stored DiaryData02 rows back to DiaryData when query results
 * come in. It plugs into DBRequestBase_watch02 through overridden hooks. getValueFromInsert and
 * getValueFromQuery both hand out the converted record. The respHandlerOf* methods turn raw
 * insert, query, delete and search results into return values. Only the two-argument constructor
 * fills the record, so after the no-arg constructor both value hooks return null.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import org.json.JSONObject;

public class DBRequestDiaryData_02 extends DBRequestBase_watch02 {
    private static String TAG = Tag.Companion.getHEADER() + DBRequestDiaryData_02.class.getSimpleName();

    /**
     * Converted record built by the insert constructor; it stays null after the no-arg
     * constructor, and both value hooks then return null.
     */
    private DiaryData02 mInsertData = null;

    public DBRequestDiaryData_02() {};

    public DBRequestDiaryData_02(Context context, DiaryData insertData) {
        mContext = context;
        initialInsertData(context, insertData);
    }

    private void initialInsertData(Context context, DiaryData insertData) {
        // DataTransferToData02 builds a new DiaryData02 from the source, so later changes to
        // insertData do not reach this field through the conversion.
        mInsertData = new DiaryData().DataTransferToData02(insertData);
        mInsertData.setDeviceID(insertData.getDeviceID());
        // The device ID is copied separately after the conversion, and the device type is fixed at
        // 2 whatever the source record held.
        mInsertData.setDeviceType(2);
    }

    /**
     * Any response containing "OK" counts as success. Any other text is parsed as JSON only to log
     * its status and reason. Text that is not JSON throws, is logged, and still yields false.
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
     * Maps each DiaryData02 row back to DiaryData in the same order, so three rows give a
     * DiaryData[3]. An empty array leaves the result null. A non-array input or a row of another
     * type throws ClassCastException, which is logged and returns null.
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
     * Passes an Object[] through unchanged. A result of any other type throws during the cast, is
     * logged, and null is returned.
     */
    private Object searchResponseHandler(Object searchResult) {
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
        return searchResponseHandler(searchResult);
    }

    private boolean deleteResponseHandler(boolean deleteResult) {
        // Returns the controller's delete flag unchanged.
        if (deleteResult)
            return true;
        else
            return false;
    }

    @Override
    protected String getTableName() {
        return "_TableName02_Daily";
    }

    @Override
    protected int getWatchCategory() {
        return 2;
    }
}
