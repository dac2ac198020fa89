package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class Watch02FwUpdateTest {

    /**
     * The older transfer over the DFU service: speed up, image info, start, 128-byte chunks with a
     * CRC per 4 KB page, end, speed down, trigger; the watch installs the image and resets. (The
     * wait for the reconnect afterwards rests on the old Watch02Service loop, which the running
     * program does not start, so it is not followed here.)
     */
    @Test
    public void startTransfersTheImageAndTriggersTheUpdate() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        byte[] image = new byte[5000];
        new Random(3).nextBytes(image);
        AtomicBoolean reset = new AtomicBoolean();
        AtomicInteger percent = new AtomicInteger(-1);

        Watch02FwUpdate.getInstance().start(null, "1.31", ConnectedWatch.ADDRESS, image, new Watch02FwUpdate.Watch02FwUpdateListener() {
            @Override
            public void onProgress(int p, int value, int max, String filePath) { percent.set(p); }

            @Override
            public void onDone(boolean success, String filePath) { }

            @Override
            public void onWatchReset() { reset.set(true); }
        });

        assertTrue(StandInWatchLink.waitForRealTime(reset::get, 60_000));
        assertArrayEquals(image, watch.installedImage);
        assertTrue(percent.get() == 100);
    }
}
