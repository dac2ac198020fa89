/*
 * Stand-in for the Play in-app update service (a host that this machine lacks): replaces the
 * library's factory so that the app gets the library's own FakeAppUpdateManager, which answers
 * "no update available".
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

public class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {
    }

    public static AppUpdateManager create(Context context) {
        return new FakeAppUpdateManager(context);
    }
}
