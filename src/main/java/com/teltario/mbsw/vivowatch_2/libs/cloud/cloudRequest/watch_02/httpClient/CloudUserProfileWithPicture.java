/*
 * Uploads a user profile together with a picture file as one blocking call, apart from the request
 * class hierarchy. The constructor turns the profile into JSON with Gson and keeps the picture
 * path. executeSet then takes the user ticket from UserConfigs, reads device credentials through
 * NDK_util, sends everything through vivoAsyncClient under the USER_PROFILE command and reports
 * whether the server's JSON status was OK.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.httpClient;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.jni.ndk.NDK_util;
import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.libs.cloud.gson.GsonUserInfo;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.service.cloud.vivoAsyncClient;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CloudUserProfileWithPicture {
    private static String TAG = "VivoWatch_BP_" + CloudUserProfileWithPicture.class.getSimpleName();
    private String mUploadJson = "";
    private String mTicket = "";
    private String mPicturePath = "";

    public CloudUserProfileWithPicture() {
    }

    /**
     * A null profile leaves mUploadJson empty, which later makes executeSet return false without
     * uploading.
     */
    public CloudUserProfileWithPicture(GsonUserInfo jProfile, String strPicturePath) {
        if (jProfile != null) {
            Gson gson = new Gson();
            mUploadJson = gson.toJson(jProfile);
        }
        mPicturePath = strPicturePath;
    }

    public boolean executeSet() {
        boolean result = false;

        Context context = MainApplication.Companion.applicationContext();
        if (context != null) {
            UserConfigs uc = UserConfigs.getInstance();
            // Always takes the ticket from UserConfigs, overwriting any earlier value.
            mTicket = uc.getUserTicket();
            // A null or empty ticket, JSON or picture path returns false with no request made.
            if (mTicket != null && !mTicket.equals("") &&
                    mUploadJson != null && !mUploadJson.equals("") &&
                    mPicturePath != null && !mPicturePath.equals("")) {
                try {

                    vivoAsyncClient cclient = new vivoAsyncClient();
                    cclient.devid = new NDK_util().getKeyString("API_devid");
                    cclient.devkey = new NDK_util().getKeyString("API_devkey");
                    String strResponse = cclient.uploadToServer("USER_PROFILE", mPicturePath, mUploadJson, mTicket);

                    JSONObject jobj = new JSONObject(strResponse);
                    // Missing status or non-JSON text throws, is logged, and ends in false, as
                    // does any status other than OK.
                    String methodStatus = jobj.getString("status");
                    if ("OK".contentEquals(methodStatus)) {
                        return true;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "[upload] " + e.toString());
                }
            }
        }
        return result;
    }
}
