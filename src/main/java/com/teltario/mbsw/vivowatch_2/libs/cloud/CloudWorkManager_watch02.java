/*
 * Lazily created singleton that carries out the user-agreement and device-admin cloud calls. Each
 * call builds a CloudUserAgree or CloudDeviceAdmin command and runs it through the HttpClientBase
 * helpers. Every failure is logged and turned into false or null rather than thrown. The
 * token-error flag is refreshed only after a user-agreement fetch, and it is read through
 * isTokenError.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.httpClient.CloudDeviceAdmin;
import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.httpClient.CloudUserAgree;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.List;

public class CloudWorkManager_watch02 extends CloudManagerBase
{
    private static String TAG = Tag.Companion.getHEADER() + CloudWorkManager_watch02.class.getSimpleName();
    static CloudWorkManager_watch02 mInstance = null;

    /**
     * Updated only when getUserAgree completes without an exception; otherwise it keeps its
     * previous value.
     */
    private boolean mIsTokenError = false;

    private CloudWorkManager_watch02()
    {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CloudWorkManager_watch02 instance()
    {
        if(mInstance == null)
        {
            mInstance = new CloudWorkManager_watch02();
        }

        return mInstance;
    }

    @Override
    public boolean isTokenError(){
        return mIsTokenError;
    }

    @Override
    public boolean setUserAgree(GsonUserAgree obj)
    {
        // A null argument returns false without contacting the cloud.
        if(obj == null)
            return false;

        boolean result = false;
        try
        {
            CloudUserAgree cmd = new CloudUserAgree(obj);
            // A null or non-Boolean result fails the cast or the unboxing and lands in the catch
            // block, which returns false.
            result = (Boolean) doCloudSetRequest(cmd);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[setUserAgree] " + ex.toString());
            result = false;
        }

        return result;
    }

    @Override
    public GsonUserAgree getUserAgree(String randomNumber){
        GsonUserAgree ret = null;
        try
        {
            CloudUserAgree cmd = new CloudUserAgree();
            // The time range and device UUID are left empty, and the random number goes in as the
            // fourth query value.
            cmd.get("", "", "", randomNumber);
            ret = (GsonUserAgree) doCloudGetRequest(cmd);
            mIsTokenError = cmd.isTokenError();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[getUserAgree] " + ex.getMessage());
            ret = null;
        }

        return ret;
    }

    @Override
    public List<GsonDeviceAdmin> getDeviceAdmin() {
        List<GsonDeviceAdmin> ret = null;
        try
        {
            CloudDeviceAdmin cmd = new CloudDeviceAdmin();
            cmd.get("","","");
            // Unchecked cast; the method returns null if the request throws or yields null.
            ret = (List<GsonDeviceAdmin>) doCloudGetRequest(cmd);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[getDeviceAdmin] " + ex.getMessage());
        }

        return ret;
    }

}
