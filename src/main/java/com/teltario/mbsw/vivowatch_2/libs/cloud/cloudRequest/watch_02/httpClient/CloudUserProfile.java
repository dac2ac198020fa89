/*
 * Handles the user profile command for the second watch category. The set path reduces a response
 * text to a Boolean, and the get path pulls the first record out of a JSON response as a
 * GsonUserInfo, flagging a token error on the way. executeSetUserProfileWithPicture instead
 * uploads the JSON built in the constructor together with a picture file through vivoAsyncClient.
 * That upload uses the ticket from UserConfigs and device credentials read through NDK_util, and
 * succeeds only when the server's JSON status is OK. getTicket, the payload getters and the two
 * respHandler methods are the overrides the base request class calls.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.httpClient;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.jni.ndk.NDK_util;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.CloudRequestBase_watch02;
import com.teltario.mbsw.vivowatch_2.libs.cloud.gson.GsonUserInfo;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.service.cloud.vivoAsyncClient;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudUserProfile extends CloudRequestBase_watch02 {

    private static String LOG_TAG = "VivoWatch_BP_" + CloudUserProfile.class.getSimpleName();
    private String mUploadJson = "";
    private boolean mIsTokenError = false;

    public CloudUserProfile() {
    }

    /**
     * Without a non-null profile, mUploadJson stays empty and executeSetUserProfileWithPicture
     * returns false at once.
     */
    public CloudUserProfile(GsonUserInfo jProfile) {
        if (jProfile != null) {
            Gson gson = new Gson();
            mUploadJson = gson.toJson(jProfile);
        }
    }

    /**
     * Runs synchronously, blocking the calling thread for the whole upload.
     */
    public boolean executeSetUserProfileWithPicture(String strPicturePath) {

        boolean result = false;
        // Any of these checks failing returns false before any upload is attempted.
        if (mTicket == null || mUploadJson == null || mUploadJson.equals("") || strPicturePath == null) {
            return result;
        }

        // With no application context the method skips the upload and returns false.
        Context context = MainApplication.Companion.applicationContext();
        if (context != null) {
            UserConfigs uc = UserConfigs.getInstance();
            // Replaces whatever ticket the instance held with the user's stored ticket, which is
            // what the upload sends.
            mTicket = uc.getUserTicket();
            try {
                vivoAsyncClient cclient = new vivoAsyncClient();
                // Device id and device key come from the native library by key name and are set on
                // the client before uploading.
                cclient.devid = new NDK_util().getKeyString("API_devid");
                cclient.devkey = new NDK_util().getKeyString("API_devkey");
                getCmdName();
                //Upload profile
                String strResponse = cclient.uploadToServer(getCmdName(), strPicturePath, mUploadJson, mTicket);

                // A response that is not JSON, or has no status field, throws here and the catch
                // returns false; only an exact status of OK gives true.
                JSONObject jobj = new JSONObject(strResponse);
                String methodStatus = jobj.getString("status");
                if ("OK".contentEquals(methodStatus)) {
                    result = true;
                }
            } catch (Exception e) {
                result = false;
                Log.e(LOG_TAG, "[executeSetUserProfileWithPicture] " + e.toString());
            }
        }
        return result;
    }

    public boolean isTokenError() {
        return mIsTokenError;
    }

    private boolean setUserProfileResponseHandler(String responseData) {
        boolean result = true;
        try {
            // "OK" anywhere in the text, with no "FAILED", means success, as in the other set handlers.
            if (!responseData.contains("OK") || responseData.contains("FAILED")) {
                // Example: a plain text with no OK and no FAILED is not JSON, so parsing throws
                // and the catch returns false. A null text throws on contains and also returns
                // false.
                JSONObject jobj = new JSONObject(responseData);
                String methodStatus = jobj.optString("status");
                String msgReason = jobj.optString("reason");
                Log.e(LOG_TAG,
                        String.format("[setUserProfileResponseHandler] Failed. Status: %s, Reason: %s", methodStatus, msgReason));
                result = false;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[setUserProfileResponseHandler] " + e.getMessage());
            result = false;
        }
        return result;
    }

    /**
     * Returns null on a FAILED status, on an empty or missing records array, and on any parse
     * error.
     */
    private GsonUserInfo getUserProfileResponseHandler(String responseData) {
        try {
            JSONObject jobj = new JSONObject(responseData);
            String methodStatus = jobj.optString("status");
            String msgReason = jobj.optString("reason");
            // optString gives an empty string, not null, for a missing status, so a response
            // without status skips this branch and goes on to read records.
            if ((null == methodStatus) || methodStatus.equals("FAILED")) {
                // Only a FAILED response whose reason mentions TOKEN sets the flag, and nothing
                // here clears it back to false.
                if (msgReason != null && msgReason.contains("TOKEN")) {
                    mIsTokenError = true;
                }
                Log.e(LOG_TAG,
                        String.format("[getUserProfileResponseHandler] Failed. Status: %s, Reason: %s", methodStatus, msgReason));
                return null;
            } else {
                // Example: {"status":"OK","records":[{...},{...}]} maps only the first record to
                // GsonUserInfo, and later records are ignored.
                JSONArray records = jobj.getJSONArray("records");
                if (records.length() > 0) {
                    String data = records.get(0).toString();
                    Gson gson = new Gson();
                    return gson.fromJson(data, GsonUserInfo.class);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "[getUserProfileResponseHandler] " + e.getMessage());
        }
        return null;
    }

    @Override
    protected String getCmdName() {
        return "USER_PROFILE";
    }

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
        return mCusID;
    }

    @Override
    protected Object respHandlerOfSetCmd(String responseString) {
        return setUserProfileResponseHandler(responseString);
    }

    @Override
    protected Object respHandlerOfGetCmd(String responseString) {
        return getUserProfileResponseHandler(responseString);
    }

}
