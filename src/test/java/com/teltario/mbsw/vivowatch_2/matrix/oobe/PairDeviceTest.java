/*
 * Drives PairDevice through a first-use pairing on Robolectric's Bluetooth shadows. openAndScan()
 * builds LaunchService and BleService, registers their binders so the page's bindService calls
 * reach them, grants fine location and turns on GPS, then opens the page and clicks scan.
 * scanCallbacks() returns the callbacks that the scan registered with the shadow LE scanner, so
 * tests can feed ScanResults in by hand. The tests cover picking one of two found watches through
 * bonding to calibration, a scan that finds nothing closing its wait dialog, and leaving the page
 * mid-scan without connecting.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.BleService;
import com.teltario.mbsw.vivowatch_2.kotlin.LaunchService;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * First-use pairing: the scan finds two watches, the chosen one is bonded and connected, and
 * calibration follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PairDeviceTest {
    @Test
    public void chosenWatchIsBondedConnectedAndCalibrationFollows() {
        Application app = RuntimeEnvironment.getApplication();
        // Requests built from the fw.server.url property go to a local port, so none of them
        // leaves the machine during pairing.
        System.setProperty("fw.server.url", "http://127.0.0.1:1/");
        // The link's device sits at ConnectedWatch.ADDRESS and is the watch the test will pick.
        // The second device below only gives the list another row.
        StandInWatchLink link = new StandInWatchLink(ConnectedWatch.newWatch(0), ConnectedWatch.ADDRESS, "VivoWatch SP");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        ShadowBluetoothDevice otherShadow = Shadow.extract(other);
        otherShadow.setName("VivoWatch BP");
        otherShadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        ((ShadowBluetoothDevice) Shadow.extract(link.device)).setBondState(BluetoothDevice.BOND_NONE);

        // With first use on and no paired address stored, the final check that
        // ConnectedWatch.ADDRESS was saved can only pass through this pairing.
        UserConfigs.getInstance().setAppFirstUse(true);
        UserConfigs.getInstance().setPairedWatchMacAddress("");

        PairDevice activity = openAndScan().get();
        // Every registered callback gets both results, the linked watch at −50 and the other at
        // −70, whether the scan registered one callback or more.
        for (ScanCallback callback : scanCallbacks()) {
            callback.onScanResult(0, new ScanResult(link.device, null, -50, 0));
            callback.onScanResult(0, new ScanResult(other, null, -70, 0));
        }
        // Runs the main looper 7 seconds ahead, so work the scan scheduled within that time has
        // run before the device list is read.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);

        ListView devices = ShadowDialog.getLatestDialog().findViewById(R.id.scan_device_listView1);
        // The two devices reported give two rows.
        assertEquals(2, devices.getAdapter().getCount());
        for (int i = 0; i < devices.getAdapter().getCount(); i++) {
            // The linked watch's row is found by comparing adapter items, so the test does not
            // depend on the order of the list.
            if (devices.getAdapter().getItem(i).equals(link.device)) devices.performItemClick(null, i, i);
        }
        // The app asked the system to bond the unbonded watch; the system reports the finished bond.
        ((ShadowBluetoothDevice) Shadow.extract(link.device)).setBondState(BluetoothDevice.BOND_BONDED);
        // The broadcast carries the previous and new bond states in the form the platform uses.
        // The shadow's bond state is set first, so reading the device agrees with the broadcast.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, link.device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));

        // Connecting and setting up the watch happens after the bond broadcast, not within it, so
        // the test waits up to 20 000 ms in real time for the page to finish.
        assertTrue(StandInWatchLink.waitForRealTime(activity::isFinishing, 20_000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen watch's address is saved as the paired one, and the page's last launch is
        // CalibrationV2.
        assertEquals(ConnectedWatch.ADDRESS, UserConfigs.getInstance().getPairedWatchMacAddress());
        assertEquals(CalibrationV2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aScanThatFindsNoWatchClosesTheWaitDialog() {
        // No scan result is fed in here, so the scan ends with nothing found.
        new StandInWatchLink(ConnectedWatch.newWatch(0), ConnectedWatch.ADDRESS, "VivoWatch SP");
        openAndScan();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // After the 7 seconds, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingThePageDuringTheScanConnectsNothing() {
        StandInWatchLink link = new StandInWatchLink(ConnectedWatch.newWatch(0), ConnectedWatch.ADDRESS, "VivoWatch SP");
        ActivityController<PairDevice> page = openAndScan();
        for (ScanCallback callback : scanCallbacks()) {
            callback.onScanResult(0, new ScanResult(link.device, null, -50, 0));
        }
        // The page is taken through pause, stop and destroy with a device already found, before
        // the looper runs any delayed work.
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        // The link's gatt field is still null after the looper ran, which is how this test tells
        // that nothing connected.
        assertNull(link.gatt);
    }

    private static ActivityController<PairDevice> openAndScan() {
        Application app = RuntimeEnvironment.getApplication();
        // Each service is created by Robolectric and its binder registered with the shadow
        // application, so a bindService call from the page is answered with that instance.
        LaunchService launch = Robolectric.buildService(LaunchService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LaunchService.class), launch.onBind(new Intent()));
        BleService ble = Robolectric.buildService(BleService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BleService.class),
                new ComponentName(app, BleService.class), ble.onBind(new Intent()));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<PairDevice> page = Robolectric.buildActivity(PairDevice.class).setup();
        // The page is returned still open, so callers can feed results to it or close it.
        page.get().findViewById(R.id.scan_button).performClick();
        return page;
    }

    private static Iterable<ScanCallback> scanCallbacks() {
        // The shadow of the default adapter's LE scanner records the callbacks passed to it when a
        // scan starts.
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        return scanner.getScanCallbacks();
    }
}
