/*
 * Base for the watch cloud requests. get and set store query parameters in inherited fields plus
 * mParam8; executeGet or executeSet then builds a vivoAsyncClient, runs it on the caller's
 * executor and blocks until the reply string arrives. Subclasses supply the command name, the
 * value for each direction, the ticket form and the two response handlers, so a read flows from
 * stored fields to the client's argument array, then to the server, then to respHandlerOfGetCmd.
 * Each client gets this object as readFromServer, since the class implements
 * AsyncTaskResult<String>. Call get or set first, and mTicket must be non-empty or nothing is
 * sent.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.CloudRequestBase;
import com.teltario.mbsw.vivowatch_2.service.cloud.AsyncTaskResult;
import com.teltario.mbsw.vivowatch_2.service.cloud.vivoAsyncClient;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.concurrent.ExecutorService;

public abstract class CloudRequestBase_watch02  extends CloudRequestBase implements AsyncTaskResult<String>
{
    private static String TAG = Tag.Companion.getHEADER() +CloudRequestBase_watch02.class.getSimpleName();
    private static vivoAsyncClient mvivoAsyncClient = null;
    /**
     * Extra query argument, sent last in the getData array; the three-argument get resets it to an
     * empty string.
     */
    protected String mParam8 = "";

    public CloudRequestBase_watch02()
    {
        super();
    }

    /**
     * Only stores the query window, device and extra argument; nothing is sent until executeGet
     * runs.
     */
    @Override
    public void get(String beginTime, String endTime, String deviceUUID, String param8)
    {
        mBeginTime = beginTime;
        mEndTime = endTime;
        mDeviceUUID = deviceUUID;
        mParam8 = param8;
    }

    /**
     * Delegates with an empty extra argument, so any earlier mParam8 value is cleared.
     */
    @Override
    public void get(String beginTime, String endTime, String deviceUUID)
    {
        get(beginTime, endTime, deviceUUID, "");
    }

    /**
     * Only records the device; the sendData array built in executeSet does not include
     * mDeviceUUID.
     */
    public void set(String deviceUUID)
    {
        mDeviceUUID = deviceUUID;
    }

    /**
     * Returns the subclass handler's result (a FAILED reply goes to the handler, which reads its
     * reason). Returns null when nothing is sent, when the reply is empty or holds NO_DATA, or
     * when any exception is thrown.
     */
    @Override
    public Object executeGet(ExecutorService frontExecutor)
    {
        super.executeGet(frontExecutor);

        try
        {
            String response = "";

            if(mvivoAsyncClient != null)
                mvivoAsyncClient = null;

            vivoAsyncClient client = new vivoAsyncClient();
            // The client reports back through this object, which implements
            // AsyncTaskResult<String>.
            client.readFromServer = this;
            client.devid = "DEV_ID_PLACEHOLDER";
            client.devkey = "DEV_KEY_PLACEHOLDER";

            getCmdName();
            getValueOfGetCmd();

            // With an empty command name or ticket the request is skipped and response stays "",
            // which the final check turns into null. get() blocks the calling thread until the
            // task submitted to frontExecutor finishes.
            if((!getCmdName().equals("")) && (!mTicket.equals("")) )
                response = (String) client.executeOnExecutor(frontExecutor, new String[]{"getData", getCmdName(), getValueOfGetCmd(), mBeginTime, mEndTime, mTicket, mDeviceUUID, mParam8}).get();
            // Retry path: errorCount runs from 0 to 3, so up to four more requests, each after a
            // 500 ms sleep and each on a new client. The loop stops at the first reply without
            // FAILED; otherwise the last reply is kept and passed on.
            if(response.contains("SERVER_ERROR") || response.contains("HTTP_CALL_ERROR"))
            {
                int errorCount = 0;
                for(errorCount = 0; errorCount <= 3; errorCount++)
                {
                    Thread.sleep(500);

                    vivoAsyncClient retry = new vivoAsyncClient();
                    retry.readFromServer = this;
                    retry.devid = "DEV_ID_PLACEHOLDER";
                    retry.devkey = "DEV_KEY_PLACEHOLDER";

                    Log.d(TAG, "[reTry] response contains(SERVER_ERROR) || HTTP_CALL_ERROR, errorCount ="+errorCount);
                    if((!getCmdName().equals("")) && (!mTicket.equals("")) )
                        response = (String) retry.executeOnExecutor(frontExecutor, new String[]{"getData", getCmdName(), getValueOfGetCmd(), mBeginTime, mEndTime, mTicket, mDeviceUUID, mParam8}).get();
                    if(!(response.contains("FAILED")))
                        break;
                }
            }

            // An empty reply and a reply containing NO_DATA both give null, the same result as a
            // failed request, so the return value alone cannot tell them apart.
            if(response != null && !response.equals("") && !response.contains("NO_DATA"))
            {
                return respHandlerOfGetCmd(response);
            }
        }
        catch(Exception ex)
        {
            // Any exception, including an interrupted sleep or a failure inside get(), lands here
            // and the method returns null.
            Log.d(TAG, ex.getMessage());
        }

        return null;
    }

    @Override
    public Object executeSet(ExecutorService frontExecutor)
    {
        String response = "";
        super.executeSet(frontExecutor);

        try
        {
            if(mvivoAsyncClient != null)
                mvivoAsyncClient = null;

            vivoAsyncClient client = new vivoAsyncClient();
            client.readFromServer = this;
            client.devid = "DEV_ID_PLACEHOLDER";
            client.devkey = "DEV_KEY_PLACEHOLDER";

            getCmdName();
            getValueOfSetCmd();
            getTicket();

            Log.d(TAG, "setData, getCmdName=" + getCmdName() + ", getValueOfSetCmd=" + getValueOfSetCmd());

            // Unlike executeGet there is no retry and no empty check: the handler always receives
            // the reply, even the "" left when the request is skipped. sendData carries
            // getTicket(), which the shown subclasses prefix with Bearer, while getData sends
            // mTicket as it is.
            if((!getCmdName().equals("")) && (!mTicket.equals("")) )
                response = (String) client.executeOnExecutor(frontExecutor, new String[]{"sendData", getCmdName(), getValueOfSetCmd(), getTicket()}).get();

            return respHandlerOfSetCmd(response);
        }
        catch(Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }

        return null;
    }
}
