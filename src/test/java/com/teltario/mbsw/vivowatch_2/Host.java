package com.teltario.mbsw.vivowatch_2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.LaunchService;

import org.robolectric.Robolectric;

/** What the device does for the app and Robolectric leaves out. */
public final class Host {
    private Host() {
    }

    /**
     * Runs WorkManager's initializer provider, and creates the app's two long-running services
     * so that binding to them hands over their binders, as the system would.
     */
    public static void start(Application app) {
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        LaunchService launch = Robolectric.buildService(LaunchService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LaunchService.class), launch.onBind(new Intent()));
        BleService ble = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleService.class), ble.onBind(new Intent()));
    }
}
