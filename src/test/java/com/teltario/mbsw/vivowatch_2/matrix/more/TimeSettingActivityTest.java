/*
 * Tests the time-offset dialog on the time page. Picking 3 and confirming stores 3 in UserConfigs
 * and sends 3 to the watch under parameter 0x40. Picking 5 and cancelling leaves the saved 2, as
 * shown by reopening the dialog.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.NumberPicker;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The time offset chosen on the time page is saved and sent to the watch. */
@RunWith(RobolectricTestRunner.class)
public class TimeSettingActivityTest {
    @Test
    public void chosenOffsetIsSavedAndSent() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        TimeSettingActivity activity = Robolectric.buildActivity(TimeSettingActivity.class).setup().get();
        activity.findViewById(R.id.time_ahead_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // NumberPicker.setValue doesn't notify the change listener, so the move from 0 to 3 is
        // delivered by calling the listener through the shadow.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive click posted before the saved offset is read.
        ShadowLooper.idleMainLooper();

        // The offset is already saved after the idle, but it reaches the watch later, so that
        // check polls for up to 20 s.
        assertEquals(3, UserConfigs.getInstance().getTimeAhead());
        assertTrue(StandInWatchLink.waitForRealTime(() -> Integer.valueOf(3).equals(watch.parameters.get(0x40)), 20_000));
    }

    @Test
    public void cancelledPickKeepsTheSavedOffset() {
        UserConfigs.getInstance().setTimeAhead(2);
        TimeSettingActivity activity = Robolectric.buildActivity(TimeSettingActivity.class).setup().get();
        activity.findViewById(R.id.time_ahead_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        // The picker moves from the saved 2 to 5, and the dialog is then cancelled rather than
        // confirmed.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 2, 5);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        activity.findViewById(R.id.time_ahead_layout).performClick();
        NumberPicker reopened = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.number_picker);
        // The reopened dialog must start at 2, so the cancelled 5 was neither saved nor carried
        // over to the next opening.
        assertEquals(2, reopened.getValue());
    }
}
