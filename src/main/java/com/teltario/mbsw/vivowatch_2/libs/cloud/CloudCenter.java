/*
 * Routes cloud calls from the app to one shared manager object picked by device category. Callers
 * get the single CloudCenter through getInstance, call setDeviceCategory, and only then call the
 * profile or fake-data methods, which pass their arguments straight to the chosen manager and
 * return its result.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud;

import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.json.JsonUserInfo;

public class CloudCenter {

    static volatile CloudCenter mInstance = null;
    CloudManagerBase mCloudManagerBase;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static CloudCenter getInstance() {
        if (mInstance == null) {
            synchronized (CloudCenter.class) {
                if (mInstance == null) {
                    mInstance = new CloudCenter();
                }
            }
        }
        return mInstance;
    }

    /**
     * Category 1 selects the watch01 manager and 2 the watch02 manager; any other value leaves the
     * current manager unchanged, which is still null if no valid category was ever set.
     */
    public synchronized void setDeviceCategory(int deviceCategory) {
        switch (deviceCategory) {
            case 1:
                mCloudManagerBase = CloudWorkManager_watch01.instance();
                break;
            case 2:
                mCloudManagerBase = CloudWorkManager_watch02.instance();
                break;
            default:
                break;
        }
    }


    /**
     * Cloud fake data
     */
    public boolean setCloudFakeData(String cusId, String ticket, String startTime, String endTime, String deviceID, String dataValue) {
        // This and the other delegating methods throw NullPointerException if no manager has been
        // chosen yet.
        return mCloudManagerBase.setCloudFakeData(cusId, ticket, startTime, endTime, deviceID, dataValue);
    }

    public String getCloudFakeData(String cusId, String ticket, String startTime, String endTime, String deviceID) {
        return mCloudManagerBase.getCloudFakeData(cusId, ticket, startTime, endTime, deviceID);
    }


    /**
     * User Profile
     */
    public boolean setUserProfile(JsonUserInfo jUserInfo) { return mCloudManagerBase.setUserProfile(jUserInfo);}

    public boolean setUserProfileWithPicture(JsonUserInfo jUserInfo, String strPicturePath) { return mCloudManagerBase.setUserProfileWithPicture(jUserInfo, strPicturePath);}

    public JsonUserInfo getUserProfile() { return mCloudManagerBase.getUserProfile();}

}
