/*
 * Connects and configures watch 0 before the version page is set up, so the page can read the MCU
 * and BLE versions while it builds; "1.30" and "2.0" are the values that watch reports.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The version page shows the MCU and BLE versions the watch reported when it connected. */
@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {
    @Test
    public void showsTheWatchVersions() {
        ConnectedWatch.connectAndConfigure(ConnectedWatch.newWatch(0));

        Activity activity = Robolectric.buildActivity(VersionActivity.class).setup().get();

        assertEquals("1.30", ((TextView) activity.findViewById(R.id.mcu_fw_value)).getText().toString());
        assertEquals("2.0", ((TextView) activity.findViewById(R.id.ble_fw_value)).getText().toString());
    }
}
