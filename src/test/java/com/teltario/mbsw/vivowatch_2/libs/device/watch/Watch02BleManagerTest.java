/*
 * Robolectric test that drives Watch02BleManager step by step against a StandInWatchLink. The
 * steps are: connect by address, wait for the connected state, discover services, enable
 * notifications, then request the user info and receive it as a Bundle through SingleEventHandler.
 * Each call only starts its step and returns true, so the test polls for the matching state before
 * it issues the next call.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;

import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableUserInfo;
import com.teltario.mbsw.vivowatch_2.libs.event.SingleEventHandler;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class Watch02BleManagerTest {

    @Test
    public void connectsAndReadsTheUserInfo() {
        StandInWatchLink link = new StandInWatchLink(ConnectedWatch.newWatch(0), ConnectedWatch.ADDRESS, "Watch stand-in");
        // The watch answers user-info reads from this map; key 0x02 holds the value the reply
        // should report as birth year.
        link.watch.userInfo.put(0x02, 1990);
        // The platform reports the linked watch as connected, as it does for a GATT link.
        BluetoothManager bluetooth = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        // Registers the link's device with the shadow BluetoothManager as a connected GATT device.
        shadowOf(bluetooth).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, link.device);
        Watch02BleManager manager = new Watch02BleManager(RuntimeEnvironment.getApplication());

        // connect only starts the attempt; the connected state is polled afterwards.
        assertTrue(manager.connect(ConnectedWatch.ADDRESS));
        assertTrue(StandInWatchLink.waitForRealTime(() -> manager.getConnectionState() == BluetoothProfile.STATE_CONNECTED, 10_000));
        assertTrue(manager.discoverBleServices());
        assertTrue(StandInWatchLink.waitForRealTime(manager::isBleServiceDiscovered, 10_000));
        assertTrue(manager.enableBleNotification());
        assertTrue(StandInWatchLink.waitForRealTime(manager::isBleNotificationEnabled, 10_000));

        AtomicReference<Bundle> reply = new AtomicReference<>();
        // The handler is registered under the manager's user-info event key before the request is
        // sent; AtomicReference holds whatever Bundle it delivers, and null means no reply yet.
        SingleEventHandler.getInstance().register(manager.getGetUserInfoEventKey(), reply::set);
        assertTrue(manager.getUserInfo());
        assertTrue(StandInWatchLink.waitForRealTime(() -> reply.get() != null, 10_000));
        // The reply carries a "Result" flag and the decoded ParcelableUserInfo under "Data01".
        assertTrue(reply.get().getBoolean("Result"));
        ParcelableUserInfo info = reply.get().getParcelable("Data01");
        assertEquals(1990, info.getBirthYear());
    }
}
