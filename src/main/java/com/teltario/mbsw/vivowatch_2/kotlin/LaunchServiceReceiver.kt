/*
 * Whatever broadcast arrives, its intent is ignored and LaunchService is started again. From
 * Android O on it is started as a foreground service, because plain starts from the background are
 * refused there. Older versions use startService.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.teltario.mbsw.vivowatch_2.utils.Tag

/**
 * Brings LaunchService back (and with it BleService) after one of the services was torn down.
 */
class LaunchServiceReceiver : BroadcastReceiver() {
    private val TAG = Tag.HEADER + LaunchServiceReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent?) {
        Log.d(TAG, "onReceive: restart LaunchService")
        val serviceIntent = Intent(context, LaunchService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }
    }
}
