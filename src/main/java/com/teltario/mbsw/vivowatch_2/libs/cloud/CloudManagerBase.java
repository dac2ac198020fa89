/*
 * Abstract cloud manager that adds user-agreement and device-admin operations on top of
 * HttpClientBase, and pairs each operation with a fixed event key string.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud;

import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.HttpClientBase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CloudManagerBase extends HttpClientBase
{
    public static final String ACTION_RESULT = "Result";

    /**
     * This executor is separate from the static one in HttpClientBase that doCloudGetRequest and
     * doCloudSetRequest submit to, and close here shuts down this one.
     */
    protected ExecutorService mExecutor = null;

    public CloudManagerBase()
    {
        if(mExecutor == null)
        {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void close(){
        mExecutor.shutdown();
    }

    public abstract boolean isTokenError();
    public abstract boolean setUserAgree(GsonUserAgree obj);
    public String setUserAgreeEventKey()
    {
        return "Set_UserAgree";
    }

    public abstract GsonUserAgree getUserAgree(String randomNumber);
    public String getUserAgreeEventKey()
    {
        return "Get_UserAgree";
    }

    public abstract List<GsonDeviceAdmin> getDeviceAdmin();
    public String getDeviceAdminEventKey()
    {
        return "Get_Device_Admin";
    }
}
