/*
 * Serves the first watch category's cloud calls as a lazily created singleton. For fake data it
 * builds a new CloudRequestFake_01 per call, fills it with putParam and runs it on the executor
 * inherited from CloudManagerBase.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_01.CloudRequestFake_01;
import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.json.JsonUserInfo;

public class CloudWorkManager_watch01 extends CloudManagerBase {

    private static String LOG_TAG = "VivoWatch_" + CloudWorkManager_watch01.class.getSimpleName();

    static CloudWorkManager_watch01 mInstance = null;

    private CloudWorkManager_watch01() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static CloudWorkManager_watch01 instance() {
        if (mInstance == null) {
            mInstance = new CloudWorkManager_watch01();
        }
        return mInstance;
    }

    /**
     * Cloud fake data
     */

    @Override
    public boolean setCloudFakeData(String cusId, String ticket, String startTime, String endTime, String deviceID, String dataValue) {
        try {
            Boolean result;
            CloudRequestFake_01 task = new CloudRequestFake_01();
            task.putParam(cusId, ticket, startTime, endTime, deviceID, dataValue);
            // executeSet returns null when its wait is interrupted; the cast then gives null and
            // booleanValue throws, which the catch turns into false.
            result = (Boolean) task.executeSet(mExecutor);
            return result.booleanValue();
        } catch (Exception e) {
            Log.e(LOG_TAG, "[setCloudFake01] " + e.getMessage());
        }
        return false;
    }

    @Override
    public String getCloudFakeData(String cusId, String ticket, String startTime, String endTime, String deviceID) {
        CloudRequestFake_01 task = new CloudRequestFake_01();
        task.putParam(cusId, ticket, startTime, endTime, deviceID);
        // Blocks the calling thread for about three seconds and returns the command name text, or
        // null if the wait is interrupted.
        return (String) task.executeGet(mExecutor);
    }

    @Override
    public boolean setUserProfile(JsonUserInfo jUserInfo) {
        return true;
    }

    @Override
    public boolean setUserProfileWithPicture(JsonUserInfo jUserInfo, String strPicturePath) {
        return false;
    }

    @Override
    public JsonUserInfo getUserProfile() {
        return null;
    }

}
