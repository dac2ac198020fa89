/*
 * Reads and writes device-admin records on the cloud under the command DEVICE_ADMIN. To write,
 * construct with a GsonDeviceAdmin; its Gson JSON becomes the sendData value, and executeSet
 * returns a Boolean from setDeviceAdminResponseHandler. To read, executeGet sends the inherited
 * mCusID as the value and returns a List<GsonDeviceAdmin> built from the reply's records array, or
 * null. The base class does the sending, retrying and blocking; this class only supplies the
 * command parts and parses replies.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.httpClient;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonDeviceAdmin;
import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.CloudRequestBase_watch02;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudDeviceAdmin extends CloudRequestBase_watch02 {
    private static String TAG = Tag.Companion.getHEADER() + CloudDeviceAdmin.class.getSimpleName();

    /**
     * Stays empty when the no-argument constructor is used or a null object is passed, and
     * executeSet then sends an empty value.
     */
    private String mUploadJson = "";

    /**
     * Set once a failed read's reason mentions TOKEN; this class never resets it.
     */
    private boolean mIsTokenError = false;

    public CloudDeviceAdmin()
    {
        super();
    }

    /**
     * Java inserts the implicit no-argument super() call here, so the base constructor still runs.
     */
    public CloudDeviceAdmin(GsonDeviceAdmin deviceAdmin)
    {
        if(deviceAdmin != null)
            mUploadJson = new Gson().toJson(deviceAdmin);
    }

    /**
     * Success is judged by substring, without parsing: any reply containing OK but not FAILED
     * counts. Otherwise the reply is parsed only to log its status and reason. A non-JSON or null
     * reply throws into the catch, and the result is still false.
     */
    private boolean setDeviceAdminResponseHandler(String response)
    {
        boolean bRet = false;

        try{
            if((response.contains("OK")) && (!(response.contains("FAILED")))){
                Log.d(TAG, "response OK");
                bRet = true;
            }
            else
            {
                JSONObject obj = new JSONObject(response);
                String status = obj.optString("status");
                String reason = obj.optString("reason");
                Log.e(TAG,String.format("[setDeviceAdminResponseHandler] Failed. Status: %s, Reason: %s", status, reason));
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, "[setDeviceAdminResponseHandler] " + ex.getMessage());
        }

        return bRet;
    }

    /**
     * Returns an empty list when the read succeeds with no records or the records key is missing,
     * and null when status is FAILED. If parsing throws partway, the list built so far is
     * returned: with three records where the second is not an object, the list holds one entry.
     */
    private List<GsonDeviceAdmin> getDeviceAdminResponseHandler(String response) {

        List<GsonDeviceAdmin> gsonDeviceAdminList = new ArrayList<GsonDeviceAdmin>();

        try{
            JSONObject obj = new JSONObject(response);
            String status = obj.optString("status");
            String reason = obj.optString("reason");
            // optString returns "" for a missing status, so a reply without a status field is
            // treated as a success.
            if(status != null && !status.equals("FAILED")) //success
            {
                JSONArray jarray = obj.getJSONArray("records");
                if(jarray.length() > 0){
                    for(int i = 0; i < jarray.length(); i++){
                        JSONObject jobj =  (JSONObject)jarray.get(i);
                        GsonDeviceAdmin gsonDeviceAdmin = new GsonDeviceAdmin();
                        gsonDeviceAdmin.setDeviceUUID(jobj.optString("deviceUUID"));
                        gsonDeviceAdmin.setDeviceUUID(jobj.optString("DeviceName"));
                        gsonDeviceAdmin.setModelName(jobj.optString("ModelName"));


                        gsonDeviceAdminList.add(gsonDeviceAdmin);
                    }
                }
            }
            else
            {
                if(reason != null && reason.contains("TOKEN"))
                    mIsTokenError = true;
                Log.e(TAG,String.format("[getDeviceAdminResponseHandler] Failed. Status: %s, Reason: %s", status, reason));
                gsonDeviceAdminList = null;
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, "[getDeviceAdminResponseHandler] " + ex.getMessage());
        }

        return gsonDeviceAdminList;
    }

    @Override
    protected String getValueOfSetCmd() {
        return mUploadJson;
    }

    @Override
    protected String getCmdName() {
        return "DEVICE_ADMIN";
    }

    @Override
    protected String getValueOfGetCmd() {
        // The read sends the inherited mCusID as its query value.
        return mCusID;
    }

    @Override
    protected String getTicket() {
        // Only executeSet sends this prefixed form.
        return "Bearer " + mTicket;
    }

    @Override
    protected Object respHandlerOfSetCmd(String response) {
        return setDeviceAdminResponseHandler(response);
    }

    @Override
    protected Object respHandlerOfGetCmd(String response) {
        return getDeviceAdminResponseHandler(response);
    }
}
