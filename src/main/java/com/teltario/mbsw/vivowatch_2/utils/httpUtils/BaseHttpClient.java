/*
 * Watches server responses for ticket errors and starts a token refresh when they appear.
 * mBaseCallBack parses each response bundle's "response" string as JSON and reads its "status". A
 * missing or expired ticket triggers refreshToken unless a forced logout is already recorded. If
 * that refresh reports logout, the forced-logout flag is set, so later ticket errors are ignored.
 * The constructor's Context is shared by the logout check, the refresh and the flag.
 */
package com.teltario.mbsw.vivowatch_2.utils.httpUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.account.AccountHelper;
import com.teltario.mbsw.vivowatch_2.account.AsusTokenHelper;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import org.json.JSONObject;

public class BaseHttpClient extends HttpClient{

    public final static String TAG = Tag.Companion.getHEADER() + BaseHttpClient.class.getSimpleName();
    private Context mContext;

    public BaseHttpClient(Context context) {
        mContext = context;
    }

    /**
     * Protected so subclasses can hand it to their requests; progress updates are ignored.
     */
    protected AResponseCallback mBaseCallBack = new AResponseCallback() {
        @Override
        public void onProgressUpdate(Integer... progress) {

        }

        @Override
        public void onResponse(Bundle b) {
            String response = b.getString("response");
            // A bundle without a "response" string ends here with no action.
            if(response == null) {
                return;
            }

            // A body that is not JSON throws here, and the catch only logs it.
            try {
                JSONObject responseJsonObject = new JSONObject(response);
                if(responseJsonObject.has("status")) {
                    String errorMessage = responseJsonObject.getString("status");
                    // Forced logout is checked first so repeated refreshes stop once a refresh has
                    // ended in logout. For example, "TICKET_EXPIRED" with the flag set does
                    // nothing.
                    if (AccountHelper.isForcedLogout(mContext)) {
                        // Do nothing
                    } else if (TextUtils.equals("TICKET_DATA_NOT_FOUND", errorMessage) ||
                            TextUtils.equals("TICKET_EXPIRED", errorMessage)) {
                        refreshToken();
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "mARCallBack e : " + e.toString());
            }
        }
    };

    /**
     * A new AsusTokenHelper is built per refresh, and only its logout outcome is handled here.
     */
    private void refreshToken() {
        AsusTokenHelper asusTokenHelper = new AsusTokenHelper(mContext);
        asusTokenHelper.refreshToken(new AsusTokenHelper.AsusTokenRefreshLogoutCallback() {
            @Override
            public void isLogout(boolean isLogout) {
                if (isLogout) {
                    AccountHelper.setForcedLogout(mContext);
                }
            }
        });
    }
}
