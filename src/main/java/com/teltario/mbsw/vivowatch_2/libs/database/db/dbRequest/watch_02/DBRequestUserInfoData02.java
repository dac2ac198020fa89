/*
 * Stores, reads and deletes one watch-02 user profile by talking to DBTableController directly,
 * without a request base class. The insert constructor keeps a UserInfo02, and executeInsert
 * writes it to the "user_info" table. The controller's boolean is turned into a text reply that
 * insertResponseHandler parses back into a boolean. putParam supplies the context and device id
 * used by executeQuery and deleteDataByCondition; until an id is given, both work on "--". Each
 * execute method builds a fresh DBTableController and reports any exception as null or false.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbRequest.watch_02;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DBTableController;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import org.json.JSONObject;

public class DBRequestUserInfoData02 {

    /**
     * For Debug
     */
    private final static String           TAG = Tag.Companion.getHEADER() + DBRequestUserInfoData02.class.getSimpleName();

    /**
     * For Parameters
     */
    private final String TABLE_NAME_USER_INFO = "user_info";      /** User Info */
    /**
     * The same value 2 that DBTableController treats as the watch-02 category in WriteToDB and
     * deleteDataByCondition.
     */
    protected final int  DeviceCategory_VIVOWATCH_02 = 2;

    /**
     * Backup Member Data
     */
    private Context mContext = null;
    /**
     * Holds the caller's object itself and is set only by the insert constructor. After the
     * no-argument constructor, getValueFromInsert returns null.
     */
    private UserInfo02 mInsertData = null;

    /**
     * Device id for reads and deletes only. executeInsert relies on the id stored inside
     * mInsertData, so the two can differ.
     */
    private String mDeviceId = "--";

    public DBRequestUserInfoData02() {
        /**
         * Do Nothing
         */
    }

    public DBRequestUserInfoData02(Context context, UserInfo02 userInfo) {
        /**
         * Initial Insert Data
         */
        this.mContext = context;
        // mDeviceId is not set here, so a request built this way queries and deletes with "--"
        // unless putParam(context, deviceId) follows.
        initialInsertData(context, userInfo);
    }

    /**
     * Private Method
     */
    /**
     * Method: initialInsertData
     * Description: initial insert data member
     */
    private void initialInsertData(Context context, UserInfo02 userInfo) {
        /**
         * Get Params
         */
        mInsertData = userInfo;
        /**
         * Put Params
         */
        mInsertData.setDeviceId(mInsertData.getDeviceId());
        mInsertData.setGender(mInsertData.getGender());
        mInsertData.setBirthday(mInsertData.getBirthday());
        mInsertData.setHeight(mInsertData.getHeight());
        mInsertData.setWeight(mInsertData.getWeight());
        mInsertData.setHand(mInsertData.getHand());
        mInsertData.setMaxHeartRate(mInsertData.getMaxHeartRate());
        mInsertData.setTargetSteps(mInsertData.getTargetSteps());
        mInsertData.setTargetCalories(mInsertData.getTargetCalories());
    }


    /**
     * The insert constructor or one of the putParam overloads must run before any execute method,
     * otherwise mContext is still null when DBTableController is built.
     */
    public void putParam(Context context){
        this.mContext = context;
    }

    public void putParam(Context context, String deviceId){
        this.mContext = context;
        mDeviceId = deviceId;
    }

    public Object executeQuery() {
        Object result = null;

        try {
            DBTableController dbTableController = new DBTableController(mContext);
            // Reads through DbTableUserInfo02 by mDeviceId alone; no category or table name is
            // involved on this path.
            Object userInfo = dbTableController.ReadUserInfoDataFromDB(mDeviceId);
            // Both branches use the same handler, which returns null at once for null input. A
            // missing record, a wrong type and an exception therefore all reach the caller as
            // null.
            if (userInfo != null) {
                /**
                 * If user information exist
                 */
                result = respHandlerOfQuery(userInfo);
            }
            else {
                /**
                 * If User information do not exist
                 */
                result = respHandlerOfQuery(null);
            }

        } catch (Exception ex) {
            Log.d(TAG, "[executeQuery] ex: " + ex.getMessage(), ex);
            result = null;
        }

        return result;
    }

    public Object executeInsert() {
        Object result = null;

        try {
            /**
             * Put Params
             */
            String syncCmd = getTableName();

            /**
             * Insert To DB
             */
            DBTableController dbTableController = new DBTableController(mContext);
            // The table name serves only as the command label in the text. For example, true gives
            // "OK, TOKEN, Success - Cmd: user_info" and false gives "FAILED - Cmd: user_info".
            // WriteToDB routes category 2 and "user_info" to DbTableUserInfo02.
            String respResult = dbTableController.WriteToDB(getWatchCategory(), getTableName(), getValueFromInsert()) ? "OK, TOKEN" + ", Success - Cmd: " + syncCmd : "FAILED" + " - Cmd: " + syncCmd;

            result = respHandlerOfInsert(respResult);

        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
            result = null;
        }

        return result;
    }

    public boolean deleteDataByCondition() {
        boolean result = false;

        try {
            /**
             * Delete Data from DB via device ID
             */
            DBTableController dbTableController = new DBTableController(mContext);

            /**
             * Create Category & TableName
             */
            int category = getWatchCategory();
            // Category 2 and "user_info" go to the controller with mDeviceId as the condition and
            // deleteMode false. The result is true only when the controller's category-2 branch
            // lists this table name and its delete succeeds. Any exception leaves result at false.
            String tableName = getTableName();

            /**
             * Delete from Database
             */
            boolean dbResponse = dbTableController.deleteDataByCondition(category, tableName, mDeviceId, false);
            /**
             * Handle deletion response
             */
            result = respHandlerOfDelete(dbResponse);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        return result;
    }


    private Object respHandlerOfQuery(Object response) {
        Object result = null;
        result = queryResponseHandler(response);
        return result;
    }

    private Object queryResponseHandler(Object response) {
        UserInfo02 userInfo = null;
        if (response == null) {
            return null;
        }
        try {
            response.toString();
            // A reply that is not a UserInfo02 throws ClassCastException and becomes null, the
            // same as a missing record.
            userInfo = (UserInfo02) response;

        }
        catch (Exception ex) {
            Log.e(TAG, "[queryResponseHandler] " + ex.getMessage());
            userInfo = null;
        }
        return userInfo;
    }

    private boolean insertResponseHandler(String response) {
        boolean result = false;
        try {
            Log.d(TAG, "[insertResponseHandler] response = " + response);
            if (response.contains("OK")) {
                result = true;
            }
            else {
                // For the "FAILED - Cmd: user_info" reply built in executeInsert, the JSONObject
                // constructor throws because the text is not JSON. The catch logs it and false is
                // returned.
                JSONObject jsonObj = new JSONObject(response);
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

    private Object getValueFromInsert() {
        return mInsertData;
    }


    protected Object respHandlerOfInsert(String resp) {
            return insertResponseHandler(resp);
    }

    protected boolean respHandlerOfDelete(boolean boolResponse) {
        return deleteResponseHandler(boolResponse);
    }

    private boolean deleteResponseHandler(boolean resp) {
        if(resp)
            return true;
        else
            return false;
    }

    /**
     * (Self method)
     *
     * Returns the watch category
     */
    private int getWatchCategory() {
        return DeviceCategory_VIVOWATCH_02;
    }

    /**
     * (Self method)
     *
     * Returns the target table name
     */
    private String getTableName() {
        return TABLE_NAME_USER_INFO;
    }
}
