/*
 * Exercises the Bluetooth service layer against a StandInWatchLink on Robolectric. The first test
 * binds the real HiVivoService binder to ServiceController and connects. It then asks for the
 * battery voltage and expects FAILURE with nothing stored. Two tests build a BluetoothLeManager
 * directly through manager() and check the scan list and the scan state after a stop and restart.
 * The last test compares the JVM's threads before and after the service is created and destroyed.
 * Each StandInWatchLink is created before the code that scans or connects.
 */
package com.teltario.mbsw.vivowatch_2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.service.lib.UserConfigs.UserConfigs;
import com.teltario.mbsw.vivowatch_2.service.lib.bluetooth.BluetoothLeManager;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ServiceControllerTest {

    @Test
    public void connectsThroughTheBoundServiceAndReadsOnlyAfterTheKey() {
        Application app = RuntimeEnvironment.getApplication();
        StandInWatchLink link = new StandInWatchLink(ConnectedWatch.newWatch(0), ConnectedWatch.ADDRESS, "Watch stand-in");
        // BLE must be declared as a system feature before the service is created.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        HiVivoService service = Robolectric.buildService(HiVivoService.class).create().get();
        // Robolectric hands this binder to any bindService call for HiVivoService, so the
        // controller talks to the service built just above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HiVivoService.class), service.onBind(new Intent()));
        ServiceController controller = ServiceController.Instance();
        controller.onBindService(app);
        // Waits up to 2 000 ms until the bound controller reports Bluetooth enabled.
        StandInWatchLink.waitFor(() -> controller.isBluetoothEnable(), 2_000);

        AtomicReference<ServiceResponse.Result> connected = new AtomicReference<>();
        controller.connectWatch(new ServiceResponse(0, (r, o) -> connected.set(r)), ConnectedWatch.ADDRESS, "user", 0);
        // Real-time waits of up to 20 s let connection work on other threads finish; the
        // callback's first argument is the result.
        assertTrue(StandInWatchLink.waitForRealTime(() -> connected.get() != null, 20_000));
        assertEquals(ServiceResponse.Result.OK, connected.get());
        assertTrue(link.gatt != null);

        // A read first writes the user's key to the first watch's command characteristic; this
        // watch has none, so the read fails and nothing is stored.
        UserConfigs configs = new UserConfigs(app);
        // Zeroed beforehand, so a battery value written by a successful read would show as a
        // change.
        configs.setPairedDeviceBattery(0);
        AtomicReference<ServiceResponse.Result> read = new AtomicReference<>();
        // The call itself must return true; its outcome arrives later through the callback.
        assertTrue(controller.getBatteryVoltage(ConnectedWatch.ADDRESS, "user", new ServiceResponse(0, (r, o) -> read.set(r)), 0));
        assertTrue(StandInWatchLink.waitForRealTime(() -> read.get() != null, 20_000));
        assertEquals(ServiceResponse.Result.FAILURE, read.get());
        assertEquals(0, configs.getPairedDeviceBattery());
    }

    /** The manager as HiVivoService makes it; the watch's link turns Bluetooth on first. */
    private static BluetoothLeManager manager(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The event callback ignores every event; these tests read state from the manager instead.
        BluetoothLeManager manager = new BluetoothLeManager(app, (type, id, result, data) -> { });
        assertTrue(manager.init());
        return manager;
    }

    @Test
    public void aScanListsThePairedWatch() {
        Application app = RuntimeEnvironment.getApplication();
        StandInWatchLink link = new StandInWatchLink(ConnectedWatch.newWatch(0), ConnectedWatch.ADDRESS, "VivoWatch SP");
        // Records the link's address as the paired watch before the manager is made.
        new UserConfigs(app).setPairedDeviceMacAddress(ConnectedWatch.ADDRESS);
        BluetoothLeManager manager = manager(app);

        manager.scanLeDevice(true);
        // Checked right after the call with no looper idle, so the device must already be in the
        // list.
        assertEquals(Collections.singletonList(link.device), manager.getScannedDeviceList());
    }

    @Test
    public void aStoppedScanDoesNotEndTheNextOne() {
        Application app = RuntimeEnvironment.getApplication();
        new StandInWatchLink(ConnectedWatch.newWatch(0), ConnectedWatch.ADDRESS, "VivoWatch SP");
        BluetoothLeManager manager = manager(app);

        manager.scanLeDevice(true);
        // 7 s of main-looper time pass before the stop and 2 s after the restart; anything the
        // first scan left pending must not end the second.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        manager.scanLeDevice(false);
        manager.scanLeDevice(true);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(manager.isScanning());
    }

    @Test
    public void aDestroyedServiceEndsItsWorkThreads() throws Exception {
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        org.robolectric.android.controller.ServiceController<HiVivoService> built = Robolectric.buildService(HiVivoService.class).create();
        built.get().disconnectBleDevice(); // starts a pool thread
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(threads);
        // Keeps only threads named "specialissue" or carrying the "pool-" prefix that the default
        // thread factory of Executors gives; other new threads are ignored.
        started.removeIf(t -> !t.getName().equals("specialissue") && !t.getName().startsWith("pool-"));
        // The thread set is the message, so a failure lists what did start.
        assertTrue(started.toString(), started.size() >= 2);

        built.destroy();
        for (Thread thread : started) {
            // Each thread gets up to 2 s to end after destroy.
            thread.join(2_000);
            assertFalse(thread.getName(), thread.isAlive());
        }
    }
}
