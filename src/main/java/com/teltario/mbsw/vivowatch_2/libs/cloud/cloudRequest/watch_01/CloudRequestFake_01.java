/*
 * Supplies the command name and response handling for the simulated fake-data request of the first
 * watch category. Its set handler turns the status text into a Boolean, and its get handler
 * returns the text unchanged. The profile constructor serializes a profile with Gson for
 * getValueOfSetCmd, and getValueOfGetCmd returns the customer id stored by putParam.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_01;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudJsonFormat.watch_01.JsonUserProfile_01;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CloudRequestFake_01 extends CloudRequestBase_watch01 {
    private static String LOG_TAG = "VivoBaby_" + CloudRequestFake_01.class.getSimpleName();
    private String mUploadJson = "";
    private boolean mIsTokenError = false;

    public CloudRequestFake_01() {
    }

    /**
     * A null profile leaves mUploadJson as the empty string.
     */
    public CloudRequestFake_01(JsonUserProfile_01 jProfile) {
        if (jProfile != null) {
            Gson gson = new Gson();
            mUploadJson = gson.toJson(jProfile);
        }
    }

    public boolean isTokenError() {
        return mIsTokenError;
    }

    /**
     * Any response containing "OK" anywhere, with no "FAILED", counts as success. Anything else is
     * parsed as JSON only to log status and reason. Non-JSON or null input is caught and yields
     * false.
     */
    private boolean setFakeFucResponseHandler(String responseData) {
        boolean result = true;
        try {
            Log.d(LOG_TAG, "[setFakeFucResponseHandler] response = " + responseData);
            // For the text executeSet builds, OK, TOKEN, Success - Cmd: Cloud_FAKE_DATA_watch01,
            // this condition is false, so the method returns true without parsing.
            if (!responseData.contains("OK") || responseData.contains("FAILED")) {
                JSONObject jobj = new JSONObject(responseData);
                String methodStatus = jobj.optString("status");
                String msgReason = jobj.optString("reason");
                Log.e(LOG_TAG,
                        String.format("[setFakeFucResponseHandler] Failed. Status: %s, Reason: %s", methodStatus, msgReason));
                result = false;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[setFakeFucResponseHandler] " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Passing the text through means executeGet yields the command name string itself.
     */
    private String getFakeFucResponseHandler(String responseData) {
        return responseData;
    }

    @Override
    protected String getCmdName() {
        return "Cloud_FAKE_DATA_watch01";
    }

    @Override
    protected String getValueOfSetCmd() {
        return mUploadJson;
    }

    @Override
    protected String getValueOfGetCmd() {
        // Empty string until putParam has been called.
        return mCusID;
    }

    @Override
    protected Object respHandlerOfSetCmd(String responseString) {
        return setFakeFucResponseHandler(responseString);
    }

    @Override
    protected Object respHandlerOfGetCmd(String responseString) {
        return getFakeFucResponseHandler(responseString);
    }

}
