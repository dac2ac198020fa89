/*
 * Reads and writes the user's agreement record under the command USER_AGREE, using the same
 * base-class flow as the device-admin request. The constructor turns a GsonUserAgree into JSON for
 * executeSet, and executeGet returns a GsonUserAgree parsed from the first record of the reply.
 * isTokenError tells a caller whether a failed read reported a token problem.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.httpClient;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.cloud.GsonUserAgree;
import com.teltario.mbsw.vivowatch_2.libs.cloud.cloudRequest.watch_02.CloudRequestBase_watch02;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudUserAgree extends CloudRequestBase_watch02 {
    private static String TAG = Tag.Companion.getHEADER() + CloudUserAgree.class.getSimpleName();
    /**
     * Becomes true when a FAILED read's reason contains TOKEN; nothing here clears it, so check it
     * after executeGet.
     */
    private boolean mIsTokenError = false;

    private String mUploadJson = "";

    public CloudUserAgree()
    {
        super();
    }

    /**
     * The implicit super() call still runs the base constructor.
     */
    public CloudUserAgree(GsonUserAgree userAgree)
    {

        if(userAgree != null)
            mUploadJson = new Gson().toJson(userAgree);
    }

    /**
     * Same rule as the device-admin handler: OK without FAILED means success, and any other reply
     * is parsed only for logging and returns false.
     */
    private boolean setUserAgreeResponseHandler(String response)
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
                Log.e(TAG,String.format("[setUserAgreeResponseHandler] Failed. Status: %s, Reason: %s", status, reason));
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, "[setUserAgreeResponseHandler] " + ex.getMessage());
        }

        return bRet;
    }

    public boolean isTokenError()
    {
        return mIsTokenError;
    }

    /**
     * Gives the first record deserialized by Gson when records is non-empty, and null when status
     * is FAILED. It gives an empty GsonUserAgree, not null, when the array is empty, records is
     * missing or parsing throws. Only element 0 is read, so extra records are ignored, and a
     * missing status counts as success.
     */
    private GsonUserAgree getUserAgreeResponseHandler(String response) {

        GsonUserAgree gsonUserAgree = new GsonUserAgree();
        try{
            JSONObject obj = new JSONObject(response);
            String status = obj.optString("status");
            String reason = obj.optString("reason");

            if(status != null && !status.equals("FAILED")) //success
            {
                JSONArray jarray = obj.getJSONArray("records");
                if(jarray.length() > 0){
                    //only get data[0]

                    String jsonstr = jarray.get(0).toString();

                    return new Gson().fromJson(jsonstr, GsonUserAgree.class);
                }
            }
            else
            {
                if(reason != null && reason.contains("TOKEN"))
                    mIsTokenError = true;
                Log.e(TAG, String.format("[getUserAgreeResponseHandler] Failed. Status: %s, Reason: %s", status, reason));
                gsonUserAgree = null;
            }
        }
        catch(Exception ex)
        {
            Log.e(TAG, "[getUserAgreeResponseHandler] " + ex.getMessage());
        }

        return gsonUserAgree;
    }

    @Override
    protected String getValueOfSetCmd() {
        return mUploadJson;
    }

    @Override
    protected String getCmdName() {
        return "USER_AGREE";
    }

    @Override
    protected String getValueOfGetCmd() {
        // The read sends the inherited mCusID as its query value.
        return mCusID;
    }

    @Override
    protected String getTicket() {
        return "Bearer " + mTicket;
    }

    @Override
    protected Object respHandlerOfSetCmd(String response) {
        return setUserAgreeResponseHandler(response);
    }

    @Override
    protected Object respHandlerOfGetCmd(String response) {
        return getUserAgreeResponseHandler(response);
    }
}
