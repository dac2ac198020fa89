/*
 * Connects a watch through ConnectedWatch and checks what the connection leaves behind: the MTU
 * size, the saved address, a subscribed broadcast and, once the first configuration has run, the
 * watch's serial number in UserConfigs.
 */
package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {

    @Test
    public void connectSubscribesTheWatchAndSavesItsAddress() {
        StandInWatchLink link = ConnectedWatch.connect(ConnectedWatch.newWatch(2), true);

        assertEquals(182, BleService.getMtuSize());
        assertEquals(ConnectedWatch.ADDRESS, UserConfigs.getInstance().getPairedWatchMacAddress());
        boolean subscribed = false;
        // Any one subscribed broadcast among all those the application sent is enough.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            subscribed |= BleService.ACTION_GATT_SERVICES_SUBSCRIBED.equals(intent.getAction());
        }
        assertTrue(subscribed);
        // The first configuration after the link reads the watch and sets its time.
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0x20), 20_000));
        assertEquals("SN0001", UserConfigs.getInstance().getPairedWatchSerialNumber());
    }
}
