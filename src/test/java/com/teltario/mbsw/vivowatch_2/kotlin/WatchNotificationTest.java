/*
 * Robolectric tests that send LOG characteristic notifications from a StandInWatch over a
 * configured StandInWatchLink and check what the app does with each one. A battery report updates
 * UserConfigs, a sync request makes the app write a 0x49 command back, and a text line ends up in
 * Logger's file in the external cache directory.
 */
package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The watch's own notifications on its LOG characteristic. */
@RunWith(RobolectricTestRunner.class)
public class WatchNotificationTest {

    @Test
    public void batteryLevelAndSyncRequestFromTheWatch() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        // A 0x04 log with one value byte carries the level; the assertion follows with no wait, so
        // the level must be stored before send returns.
        link.send(watch.log((byte) 0x04, (byte) 55));
        assertEquals(55, UserConfigs.getInstance().getPairedWatchBattery());

        link.send(watch.log((byte) 0x03));
        // link.wrote reports whether the app has written a command with that opcode to the watch.
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0x49), 20_000));
    }

    @Test
    public void aTextLogLineSoonAfterStartGoesToTheLogFile() throws Exception {
        // With storage mounted the application has an external cache directory for Logger to
        // create its file in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        // The first log line comes well within five minutes of the phone's start.
        link.send(watch.log("NEMA boot".getBytes(StandardCharsets.US_ASCII)));
        // Closing the file first makes sure the whole line has been written before it is read;
        // LAST_FILE_NAME then names that file.
        Logger.INSTANCE.closeFile();

        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), Logger.INSTANCE.getLAST_FILE_NAME());
        assertEquals("NEMA boot", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }
}
