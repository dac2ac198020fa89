/*
 * Tests the notification page and the app list it opens, with a watch from ConnectedWatch. The
 * first test flips a page switch and waits for the watch's feature map. It then follows the
 * message row's click to the app list, installs one app and grants listener access in secure
 * settings. It unchecks that app, flips forwarding, destroys the list page and reads the blacklist
 * and forwarding flag from UserConfigs. The second test turns forwarding on without access,
 * expects the listener settings screen, then grants access and delivers the result.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;

/** The notification switches go to the watch; the app list keeps which apps' notifications it gets. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPageTest {
    /**
     * Builds each adapter row and compares the title held as its tag under
     * setting_listview_tag_second.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list);
            if (title.equals(view.getTag(R.id.setting_listview_tag_second))) return view;
        }
        // If no row carries the title, it throws with that title, so a changed string fails here
        // rather than with a null view.
        throw new AssertionError(title);
    }

    @Test
    public void switchesAreSentAndTheAppListKeepsUncheckedApps() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        // The blacklist starts empty, so the later contains check can only pass through the
        // unchecking done below.
        UserConfigs.getInstance().setNotificationAppBlackList(new HashSet<>());

        NotificationPage page = Robolectric.buildActivity(NotificationPage.class).setup().get();
        ListView list = page.findViewById(R.id.listview);
        Switch movement = row(list, page.getString(R.string.notification_movement)).findViewById(R.id.switchbtn);
        // The switch is flipped from whatever state it has, so a change must reach the watch. For
        // example, if it starts off, 1 is expected under key 0x02.
        boolean on = !movement.isChecked();
        movement.setChecked(on);
        assertTrue(StandInWatchLink.waitForRealTime(() -> Integer.valueOf(on ? 1 : 0).equals(watch.features.get(0x02)), 20_000));

        View message = row(list, page.getString(R.string.notification_message));
        // The message row is clicked as position and id 3. The intent it starts is kept and reused
        // below to build the app list page.
        list.performItemClick(message, 3, 3);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(NotificationAppListActivity.class.getName(), intent.getComponent().getClassName());

        // One installed app labelled Chat, so the list has a row with that name to find.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "org.example.chat";
        app.name = "Chat";
        app.nonLocalizedLabel = "Chat";
        PackageInfo info = new PackageInfo();
        info.packageName = app.packageName;
        info.applicationInfo = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Enables the app's NotificationMonitor as a package/class pair in
        // enabled_notification_listeners. The second test shows that without this entry, turning
        // forwarding on sends the user to the listener settings.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                "com.teltario.mbsw.vivowatch_2/com.teltario.mbsw.vivowatch_2.service.NotificationMonitor");

        ActivityController<NotificationAppListActivity> controller = Robolectric.buildActivity(NotificationAppListActivity.class, intent).setup();
        NotificationAppListActivity apps = controller.get();
        ListView appList = apps.findViewById(R.id.app_list);
        // The list fills asynchronously. Each try idles the main looper so posted results reach
        // the adapter.
        assertTrue(StandInWatchLink.waitForRealTime(() -> {
            ShadowLooper.idleMainLooper();
            return appList.getAdapter() != null && appList.getAdapter().getCount() > 0;
        }, 20_000));
        for (int i = 0; i < appList.getAdapter().getCount(); i++) {
            View view = appList.getAdapter().getView(i, null, appList);
            if ("Chat".equals(((TextView) view.findViewById(R.id.name)).getText().toString())) {
                // With an empty blacklist the app starts checked. Unchecking it is what must add
                // its package to the blacklist.
                assertTrue(((CheckBox) view.findViewById(R.id.select)).isChecked());
                ((CheckBox) view.findViewById(R.id.select)).setChecked(false);
            }
        }
        Switch forward = apps.findViewById(R.id.switch_button);
        // Flipped rather than set, so a change is always sent. The state read back on the next
        // line is what both the watch and UserConfigs must end with.
        forward.setChecked(!forward.isChecked());
        boolean forwardOn = forward.isChecked();
        assertTrue(StandInWatchLink.waitForRealTime(() -> Integer.valueOf(forwardOn ? 1 : 0).equals(watch.features.get(0x04)), 20_000));
        // The page is taken through pause, stop and destroy before UserConfigs is read. The
        // assertions expect the blacklist to be stored by the time the page is gone.
        controller.pause().stop().destroy();

        assertTrue(UserConfigs.getInstance().getNotificationAppBlackList().contains("org.example.chat"));
        assertEquals(forwardOn, UserConfigs.getInstance().getNotificationMessageEnabled());
    }

    @Test
    public void forwardingTurnedOnBeforeListenerAccessStaysOnOnceGranted() {
        // Forwarding is off and no listener is enabled, so turning forwarding on must first open
        // the listener settings screen.
        UserConfigs.getInstance().setNotificationMessageEnabled(false);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners", "");
        NotificationAppListActivity apps = Robolectric.buildActivity(NotificationAppListActivity.class).setup().get();
        Switch forward = apps.findViewById(R.id.switch_button);
        forward.setChecked(true);
        Intent access = shadowOf(apps).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, access.getAction());

        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                "com.teltario.mbsw.vivowatch_2/com.teltario.mbsw.vivowatch_2.service.NotificationMonitor");
        // Delivers the settings screen's result as if the user came back. With access now in the
        // secure setting, the switch is expected to stay on.
        shadowOf(apps).receiveResult(access, Activity.RESULT_OK, null);
        assertTrue(forward.isChecked());
    }
}
