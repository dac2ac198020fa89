/*
 * Checks MainPageActivity's tabs with Robolectric: before each test the host is started, and each
 * test selects a tab through the TabLayout, clicks rows or views on the fragment shown and
 * searches the shadow's queue of started intents for the expected screen. nextStarted takes
 * intents off that queue until one names the wanted class, dropping those it passes. The tests
 * cover the three tabs' fragments and Back starting the home screen, the setting list rows, the
 * device rows, calibration, and that drawing the setting rows starts no request with code 60003.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.teltario.mbsw.vivowatch_2.Host;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.dashboard.DashboardNewUIFragment;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.more.BarCodeActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.LicenseActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.NotificationPage;
import com.teltario.mbsw.vivowatch_2.matrix.more.PTTRangeSetting;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.TimeSettingActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.tutorial.TutorialActivity;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.CalibrationV2;
import com.teltario.mbsw.vivowatch_2.view.AlarmSetting;
import com.teltario.mbsw.vivowatch_2.view.DeviceListActivity;
import com.teltario.mbsw.vivowatch_2.view.SetFaceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainPageActivityTest {

    @Before
    public void startHost() {
        // Host.start is called with the test application before any activity is built.
        Host.start(RuntimeEnvironment.getApplication());
    }

    /**
     * Each intent read is removed from the queue, and ones without a component are skipped; it
     * returns null when nothing matches, and intents after the match stay queued for the next
     * lookup.
     */
    private static Intent nextStarted(MainPageActivity activity, String className) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Idling after the selection lets the fragment transaction it triggers run before the caller
     * looks at views.
     */
    private static MainPageActivity openTab(int tab) {
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        tabs.getTabAt(tab).select();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void threeTabsShowTheirScreensAndBackGoesHome() {
        MainPageActivity activity = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab 0 is selected on open, so the dashboard fragment is found by its class-name tag
        // without a click.
        assertEquals(3, tabs.getTabCount());
        assertNotNull(fm.findFragmentByTag(DashboardNewUIFragment.class.getName()));
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertNotNull(fm.findFragmentByTag(DeviceConfigureFragment.class.getName()));
        tabs.getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        assertNotNull(fm.findFragmentByTag(SettingFragment.class.getName()));

        // Every started intent is read, and the test passes if any one carries the home category.
        activity.onBackPressed();
        Intent intent;
        boolean home = false;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            home |= intent.hasCategory(Intent.CATEGORY_HOME);
        }
        assertTrue(home);
    }

    @Test
    public void settingRowsOpenTheirScreens() {
        MainPageActivity activity = openTab(2);
        ListView list = activity.findViewById(R.id.listview);
        // Titles and screens are paired by index.
        String[] titles = {activity.getString(R.string.more_license), activity.getString(R.string.more_tutorial),
                activity.getString(R.string.user_tab_profile), activity.getString(R.string.device_list_title)};
        Class<?>[] screens = {LicenseActivity.class, TutorialActivity.class, SetProfileActivity.class, DeviceListActivity.class};
        for (int i = 0; i < titles.length; i++) {
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                View view = list.getAdapter().getView(row, null, list);
                // Rows are matched by the title held under setting_listview_tag_second rather than
                // by position, so row order does not matter, and every matching row is clicked.
                if (titles[i].equals(view.getTag(R.id.setting_listview_tag_second))) {
                    list.performItemClick(view, row, row);
                }
            }
            // The title serves as the message, naming the row whose screen was not started.
            assertNotNull(titles[i], nextStarted(activity, screens[i].getName()));
        }
    }

    @Test
    public void showingTheSettingRowsAsksNoFitPermission() {
        // Google Fit was turned on earlier; drawing its row must not ask for its permission again.
        UserConfigs.getInstance().setGoogleFitConnectEnable(true);
        MainPageActivity activity = openTab(2);
        ListView list = activity.findViewById(R.id.listview);
        // Asking for every row's view runs each row's binding code, which is where a request could
        // be started.
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            list.getAdapter().getView(row, null, list);
        }
        ShadowActivity.IntentForResult started;
        // Drains every result-expecting start made while opening the tab and drawing its rows.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            // 60003: the Google Fit permission request.
            assertNotEquals(60003, started.requestCode);
        }
    }

    @Test
    public void deviceRowsOpenTheirScreens() {
        MainPageActivity activity = openTab(1);
        // Rows and screens are paired by index; each click is followed by its own lookup.
        int[] rows = {R.id.cl_version, R.id.cl_timeset, R.id.cl_notification, R.id.cl_alarm, R.id.cl_ptt,
                R.id.cl_barcode, R.id.cl_world_clock, R.id.cl_customize_surface};
        Class<?>[] screens = {VersionActivity.class, TimeSettingActivity.class, NotificationPage.class, AlarmSetting.class,
                PTTRangeSetting.class, BarCodeActivity.class, WorldClockActivity.class, SetFaceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertNotNull(screens[i].getName(), nextStarted(activity, screens[i].getName()));
        }
    }

    @Test
    public void calibrationRowOpensCalibration() {
        MainPageActivity activity = openTab(1);
        // The calibration row is expected to start CalibrationV2.
        activity.findViewById(R.id.cl_calibration).performClick();
        assertNotNull(nextStarted(activity, CalibrationV2.class.getName()));
    }
}
