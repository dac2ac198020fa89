/*
 * Turns alarm broadcasts into user notifications for the start of a period and for ovulation.
 * onReceive chooses the message from the intent's "msg" extra and stores the Context that the push
 * methods and getPttPendingIntent depend on. On Android O and later each push method creates a
 * low-importance channel and posts through it; on older versions it uses the compat builder. Each
 * notification kind has a fixed ID, so a new one replaces the previous notification of the same
 * kind. Tapping any of them opens WomanTrackActivity.
 */
package com.teltario.mbsw.vivowatch_2.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.more.WomanTrackActivity;

public class AlarmPhysiologicalTimeReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmPhysiologicalTimeReceiver";
    /**
     * Fixed notification IDs. Posting again with the same ID replaces the notification that is
     * showing instead of adding another.
     */
    private final int STARTTIME_NOTIFICATION = 1;
    private final int ENDTIME_NOTIFICATION = 2;
    private final int OVULATIONTIME_NOTIFICATION = 3;

    /**
     * Set only in onReceive. A push method called before onReceive would find this null.
     */
    private Context mContext;

    public AlarmPhysiologicalTimeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first because every push method and getPttPendingIntent read mContext rather than
        // taking a parameter.
        mContext = context;
        Bundle b = intent.getExtras();
        // The intent must carry extras with a "msg" entry. Any value other than the two names
        // checked here posts nothing.
        if (b.get("msg").equals("AlarmPhysiologicalStartTimeReceiver")) {
            Log.d(TAG, "AlarmPhysiologicalStartTimeReceiver onReceive: ");
            pushPhysiologicalStartTimeNotify();
        } else if (b.get("msg").equals("AlarmOvulationTimeReceiver")) {
            Log.d(TAG, "AlarmOvulationTimeReceiver onReceive: ");
            pushOvulationTimeNotify();
        }
    }


    public void pushPhysiologicalStartTimeNotify() {
        PendingIntent pendingIntent = getPttPendingIntent();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification needs a channel. Creating a channel whose ID already
        // exists leaves it in place, so repeating this on every alarm is harmless. IMPORTANCE_LOW
        // shows the notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_physiological_starttime_notify";
            String channelName = "physiological_starttime_notify";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(mContext, channelId)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentText(mContext.getString(R.string.physiological_time_coming))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(STARTTIME_NOTIFICATION, notification);
        } else {
            // On older versions the compat builder posts without setAutoCancel, so the
            // notification stays after it is tapped.
            Notification notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentText(mContext.getString(R.string.physiological_time_coming))
                    .setContentIntent(pendingIntent)
                    .build();
            notificationManager.notify(STARTTIME_NOTIFICATION, notification);
        }
    }

    /**
     * Same flow as the start notification, with its own channel, text and ID. No branch in
     * onReceive calls it.
     */
    public void pushPhysiologicalEndTimeNotify() {
        PendingIntent pendingIntent = getPttPendingIntent();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_physiological_endtime_notify";
            String channelName = "physiological_endtime_notify";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(mContext, channelId)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentText(mContext.getString(R.string.physiological_time_end))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(ENDTIME_NOTIFICATION, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentText(mContext.getString(R.string.physiological_time_end))
                    .setContentIntent(pendingIntent)
                    .build();
            notificationManager.notify(ENDTIME_NOTIFICATION, notification);
        }
    }

    /**
     * Same flow as the start notification, with the ovulation channel, text and ID.
     */
    public void pushOvulationTimeNotify() {
        PendingIntent pendingIntent = getPttPendingIntent();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "channel_physiological_ovalutiontime_notify";
            String channelName = "physiological_ovalutiontime_notify";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(mContext, channelId)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentText(mContext.getString(R.string.ovulation_time_coming))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(OVULATIONTIME_NOTIFICATION, notification);
        } else {
            Notification notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentText(mContext.getString(R.string.ovulation_time_coming))
                    .setContentIntent(pendingIntent)
                    .build();
            notificationManager.notify(OVULATIONTIME_NOTIFICATION, notification);
        }
    }

    /**
     * Every notification uses request code 0 and the same target Intent, so all three share one
     * PendingIntent, which FLAG_UPDATE_CURRENT refreshes. Android 12 and later require
     * FLAG_IMMUTABLE or FLAG_MUTABLE.
     */
    private PendingIntent getPttPendingIntent() {
        Intent intent = new Intent(MainApplication.Companion.applicationContext(), WomanTrackActivity.class);
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
