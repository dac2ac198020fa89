/*
 * Opens old screens one at a time under Robolectric and checks that each reaches RESUMED with its
 * main view shown, then checks that the device screen fills in the watch's versions. Every screen
 * goes through opens, which builds, shows and idles the activity before asserting. The first test
 * clears the paired watch address before any screen opens. The second connects and configures a
 * watch first and zeroes the stored battery.
 */
package com.teltario.mbsw.vivowatch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.teltario.mbsw.vivowatch_2.dashboard.DashboardActivity;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.CaloriesActivity;
import com.teltario.mbsw.vivowatch_2.matrix.DeviceActivity;
import com.teltario.mbsw.vivowatch_2.matrix.MoreActivity;
import com.teltario.mbsw.vivowatch_2.matrix.OldRecordScreensTest;
import com.teltario.mbsw.vivowatch_2.matrix.StepActivity;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The old developer menu, dashboard, device, more, step and calories screens open (reach RESUMED
 * and show their main view).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldRecordScreensTest.RealTabHost.class, OldRecordScreensTest.RealTabSpec.class})
public class OldDashboardScreensTest {

    @Test
    public void eachScreenOpens() {
        Host.start(RuntimeEnvironment.getApplication());
        // No watch paired: the dashboard starts no watch service loop (it would outlive the test).
        UserConfigs.getInstance().setPairedWatchMacAddress("");
        opens(MainActivity.class, R.id.launch_button);
        opens(MoreActivity.class, R.id.listview);
        opens(DeviceActivity.class, R.id.scrollView);
        opens(StepActivity.class, R.id.recordChart_pager);
        opens(CaloriesActivity.class, R.id.recordChart_pager);
        // The dashboard opens on today, its last page, which shows the dashboard tiles.
        DashboardActivity dashboard = opens(DashboardActivity.class, R.id.pager);
        ViewPager pager = dashboard.findViewById(R.id.pager);
        // sCurrentPagerIndex is static, so it is read from the class: with N pages, today is index
        // N - 1.
        assertEquals(pager.getAdapter().getCount() - 1, DashboardActivity.sCurrentPagerIndex);
        assertTrue(dashboard.findViewById(R.id.step_button).isShown());
    }

    /** The device screen reads the watch's battery and firmware versions and shows them. */
    @Test
    public void deviceScreenShowsTheWatchsVersions() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        // With the stored battery at 0, a battery text starting with 80 can only come from a value
        // read after the screen opened.
        UserConfigs.getInstance().setPairedWatchBattery(0);
        DeviceActivity device = opens(DeviceActivity.class, R.id.scrollView);
        TextView battery = device.findViewById(R.id.battery_value);
        TextView mcu = device.findViewById(R.id.mcu_fw_value);
        TextView ble = device.findViewById(R.id.ble_fw_value);
        // The versions appear after the screen has opened, so the texts are polled for up to 20
        // seconds of real time rather than read once.
        assertTrue(StandInWatchLink.waitForRealTime(() -> "1.30".equals(mcu.getText().toString())
                && battery.getText().toString().startsWith("80"), 20_000));
        assertEquals("2.0", ble.getText().toString());
    }

    private static <T extends AppCompatActivity> T opens(Class<T> c, int mainView) {
        T a = Robolectric.buildActivity(c).setup().visible().get();
        // Runs the tasks the screen posted to the main thread while opening, so the checks below
        // see their effects.
        ShadowLooper.idleMainLooper();
        // The simple class name is the assertion message, so a failure names the screen that did
        // not open.
        assertEquals(c.getSimpleName(), Lifecycle.State.RESUMED, a.getLifecycle().getCurrentState());
        assertTrue(c.getSimpleName(), a.findViewById(mainView).isShown());
        return a;
    }
}
