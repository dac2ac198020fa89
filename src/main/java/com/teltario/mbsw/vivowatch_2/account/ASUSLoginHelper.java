/*
 * Builds JSON request bodies for the account service from name/value pairs and posts them through
 * the inherited async_send_POST. Each public method supplies a path under ACCOUNT_URL and a list
 * of fields. post turns those fields into the body and adds a bearer Authorization header only
 * when a ticket is given. It also passes the address through CloudDataUtils.serverURL, so the
 * "cloud.server" setting can send every call to another host.
 */
package com.teltario.mbsw.vivowatch_2.account;

import android.content.Context;
import android.util.Log;

import com.teltario.healthConnect.dataParser.CloudDataUtils;
import com.teltario.mbsw.vivowatch_2.utils.Tag;
import com.teltario.mbsw.vivowatch_2.utils.httpUtils.BaseHttpClient;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The account REST service: sign-in, open-id sign-in, registration and the Strava link. Each
 * call posts JSON and hands the reply Bundle ("response" holds the body) to the callback; ticket
 * errors in a reply start a token refresh (BaseHttpClient).
 */
public class ASUSLoginHelper extends BaseHttpClient {
    public static final String TAG = Tag.Companion.getHEADER() + ASUSLoginHelper.class.getSimpleName();
    private static final String ACCOUNT_URL = "https://rbapi.vendor.example/api/aisp/";

    public ASUSLoginHelper(Context context) {
        super(context);
    }

    /**
     * The sign-in, open-id and registration calls pass a null ticket, so their requests carry no
     * Authorization header, only Content-Type.
     */
    public void login(String email, String password, String createProfile, ServerResponseCallback callback) {
        post("login", null, callback, "Email", email, "Password", password, "CreateProfile", createProfile);
    }

    public void loginByOpenID(String email, String country, String birthdate, String openID, String openName,
                              String openType, String createProfile, String ip, String language,
                              ServerResponseCallback callback) {
        post("openidlogin", null, callback, "openid_email", email, "country", country, "birthdate", birthdate,
                "openid_uid", openID, "openid_name", openName, "openid_type", openType,
                "CreateProfile", createProfile, "ip", ip, "language", language);
    }

    public void createAsusAccount(String login, String password, String firstName, String lastName, String country,
                                  String ip, String openID, String openType, String birthdate,
                                  ServerResponseCallback callback) {
        post("createasusaccount", null, callback, "login", login, "password", password, "first_name", firstName,
                "last_name", lastName, "country", country, "ip", ip, "openid_uid", openID,
                "openid_type", openType, "birthdate", birthdate);
    }

    /**
     * The three strava/ paths pass the caller's ticket as "Bearer <ticket>". A null ticket drops
     * the header instead of failing.
     */
    public void uploadStravaOauthData(String cusId, String ticket, String data, ServerResponseCallback callback) {
        post("strava/oauth", ticket, callback, "cus_id", cusId, "data", data);
    }

    public void getLastStravaStatus(String cusId, String ticket, ServerResponseCallback callback) {
        post("strava/status", ticket, callback, "cus_id", cusId);
    }

    public void setStravaDeOauth(String cusId, String ticket, ServerResponseCallback callback) {
        post("strava/deoauth", ticket, callback, "cus_id", cusId);
    }

    /**
     * keyValues is read in pairs, name then value, so its length must be even. With an odd length,
     * reading the last name's value goes past the end of the array. That exception is caught and
     * logged, and the body is posted without the last name.
     */
    private void post(String path, String ticket, ServerResponseCallback callback, String... keyValues) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                // A null value leaves the key out of the body, because JSONObject.put removes a
                // mapping when it is given null.
                body.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        if (ticket != null) {
            headers.put("Authorization", "Bearer " + ticket);
        }
        // With "cloud.server" set to S, login posts to S + "/api/aisp/login". The inherited
        // mBaseCallBack is passed along with the caller's callback.
        async_send_POST(CloudDataUtils.serverURL(ACCOUNT_URL + path), body, headers, callback, mBaseCallBack);
    }
}
