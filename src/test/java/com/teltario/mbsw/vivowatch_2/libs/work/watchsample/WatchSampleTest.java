/*
 * Drives the older watch samples over the link set up by ConnectedWatch.connectOldManager. It sets
 * the time and user info through SerialTaskManager, connects to an address that is already linked
 * and compares firmware version strings. The sample tests poll in real time because the queued
 * tasks finish on other threads, while the connect and version checks run directly on the test
 * thread.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.ConnectDeviceTaskWork;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The old watch samples, run by the serial task manager against the stand-in watch. */
@RunWith(RobolectricTestRunner.class)
public class WatchSampleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeAndUserInfoReachTheWatch() {
        // The returned link exposes the watch side's stored state, which the asserts below read.
        StandInWatchLink link = ConnectedWatch.connectOldManager();
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        SetTimeSample setTime = new SetTimeSample(app, cal);
        SerialTaskManager.getInstance().execute(setTime);
        // getResult itself is the polled condition, so the wait ends once the time sample reports
        // success.
        assertTrue(StandInWatchLink.waitForRealTime(setTime::getResult, 15_000));
        assertNotNull(link.watch.time);

        SetUserInfoSample setUser = new SetUserInfoSample(app, 1985, 4, 3, 1, 172, 68, 0);
        SerialTaskManager.getInstance().execute(setUser);
        // Only the first argument, 1985, is checked, read from the watch's user info under key
        // 0x02 and polled for up to fifteen seconds.
        assertTrue(StandInWatchLink.waitForRealTime(() -> Integer.valueOf(1985).equals(link.watch.userInfo.get(0x02)), 15_000));
    }

    @Test
    public void connectingToTheWatchAlreadyLinkedReportsTheLink() {
        ConnectedWatch.connectOldManager();
        ConnectDeviceTaskWork work = new ConnectDeviceTaskWork(GlobalData.getBleManager());
        work.setDeviceAddress(ConnectedWatch.ADDRESS);
        // doInBackground is called directly, so no polling is needed; both its return value and
        // getResult must report the existing link.
        assertTrue((Boolean) work.doInBackground());
        assertTrue(work.getResult());
    }

    @Test
    public void firmwareIsNewerOnlyWhenTheFirstDifferingPartIsHigher() {
        // Parts are compared as numbers from the left: 1.30 against 1.31 ties on 1, then 31 beats
        // 30. 2.0 against 1.9 is already decided by 2 over 1, even though 9 is above 0.
        assertTrue(FwUpdateSample.hasNewVersion("1.30", "1.31"));
        assertTrue(FwUpdateSample.hasNewVersion("1.9", "2.0"));
        assertFalse(FwUpdateSample.hasNewVersion("2.0", "1.9"));
        assertFalse(FwUpdateSample.hasNewVersion("1.30", "1.30"));
        // Versions of different shapes are not compared.
        assertFalse(FwUpdateSample.hasNewVersion("1.30", "1.30.1"));
    }
}
