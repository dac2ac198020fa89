package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void connectSubscribesTheWatchAndSavesItsAddress() {
        StandInWatchLink link = new StandInWatchLink(
                new StandInWatch("HC-A05", "SN0001", "1.30,1.0,2.0,1.0,1.0,1.0,1.0,1.0,1.0", 80, 2), ADDRESS, "Watch stand-in");
        // BleService binds LaunchService while it starts up.
        LaunchService launchService = Robolectric.buildService(LaunchService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LaunchService.class), launchService.onBind(new Intent()));
        BleService service = Robolectric.buildService(BleService.class).create().startCommand(0, 1).get();

        assertTrue(service.connect(ADDRESS));

        assertTrue(StandInWatchLink.waitFor(BleService::isConnectBt, 20_000));
        assertEquals(182, BleService.getMtuSize());
        assertEquals(ADDRESS, UserConfigs.getInstance().getPairedWatchMacAddress());
        boolean subscribed = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            subscribed |= BleService.ACTION_GATT_SERVICES_SUBSCRIBED.equals(intent.getAction());
        }
        assertTrue(subscribed);
        // The link's first configuration reads settings from the watch over the command queue.
        assertTrue(StandInWatchLink.waitFor(() -> link.wrote(0x20), 20_000));
    }
}
