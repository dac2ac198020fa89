/*
 * Receives batched location results delivered by intent and saves the newest position to
 * UserConfigs. Each location in the batch is turned into a MyLocationEntity with its coordinates,
 * its fix time and whether the app is in the foreground. Only the coordinates of the last entity
 * are saved; the entities themselves are not stored here.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.google.android.gms.location.LocationResult

import java.util.Date

class LocationUpdatesBroadcastReceiver: BroadcastReceiver() {
    private val TAG = Tag.HEADER + LocationUpdatesBroadcastReceiver::class.java.simpleName

    companion object {
        /**
         * Intents with any other action are ignored, so the sender must use exactly this action
         * string.
         */
        const val ACTION_LOCATION_UPDATE = "com.teltario.mbsw.vivowatch_2.kotlin.action.LOCATION_UPDATE"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive() context 0:$context, intent: ${intent.action}")
        if (intent.action != null && intent.action == ACTION_LOCATION_UPDATE) {
            Log.d(TAG, "onReceive() LocationResult: ${LocationResult.extractResult(intent)}")

            // extractResult returns null when the intent carries no location result, and the null
            // check then skips the whole update.
            val result = LocationResult.extractResult(intent)
            result?.let {
                val locations = it.locations.map { location ->
                    val latitude = location.latitude
                    val longitude = location.longitude
                    // This is evaluated again for each location in the batch, so every entry
                    // records the foreground state at the time it is processed.
                    val inForeground = isAppInForeground(context)
                    val date = Date(location.time)
                    MyLocationEntity(latitude, longitude, inForeground, date)
                }
                Log.d(TAG, "locations size: ${locations.size}")
                // Only the last (newest) entry of a non-empty batch is stored; an empty batch changes
                // nothing.
                if (locations.isNotEmpty()) {
                    Log.d(TAG, "locations latitude: ${locations.last().latitude} ; longitude: ${locations.last().longitude}; date: ${locations.last().date}")

                    // save location
                    UserConfigs.getInstance().gpsLatitude = locations.last().latitude.toFloat()
                    UserConfigs.getInstance().gpsLongitude = locations.last().longitude.toFloat()
                }

            }
        }
    }

    /**
     * True only when a process named exactly as the package has foreground importance; any other
     * app process is ignored, and a null process list gives false.
     */
    private fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses

        appProcesses?.forEach { processInfo -> // The name of the process that this object is associated with.
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
               && processInfo.processName == context.packageName
            ) {
                return true
            }
        }
        return false
    }
}
