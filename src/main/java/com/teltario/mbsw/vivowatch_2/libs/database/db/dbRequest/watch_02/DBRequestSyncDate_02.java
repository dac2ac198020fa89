/*
 * Wraps one SyncDate02 record for the watch-02 request flow run by the DBRequestBase_watch02
 * parent. The record is handed to the parent as the value for both insert and query, and the table
 * name and category 2 select the sync-date case in DBTableController. Replies come back through
 * the handlers: insert text becomes a boolean, a query array becomes a SyncDate02 array, and
 * search and delete replies pass through. Each handler logs errors and returns null or false
 * instead of throwing.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import org.json.JSONObject;

public class DBRequestSyncDate_02 extends DBRequestBase_watch02 {

    /**
     * For Debug
     */
    private static String           TAG                     = Tag.Companion.getHEADER() + DBRequestSyncDate_02.class.getSimpleName();

    /**
     * Backup Member Data
     */
    private SyncDate02              mInsertData             = null;

    public DBRequestSyncDate_02() {
        /**
         * Do Nothing
         */
    }

    public DBRequestSyncDate_02(Context context, SyncDate02 syncDate) {
        /**
         * Initial Insert Data
         */
        mContext = context;
        // mContext is inherited from the parent, and initialInsertData ignores the context it
        // receives. mInsertData becomes the caller's own object, not a copy, so later changes to
        // it reach the insert. After the no-argument constructor it stays null.
        initialInsertData(context, syncDate);
    }

    /**
     * Private Method
     */
    /**
     * Method: initialInsertData
     * Description: initial insert data member
     */
    private void initialInsertData(Context context, SyncDate02 syncDate) {
        /**
         * Get Params
         */
        mInsertData = syncDate;
        /**
         * Put Params
         */
        mInsertData.setDateTime(mInsertData.getDateTime());
        mInsertData.setDeviceId(mInsertData.getDeviceId());
        mInsertData.setStatus(mInsertData.getStatus());
        mInsertData.setTimeZone(mInsertData.getTimeZone());
    }

    private boolean insertResponseHandler(String resp) {
        boolean result = false;
        try {
            Log.d(TAG, "[insertResponseHandler] response = " + resp);
            // A reply containing "OK" anywhere counts as success, for example "OK, TOKEN, Success
            // - Cmd: ...", and no JSON is parsed then.
            if (resp.contains("OK")) {
                result = true;
            }
            else {
                // Any other reply is parsed only to log its status and reason. Non-JSON text such
                // as "FAILED - Cmd: ..." makes the JSONObject constructor throw, the catch logs
                // it, and false is returned.
                JSONObject jsonObj = new JSONObject(resp);
                String status = jsonObj.optString("status");
                String reason = jsonObj.optString("reason");
                Log.d(TAG, String.format("Failed. Status: %s, Reason: %s", status, reason));
            }

        }
        catch (Exception ex) {
            Log.e(TAG, "[insertResponseHandler] " + ex.getMessage());
        }

        return result;
    }

    private Object queryResponseHandler(Object response) {
        SyncDate02[] syncDate = null;

        if (response == null) {
            return null;
        }

        try {
            response.toString();
            // A reply that is not an Object array throws ClassCastException, which is caught below
            // and turned into null.
            Object[] responseArr = (Object[]) response;
            // An empty array also gives null, not an empty SyncDate02 array. One element of the
            // wrong type discards the whole result.
            if (responseArr.length > 0) {
                syncDate = new SyncDate02[responseArr.length];
                for (int i = 0; i < responseArr.length; i++) {
                    syncDate[i] = (SyncDate02) responseArr[i];
                }
            }
            Log.d(TAG, "queryResponseHandler: syncDate = " + syncDate);
        }
        catch (Exception ex) {
            Log.e(TAG, "[queryResponseHandler] " + ex.getMessage());
            syncDate = null;
        }

        return syncDate;
    }

    private Object searchResponseHandler(Object response) {
        Object[] results = null;

        if (response == null) {
            return null;
        }

        try {
            response.toString();
            // Elements are not checked here, unlike the query path, so the array passes through
            // with whatever it holds.
            results = (Object[]) response;
        }
        catch (Exception e) {
            Log.e(TAG, "[seartchResponseHandler] " + e.getMessage());
            results = null;
        }

        return results;
    }

    /**
     * (Implement From ParentClass)
     */
    @Override
    protected Object getValueFromInsert() {
        return mInsertData;
    }

    @Override
    protected Object getValueFromQuery() {
        return mInsertData;
    }

    @Override
    protected Object respHandlerOfInsert(String resp) {
        return insertResponseHandler(resp);
    }

    @Override
    protected Object respHandlerOfQuery(Object response) {
        return queryResponseHandler(response);
    }

    @Override
    protected boolean respHandlerOfDelete(boolean boolResponse) {
        return deleteResponseHandler(boolResponse);
    }

    @Override
    protected Object respHandlerOfSearch(Object response){
        return searchResponseHandler(response);
    }

    /**
     * (Self Method)
     */
    private boolean deleteResponseHandler(boolean resp) {
        if(resp)
            return true;
        else
            return false;
    }

    /**
     * (Implement From DBRequestBase)
     */
    @Override
    protected String getTableName() {
        // Must equal the "_TableName02_SyncDate" case in DBTableController, which writes and reads
        // through DbTable_SyncDate02. Any other spelling falls through there to false or null.
        return "_TableName02_SyncDate";
    }

    @Override
    protected int getWatchCategory() {
        return 2;
    }

}
