package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Test helper: starts BleService as LaunchService does and links it to a stand-in watch. */
public class ConnectedWatch {
    public static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * @param pair true: no watch is paired yet and the app connects to the given address (as the
     *             pairing screen does); false: the watch is the saved one, which BleService
     *             reconnects by itself when it starts.
     */
    public static StandInWatchLink connect(StandInWatch watch, boolean pair) {
        // Firmware checks after a sync go to this machine, where nothing listens on port 1.
        System.setProperty("fw.server.url", "http://127.0.0.1:1/");
        StandInWatchLink link = new StandInWatchLink(watch, ADDRESS, "Watch stand-in");
        // BleService binds LaunchService while it starts up.
        LaunchService launchService = Robolectric.buildService(LaunchService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LaunchService.class), launchService.onBind(new Intent()));
        UserConfigs.getInstance().setPairedWatchMacAddress(pair ? "" : ADDRESS);
        BleService service = Robolectric.buildService(BleService.class).create().startCommand(0, 1).get();
        // The pairing screen connects once BleService has settled (its own reconnect of a saved
        // watch runs 100 ms after start).
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        if (pair) assertTrue(service.connect(ADDRESS));
        assertTrue(StandInWatchLink.waitFor(() -> link.gatt != null && BleService.isConnectBt(), 20_000));
        return link;
    }

    /** Connects and waits until the first configuration after the link (up to INIT_FINISH) is done. */
    public static StandInWatchLink connectAndConfigure(StandInWatch watch) {
        StandInWatchLink link = connect(watch, false);
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0x20) && CommandQueue.getInstance().getTaskSize() == 0, 30_000));
        return link;
    }

    /** Links the stand-in watch to the manager that the old pairing sample puts in place. */
    public static StandInWatchLink connectOldManager() {
        StandInWatchLink link = new StandInWatchLink(newWatch(0), ADDRESS, "Watch stand-in");
        // The platform reports the linked watch as connected, as it does for a GATT link.
        BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, link.device);
        // As the old pairing sample does once the watch is chosen.
        GlobalData.changeType(RuntimeEnvironment.getApplication(), GlobalData.DeviceType.Watch02);
        BasicBluetoothLeManager manager = GlobalData.getBleManager();
        assertTrue(manager.connect(ADDRESS));
        assertTrue(StandInWatchLink.waitForRealTime(() -> manager.getConnectionState() == BluetoothProfile.STATE_CONNECTED, 10_000));
        assertTrue(manager.discoverBleServices());
        assertTrue(StandInWatchLink.waitForRealTime(manager::isBleServiceDiscovered, 10_000));
        assertTrue(manager.enableBleNotification());
        assertTrue(StandInWatchLink.waitForRealTime(manager::isBleNotificationEnabled, 10_000));
        return link;
    }

    public static StandInWatch newWatch(int hoursOfData) {
        return new StandInWatch("HC-A05", "SN0001", "1.30,1.0,2.0,1.0,1.0,1.0,1.0,1.0,1.0", 80, hoursOfData);
    }
}
