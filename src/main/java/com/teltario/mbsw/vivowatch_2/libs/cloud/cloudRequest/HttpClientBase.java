/*
 * Runs HTTP tasks and cloud command objects on a single-thread executor shared by every instance,
 * so requests from all clients run one at a time. Each helper catches exceptions, prints the stack
 * trace and returns a default: null for raw and get requests, and false for set requests.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpClientBase
{
    /**
     * Static, so the first constructor creates it and every later one reuses it.
     */
    protected static ExecutorService mExecutor = null;

    protected String mIpAddress = "";

    public HttpClientBase()
    {
        if(mExecutor == null)
        {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Shuts down the shared executor for every instance; later constructors find the field
     * non-null and do not create another.
     */
    public void close(){
        mExecutor.shutdown();
    }

    protected String doCommonHttpRequest(final HttpRequestTask task) {
        String result = null;

        try {
            result = task.execute(mExecutor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    protected Object doCloudGetRequest(final CloudRequestBase cloudRequestbase) {
        Object result = null;

        try {
            result = cloudRequestbase.executeGet(mExecutor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    protected Object doCloudSetRequest(final CloudRequestBase cloudRequestbase) {
        Object result = false;

        try {
            result = cloudRequestbase.executeSet(mExecutor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }


    /**
     * Empty protected hook that subclasses may override.
     */
    protected void httpRequestHealthInfoCallback(String result){}

}
