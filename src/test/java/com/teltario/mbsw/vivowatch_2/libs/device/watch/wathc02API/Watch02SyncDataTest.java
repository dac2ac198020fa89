package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import static org.junit.Assert.assertTrue;

import com.teltario.mbsw.vivowatch_2.kotlin.BleSyncProgressObservable;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class Watch02SyncDataTest {

    @Test
    public void refreshSyncsTheWatchsHourlyHistoryIntoTheDatabase() {
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(2));
        AtomicBoolean progress = new AtomicBoolean();
        BleSyncProgressObservable.INSTANCE.addObserver((o, arg) -> progress.set(true));

        Watch02SyncData.getInstance().readySyncFullData(false);

        // new data? -> speed up -> full data: summary, hourly history, exercise, sleep, PTT, GPS
        assertTrue(StandInWatchLink.waitFor(() -> link.wrote(0xA0), 120_000));
        for (int opcode : new int[]{0x49, 0x58, 0x40, 0x94, 0x60, 0x90, 0x70}) {
            assertTrue("opcode " + Integer.toHexString(opcode), link.wrote(opcode));
        }
        assertTrue(new DailyDataRepository(RuntimeEnvironment.getApplication()).queryAllRawHistoricEntity().length > 0);
        assertTrue(progress.get());
    }
}
