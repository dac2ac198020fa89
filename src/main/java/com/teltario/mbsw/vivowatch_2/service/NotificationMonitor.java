/*
 * Runs as a notification listener. For each posted notification it applies three early returns in
 * order: null, ongoing or from this app; forwarding switched off in UserConfigs or by the watch
 * API's notify flag; the package on the black list. It then reads the title and text from the
 * extras, formats the post time and looks up the app label. Finally it hands them to
 * Watch02BleAPI.sendNotificationMsg under the OTHER category.
 */
package com.teltario.mbsw.vivowatch_2.service;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetNotifyMsgTaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Calendar;
import java.util.Locale;

/**
 * Forwards the phone's app notifications to the paired watch, in the same message layout that
 * SystemNotificationReceiver uses for SMS: app name, sender, time (yyyyMMddTHHmmss) and text.
 * Apps on the user's black list, this app itself and ongoing notifications are skipped.
 */
public class NotificationMonitor extends NotificationListenerService {
    private static final String TAG = Tag.Companion.getHEADER() + NotificationMonitor.class.getSimpleName();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The null check must come first because the other two tests dereference sbn.
        if (sbn == null || sbn.isOngoing() || getPackageName().equals(sbn.getPackageName())) {
            return;
        }

        UserConfigs configs = UserConfigs.getInstance();
        // Both the user setting and the BLE API's flag_EnableNotify must be on. If either is off,
        // nothing is forwarded.
        if (!configs.getNotificationMessageEnabled() || !Watch02BleAPI.getInstance().flag_EnableNotify) {
            Log.d(TAG, "[onNotificationPosted] Notification to the watch is disabled.");
            return;
        }
        // Matched by exact package name.
        if (configs.getNotificationAppBlackList().contains(sbn.getPackageName())) {
            Log.d(TAG, "[onNotificationPosted] Black-listed app: " + sbn.getPackageName());
            return;
        }

        Bundle extras = sbn.getNotification().extras;
        // Either of these may be absent. A null is sent as an empty string.
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);

        Calendar calendar = Calendar.getInstance();
        // Uses the time the notification was posted, not the time it arrives here, in the phone's
        // default time zone.
        calendar.setTimeInMillis(sbn.getPostTime());
        // MONTH is zero-based, hence the +1. A zero-based month 2 is written as 03, and 21:07:09
        // as T210709. Locale.US keeps the digits ASCII.
        String postTime = String.format(Locale.US, "%04d%02d%02dT%02d%02d%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        // The title goes in the sender position, and the fourth argument is always an empty string
        // here.
        Watch02BleAPI.getInstance().sendNotificationMsg(SetNotifyMsgTaskWork.CategoryId.OTHER, getAppName(sbn.getPackageName()),
                title != null ? title.toString() : "", "", postTime, text != null ? text.toString() : "");
    }

    /**
     * Falls back to the raw package name when the package manager cannot find the package.
     */
    private String getAppName(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }
}
