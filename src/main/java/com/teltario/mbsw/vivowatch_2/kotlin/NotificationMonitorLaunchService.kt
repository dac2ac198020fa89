/*
 * On every start command, disables and then re-enables the NotificationMonitor component, and on
 * API 24 and above asks the system to rebind it as a notification listener. The service returns
 * START_STICKY, so the system may recreate it after killing it.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.service.notification.NotificationListenerService
import android.util.Log
import com.teltario.mbsw.vivowatch_2.service.NotificationMonitor
import com.teltario.mbsw.vivowatch_2.utils.Tag

class NotificationMonitorLaunchService: Service() {
    private val TAG = Tag.HEADER + NotificationMonitorLaunchService::class.java.simpleName

    override fun onBind(intent: Intent?): IBinder {
        TODO("Not yet implemented")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        toggleNotificationListenerService()
        restartNotificationMonitor()
        return Service.START_STICKY
    }

    private fun toggleNotificationListenerService() {

        Log.d(TAG, "toggleNotificationListenerService");

        val componentName = ComponentName(this, NotificationMonitor::class.java)
        val pm: PackageManager = packageManager

        // The component is switched to disabled and then back to enabled. DONT_KILL_APP keeps the
        // app's process running through both changes.
        pm.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )

        pm.setComponentEnabledSetting(
            componentName,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    private fun restartNotificationMonitor() {
        // NotificationListenerService.requestRebind exists only from API 24 (N), so older devices
        // get just the component toggle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val componentName = ComponentName(applicationContext, NotificationMonitor::class.java)

            Log.d(TAG, String.format("[tryReconnectService] SDK >= 24, requestRebind (%s).", componentName));

            NotificationListenerService.requestRebind(componentName);
        }
    }
}
