/*
 * Robolectric tests for app start-up and notification forwarding. The first starts LaunchService
 * and drains the shadow application's queue of started services to see which services it launched.
 * The second connects and configures a StandInWatch through ConnectedWatch before any notification
 * is delivered. It then hands a posted notification to NotificationMonitor and a ringing
 * phone-state intent to SystemNotificationReceiver, and polls the texts the watch received after
 * each.
 */
package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.teltario.mbsw.vivowatch_2.receiver.SystemNotificationReceiver;
import com.teltario.mbsw.vivowatch_2.service.NotificationMonitor;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchServiceTest {

    @Test
    public void launchServiceStartsTheWatchServices() {
        // BleService's running flag is a companion value kept for the whole test process, so it is
        // reset here before LaunchService is started.
        BleService.Companion.setRunning(false);  // as after a fresh start of the process
        LaunchService service = Robolectric.buildService(LaunchService.class).create().get();
        // onStartCommand is called directly with an empty intent, flags 0 and start id 1.
        service.onStartCommand(new Intent(), 0, 1);

        List<String> started = new ArrayList<>();
        // Each getNextStartedService call removes one intent and returns null once the queue is
        // empty, so the loop collects every service started so far.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        // Only membership is checked, so extra services or a different start order do not fail the
        // test.
        assertTrue(started.contains(BleService.class.getName()));
        assertTrue(started.contains(NotificationMonitorLaunchService.class.getName()));
    }

    @Test
    public void phoneNotificationsReachTheWatch() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle("Ann").setContentText("Lunch at noon?").build();
        NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
        monitor.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis()));
        // waitForRealTime polls the condition for up to 20 000 ms of wall-clock time and returns
        // whether it became true; the watch should receive the notification's content text.
        assertTrue(StandInWatchLink.waitForRealTime(() -> watch.texts.contains("Lunch at noon?"), 20_000));

        Intent ringing = new Intent("android.intent.action.PHONE_STATE");
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0912345678");
        // The receiver is called directly with the ringing state and the number as extras; the
        // watch is expected to receive the number itself as text.
        new SystemNotificationReceiver().onReceive(RuntimeEnvironment.getApplication(), ringing);
        assertTrue(StandInWatchLink.waitForRealTime(() -> watch.texts.contains("0912345678"), 20_000));
    }
}
