package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The watch's own notifications on its LOG characteristic. */
@RunWith(RobolectricTestRunner.class)
public class WatchNotificationTest {

    @Test
    public void batteryLevelAndSyncRequestFromTheWatch() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        link.send(watch.log((byte) 0x04, (byte) 55));
        assertEquals(55, UserConfigs.getInstance().getPairedWatchBattery());

        link.send(watch.log((byte) 0x03));
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0x49), 20_000));
    }
}
