/*
 * Mirrors CloudRequestFake_01 for the second watch category on top of CloudRequestBase_watch02. It
 * adds getTicket, which gives the stored ticket in bearer form. The set handler reduces a response
 * text to a Boolean, and the get handler returns the text unchanged. Upload JSON comes from
 * serializing a profile with Gson in the constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.httpClient;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudJsonFormat.watch_01.JsonUserProfile_01;
import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.CloudRequestBase_watch02;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CloudRequestFake_02 extends CloudRequestBase_watch02 {
    private static String LOG_TAG = "VivoBaby_" + CloudRequestFake_02.class.getSimpleName();
    private String mUploadJson = "";
    private boolean mIsTokenError = false;

    public CloudRequestFake_02() {
    }

    /**
     * A null profile leaves mUploadJson empty, and getValueOfSetCmd then returns an empty string.
     */
    public CloudRequestFake_02(JsonUserProfile_01 jProfile) {
        if (jProfile != null) {
            Gson gson = new Gson();
            mUploadJson = gson.toJson(jProfile);
        }
    }

    public boolean isTokenError() {
        return mIsTokenError;
    }

    /**
     * Success means the text contains "OK" and no "FAILED". Otherwise it is parsed as JSON just to
     * log status and reason, and the result is false. Unparsable or null input also returns false
     * through the catch.
     */
    private boolean setFakeFucResponseHandler(String responseData) {
        boolean result = true;
        try {
            Log.d(LOG_TAG, "[setFakeFucResponseHandler] response = " + responseData);
            // Example: the text {"status":"FAILED","reason":"X"} holds FAILED, so it is parsed,
            // logged with status FAILED and reason X, and false is returned.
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
     * No parsing: the caller receives exactly the text it passed in.
     */
    private String getFakeFucResponseHandler(String responseData) {
        return responseData;
    }

    @Override
    protected String getCmdName() {
        return "Cloud_FAKE_DATA_watch02";
    }

    /**
     * A ticket abc becomes Bearer abc, the HTTP bearer authorization form.
     */
    @Override
    protected String getTicket() {
        return "Bearer " + mTicket;
    }

    @Override
    protected String getValueOfSetCmd() {
        return mUploadJson;
    }

    @Override
    protected String getValueOfGetCmd() {
        // Returns the customer id field, which stays empty until it is assigned.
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
