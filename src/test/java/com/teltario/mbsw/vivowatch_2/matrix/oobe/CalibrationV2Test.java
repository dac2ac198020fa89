/*
 * Drives the calibration screens that take systolic and diastolic values. The first test checks
 * that the intro screen's next button opens CalibrationStep1V2. The second connects a StandInWatch
 * subclass through ConnectedWatch.connectAndConfigure before the step activity is built, so the
 * page's set-calibration write reaches a watch that answers it with a failure. The test then
 * checks that the screen started next gets a false "result".
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CalibrationV2Test {

    @Test
    public void startOpensTheFirstCalibrationStep() {
        CalibrationV2 activity = Robolectric.buildActivity(CalibrationV2.class).setup().get();
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(CalibrationStep1V2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCalibrationTheWatchRejectsShowsAsFailed() {
        // The watch answers set-calibration with a failure status (as it answers a bad checksum).
        StandInWatch watch = new StandInWatch("HC-A05", "SN0001", "1.30,1.0,2.0,1.0,1.0,1.0,1.0,1.0,1.0", 80, 0) {
            @Override
            public synchronized List<Reply> onWrite(UUID characteristic, byte[] value) {
                // The change is made on a copy, so the caller's array is left as it was. Only
                // writes whose first byte is 0x50 have their fourth byte raised by one before the
                // parent class handles them.
                byte[] sent = value.clone();
                if ((sent[0] & 0xff) == 0x50) sent[3]++;
                return super.onWrite(characteristic, sent);
            }
        };
        ConnectedWatch.connectAndConfigure(watch);
        CalibrationStep1V2 activity = Robolectric.buildActivity(CalibrationStep1V2.class).setup().get();
        ((EditText) activity.findViewById(R.id.editText_systolic)).setText("120");
        ((EditText) activity.findViewById(R.id.editText_Diastolic)).setText("80");
        activity.findViewById(R.id.next_button).performClick();
        // The reply does not come within the click, so idleUntil keeps idling, up to 20 000 ms,
        // until an activity has been started. peek leaves the intent queued for the next line to
        // take.
        assertTrue(StandInWatchLink.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20_000));
        // The default of true means a missing extra also fails the assertion, so only an explicit
        // false passes.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("result", true));
    }
}
