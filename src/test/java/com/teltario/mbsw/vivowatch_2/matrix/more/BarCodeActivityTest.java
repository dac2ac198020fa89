/*
 * Types a barcode on the barcode page and taps generate, with a watch from ConnectedWatch already
 * connected and configured. It then waits until UserConfigs holds the code, and only after that
 * checks the watch's stored barcode bytes. The config check comes first, so the byte check runs
 * only after the app has recorded the code.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

/** A valid barcode typed on the barcode page reaches the watch and is kept once it answers. */
@RunWith(RobolectricTestRunner.class)
public class BarCodeActivityTest {
    @Test
    public void validBarcodeIsSentAndKept() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        // The page is built only after the watch is connected and configured, so it starts with
        // that watch in place.
        BarCodeActivity activity = Robolectric.buildActivity(BarCodeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.barcode_input_edittext)).setText("/AB12CD3");
        activity.findViewById(R.id.barcode_generate_textview).performClick();

        // The condition is evaluated again until it holds or 20 000 ms of wall time pass. Each try
        // idles the main looper, so work posted after the watch replies runs on this thread.
        assertTrue(StandInWatchLink.waitForRealTime(() -> {
            ShadowLooper.idleMainLooper();
            return "/AB12CD3".equals(UserConfigs.getInstance().getBarcode());
        }, 20_000));
        // The bytes are decoded as US-ASCII and checked with contains, so bytes stored around the
        // code don't fail the check.
        assertTrue(new String(watch.barcode, StandardCharsets.US_ASCII).contains("/AB12CD3"));
    }
}
