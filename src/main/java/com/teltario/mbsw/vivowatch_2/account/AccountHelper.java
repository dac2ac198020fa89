package com.teltario.mbsw.vivowatch_2.account;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;

/**
 * Keeps the forced-logout flag that a failed token refresh sets; LaunchActivity clears it at
 * each launch before refreshing again.
 */
public class AccountHelper {

    public static void setForcedLogout(Context context) {
        UserConfigs.getInstance(context).setForceLogout(true);
    }

    public static boolean isForcedLogout(Context context) {
        return UserConfigs.getInstance(context).getForceLogout();
    }
}
