/*
 * Wraps the fused location client in a single shared instance that starts and stops location
 * updates, which are delivered as broadcasts to LocationUpdatesBroadcastReceiver. It publishes
 * through LiveData whether updates are active. startLocationUpdates sets that flag before
 * subscribing and resets it if a SecurityException is thrown. stopLocationUpdates clears the flag
 * and unsubscribes the same PendingIntent.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.teltario.mbsw.vivowatch_2.utils.Tag
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import java.util.concurrent.TimeUnit

/**
 * Singleton pattern.
 * Ensure that there is only one instance of Location updates and call back with LiveData.
 * Method to request and remove location updates.
 * */
class MyLocationManager private constructor(private val context: Context) {

    private val TAG = Tag.HEADER + MyLocationManager::class.java.simpleName

    private val _receivingLocationUpdates: MutableLiveData<Boolean> = MutableLiveData(false)
    val receivingLocationUpdates: LiveData<Boolean>
        get() = _receivingLocationUpdates

    private val fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Asks for a fix about every 10 s, accepts fixes as often as every 5 s, allows batching up to
     * 1 min, and uses high accuracy.
     */
    private val locationRequest: LocationRequest = LocationRequest().apply {
        interval = TimeUnit.SECONDS.toMillis(10)
        fastestInterval = TimeUnit.SECONDS.toMillis(5)
        maxWaitTime = TimeUnit.MINUTES.toMillis(1)
        priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    /**
     * The intent is built once, on first use. Because start and stop share this PendingIntent,
     * with the same action and request code 0, removeLocationUpdates matches the subscription that
     * startLocationUpdates made.
     */
    private val locationUpdatePendingIntent by lazy {
        val intent = Intent(context, LocationUpdatesBroadcastReceiver::class.java)
        intent.action = "com.teltario.mbsw.vivowatch_2.kotlin.action.LOCATION_UPDATE"
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    @Throws(SecurityException::class)
    fun startLocationUpdates() {
        Log.d(TAG, "startLocationUpdates()")
        // Check for permission.
        if (!context.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            // Without the permission it returns silently and leaves the LiveData flag unchanged.
            return
        }
        try {
            // postValue updates observers asynchronously, so they may see true only after the
            // request has been issued.
            _receivingLocationUpdates.postValue(true) // start the update
            // Subscribe to location changes.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationUpdatePendingIntent)
        } catch (permissionRevoked: SecurityException) {
            // Exception only occurs if the user revokes the FINE location permission
            // before requestLocationUpdates() is called.
            _receivingLocationUpdates.postValue(false)
            Log.d(TAG, "Location permission revoked; details: $permissionRevoked")
            // The exception is rethrown after logging, so callers still see it, as @Throws
            // declares.
            throw permissionRevoked
        }
    }

    fun stopLocationUpdates() {
        Log.d(TAG, "stopLocationUpdates()")
        _receivingLocationUpdates.postValue(false)
        fusedLocationClient.removeLocationUpdates(locationUpdatePendingIntent)
    }

    companion object {

        @Volatile
        private var INSTANCE: MyLocationManager? = null

        @JvmStatic
        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                // The second check inside the lock stops two racing threads from each creating an
                // instance. Only the first caller's context is kept.
                INSTANCE ?: MyLocationManager(context).also { INSTANCE = it }
            }
    }
}
