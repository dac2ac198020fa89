/*
 * Posts the stored cus_id and ticket to the refresh address and turns the reply into one yes/no
 * answer for AsusTokenRefreshLogoutCallback. refreshToken reads both values from UserConfigs and
 * hands the reply Bundle to onRefreshResponse. onRefreshResponse writes a renewed ticket back into
 * the same UserConfigs. The callback is called either straight away, when a value is missing, or
 * from onResponse after the reply arrives.
 */
package com.teltario.mbsw.vivowatch_2.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.healthConnect.dataParser.CloudDataUtils;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.utils.CommonStatusKey;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.httpUtils.HttpClient;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Renews the signed-in user's ticket. A reply whose status says the ticket is gone or expired
 * means the session can't be renewed: the callback is told to log out. Other failures (no
 * network, server error) keep the session.
 */
public class AsusTokenHelper extends HttpClient {
    public static final String TAG = Tag.Companion.getHEADER() + AsusTokenHelper.class.getSimpleName();
    private static final String REFRESH_URL = "https://rbapi.vendor.example/api/aisp/refreshticket";

    /**
     * true tells the caller the session has to end. false keeps it, whether or not the ticket was
     * renewed.
     */
    public interface AsusTokenRefreshLogoutCallback {
        void isLogout(boolean isLogout);
    }

    private final Context mContext;

    public AsusTokenHelper(Context context) {
        mContext = context;
    }

    public void refreshToken(final AsusTokenRefreshLogoutCallback callback) {
        final UserConfigs userConfigs = UserConfigs.getInstance(mContext);
        // With no customer id or no ticket there is nothing to renew, so the callback gets true
        // and no request is sent.
        if (TextUtils.isEmpty(userConfigs.getUserCudId()) || TextUtils.isEmpty(userConfigs.getUserTicket())) {
            callback.isLogout(true);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("cus_id", userConfigs.getUserCudId());
            body.put("ticket", userConfigs.getUserTicket());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // null takes the place of the mBaseCallBack that BaseHttpClient's callers pass, so this
        // post reports only to its own callback.
        async_send_POST(CloudDataUtils.serverURL(REFRESH_URL), body, headers, new ServerResponseCallback() {
            @Override
            public void onResponse(Bundle res) {
                callback.isLogout(onRefreshResponse(userConfigs, res));
            }

            @Override
            public void onProgressUpdate(Integer... progress) {
            }
        }, null);
    }

    /** Saves a renewed ticket; returns whether the session has to end. */
    static boolean onRefreshResponse(UserConfigs userConfigs, Bundle res) {
        // A missing Bundle or missing body is handled like any other failure and keeps the
        // session.
        String response = res == null ? null : res.getString(CommonStatusKey.Companion.getRESPONSE());
        if (response == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response);
            String status = json.optString(CommonStatusKey.Companion.getSTATUS());
            if (TextUtils.equals(status, CommonStatusKey.Companion.getOK())) {
                // If an OK reply has no "ticket", getString throws and the catch returns false.
                // The old ticket then stays stored.
                userConfigs.setUserTicket(json.getString("ticket"));
                return false;
            }
            // Only these two statuses end the session. For example, a reply with status
            // "TICKET_EXPIRED" returns true, while any other non-OK status returns false.
            return TextUtils.equals(status, "TICKET_EXPIRED") || TextUtils.equals(status, "TICKET_DATA_NOT_FOUND");
        } catch (Exception e) {
            Log.d(TAG, "refreshToken e : " + e.toString());
            return false;
        }
    }
}
