package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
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

    /** Links the stand-in watch to the manager that the old pairing sample puts in place. */
    private StandInWatchLink connect() {
        StandInWatchLink link = new StandInWatchLink(ConnectedWatch.newWatch(0), ConnectedWatch.ADDRESS, "Watch stand-in");
        // The platform reports the linked watch as connected, as it does for a GATT link.
        BluetoothManager bluetooth = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, link.device);
        // As the old pairing sample does once the watch is chosen.
        GlobalData.changeType(app, GlobalData.DeviceType.Watch02);
        BasicBluetoothLeManager manager = GlobalData.getBleManager();
        assertTrue(manager.connect(ConnectedWatch.ADDRESS));
        assertTrue(StandInWatchLink.waitForRealTime(() -> manager.getConnectionState() == BluetoothProfile.STATE_CONNECTED, 10_000));
        assertTrue(manager.discoverBleServices());
        assertTrue(StandInWatchLink.waitForRealTime(manager::isBleServiceDiscovered, 10_000));
        assertTrue(manager.enableBleNotification());
        assertTrue(StandInWatchLink.waitForRealTime(manager::isBleNotificationEnabled, 10_000));
        return link;
    }

    @Test
    public void timeAndUserInfoReachTheWatch() {
        StandInWatchLink link = connect();
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 5, 6, 7, 8);
        SetTimeSample setTime = new SetTimeSample(app, cal);
        SerialTaskManager.getInstance().execute(setTime);
        assertTrue(StandInWatchLink.waitForRealTime(setTime::getResult, 15_000));
        assertNotNull(link.watch.time);

        SetUserInfoSample setUser = new SetUserInfoSample(app, 1985, 4, 3, 1, 172, 68, 0);
        SerialTaskManager.getInstance().execute(setUser);
        assertTrue(StandInWatchLink.waitForRealTime(() -> Integer.valueOf(1985).equals(link.watch.userInfo.get(0x02)), 15_000));
    }

    @Test
    public void connectingToTheWatchAlreadyLinkedReportsTheLink() {
        connect();
        ConnectDeviceTaskWork work = new ConnectDeviceTaskWork(GlobalData.getBleManager());
        work.setDeviceAddress(ConnectedWatch.ADDRESS);
        assertTrue((Boolean) work.doInBackground());
        assertTrue(work.getResult());
    }

    @Test
    public void firmwareIsNewerOnlyWhenTheFirstDifferingPartIsHigher() {
        assertTrue(FwUpdateSample.hasNewVersion("1.30", "1.31"));
        assertTrue(FwUpdateSample.hasNewVersion("1.9", "2.0"));
        assertFalse(FwUpdateSample.hasNewVersion("2.0", "1.9"));
        assertFalse(FwUpdateSample.hasNewVersion("1.30", "1.30"));
        // Versions of different shapes are not compared.
        assertFalse(FwUpdateSample.hasNewVersion("1.30", "1.30.1"));
    }
}
