/*
 * Defines the shared flow for simulated cloud requests of the first watch category. A caller
 * stores request fields with putParam, then calls executeGet or executeSet, which wait three
 * seconds, build a fixed status text from the subclass's getCmdName and hand it to the subclass's
 * response handler. Subclasses supply the command name, the payloads and the handlers that turn
 * the status text into a result object. Exceptions in either flow are logged and turn into a null
 * return.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_01;

import android.util.Log;

import java.util.concurrent.ExecutorService;

public abstract class CloudRequestBase_watch01 {

    final String LOG_TAG = CloudRequestBase_watch01.class.getSimpleName();
    protected String mCusID = "";
    protected String mTicket = "";
    protected String mBeginTime = "";
    protected String mEndTime = "";
    protected String mDeviceUUID = "";
    protected String mParam8 = "";

    public void putParam(String cusId, String ticket, String startTime, String endTime, String deviceID, String dataValue) {
        mCusID = cusId;
        mTicket = ticket;
        mBeginTime = startTime;
        mEndTime = endTime;
        mDeviceUUID = deviceID;
        mParam8 = dataValue;
    }

    /**
     * Leaves mParam8 as it was, so a reused instance keeps the value from an earlier six-argument
     * call.
     */
    public void putParam(String cusId, String ticket, String startTime, String endTime, String deviceID) {
        mCusID = cusId;
        mTicket = ticket;
        mBeginTime = startTime;
        mEndTime = endTime;
        mDeviceUUID = deviceID;
    }

    /* Following function for child class need to re-definition */
    protected abstract String getCmdName();

    protected abstract String getValueOfSetCmd();

    protected abstract String getValueOfGetCmd();

    protected abstract Object respHandlerOfSetCmd(String response);

    protected abstract Object respHandlerOfGetCmd(String response);
    /* End re-definition */

    public Object executeGet(ExecutorService executor) {
        // An interrupt during the sleep lands in the catch, so the method returns null.
        try {
            Thread.sleep(3000);
            // Simulated response; no request is sent
            String statusJsonStr = getCmdName();
            // A text with FAILED or NO_DATA reaches the handler only if it also holds TOKEN,
            // otherwise null comes back. For CloudRequestFake_01 the text is
            // Cloud_FAKE_DATA_watch01, which has neither marker, so the handler gets it as is.
            if (statusJsonStr.contains("FAILED") || statusJsonStr.contains("NO_DATA")) {
                if (statusJsonStr.contains("TOKEN")) {
                    return respHandlerOfGetCmd(statusJsonStr);
                }
                return null;
            } else {
                return respHandlerOfGetCmd(statusJsonStr);
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, ex.getMessage());
        }
        return null;
    }

    public Object executeSet(ExecutorService executor) {
        try {
            Thread.sleep(3000);
            // Simulated response; no request is sent
            String statusJsonStr = "OK, TOKEN, Success - Cmd: " + getCmdName();
            return respHandlerOfSetCmd(statusJsonStr);
        } catch (Exception ex) {
            Log.d(LOG_TAG, ex.getMessage());
        }
        return null;
    }

}
