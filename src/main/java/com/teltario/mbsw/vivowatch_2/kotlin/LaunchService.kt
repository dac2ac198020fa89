/*
 * Keeps a service running that starts BleService and NotificationMonitorLaunchService when
 * BleService is not already up, and otherwise stops itself. On Android O and later, it runs in the
 * foreground with a silent, low-importance notification that opens the app's notification
 * settings. A companion flag tracks whether the service is alive: it is set on create and start,
 * and cleared when the task is removed or the service is destroyed. Clients can bind and get the
 * instance through LocalBinder.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat

import com.teltario.mbsw.vivowatch_2.R
import com.teltario.mbsw.vivowatch_2.utils.Tag

class LaunchService : Service() {
    private val TAG: String = Tag.HEADER + LaunchService::class.java.simpleName


    companion object Singleton {
        /**
         * Process-wide flag, read by other code through isRunning and setRunning; it is not tied
         * to a single service instance.
         */
        private var isRunning = false
        private val SERVICE_NOTIFICATION_CHANNEL = "serviceNotificationChannelId"
        /**
         * startForeground requires a non-zero notification id.
         */
        private val FOREGROUND_NOTIFICATION_ID = 101

        fun isRunning(): Boolean {
            return isRunning
        }

        fun setRunning(running: Boolean) {
            isRunning = running
        }

        fun getSERVICE_NOTIFICATION_CHANNEL(): String {
            return SERVICE_NOTIFICATION_CHANNEL
        }
    }

    /**
     * Notification channels exist only from API 26, so the channel and foreground setup are
     * skipped on older versions.
     */
    override fun onCreate() {
        super.onCreate()

        Log.d(TAG, "onCreate")

        isRunning = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(SERVICE_NOTIFICATION_CHANNEL, getString(R.string.ble_service), NotificationManager.IMPORTANCE_LOW)
            // A null sound keeps the channel silent, in addition to its low importance.
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
            val notificationIntent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            notificationIntent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            val pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0)
            val notificationBuilder = NotificationCompat.Builder(this, SERVICE_NOTIFICATION_CHANNEL)
            val notification = notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                  .setContentTitle(getString(R.string.ble_service))
                  .setContentText(getString(R.string.ble_service_notification))
                  .setContentIntent(pendingIntent)
                  .setWhen(0)
                  .build()
            // Calling startForeground from onCreate meets the platform rule for services launched
            // with startForegroundService, which must enter the foreground shortly after starting.
            startForeground(FOREGROUND_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Runs on every startService call. The flag is set even on the stopSelf path, and onDestroy
     * clears it again afterwards.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "onStartCommand")
        isRunning = true
        if (!BleService.isRunning) {
            startService(Intent(this, BleService::class.java))
            startService(Intent(this, NotificationMonitorLaunchService::class.java))
        } else {
            stopSelf()
        }
        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return Service.START_STICKY
    }

    private fun restartLaunchService() {
        val broadcastIntent = Intent(this, LaunchServiceReceiver::class.java)
        sendBroadcast(broadcastIntent)
        Log.d(TAG, "restartBleService")
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "onTaskRemoved")
        // The flag is cleared as soon as the app's task is removed, even though the service itself
        // may keep running until it is destroyed.
        isRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        isRunning = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The foreground notification is removed as well.
            stopForeground(Service.STOP_FOREGROUND_REMOVE)
        }
    }

    /**
     * One binder per service instance, returned to every client that binds.
     */
    private val mBinder: IBinder = LocalBinder()

    override fun onBind(intent: Intent): IBinder? {
        Log.d(TAG, "Called from onBind()")
        return mBinder
    }

    override fun onUnbind(intent: Intent): Boolean {
        Log.d(TAG, "Called from onUnBind()")
        return super.onUnbind(intent)
    }


    inner class LocalBinder : Binder() {
        // Returns this LaunchService instance so bound clients can call its methods
        val service: LaunchService get() = this@LaunchService
    }

}
