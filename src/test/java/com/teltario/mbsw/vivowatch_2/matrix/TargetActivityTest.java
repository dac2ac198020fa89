/*
 * Drives the target-setting screen under Robolectric and checks where its values end up. The first
 * test turns first use on and stores a profile under device id "--". It then sets a step target
 * through the five-digit picker dialog and taps the setting text. It expects the new target in
 * both UserConfigs and the Room profile, the calorie target unchanged, a start of PairDevice, and
 * the screen finishing. The second test turns first use off and uses a serial with no stored
 * profile, then expects the default targets on screen.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.matrix.oobe.PairDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** On first use the picked targets are saved on the "--" profile and the flow goes on to pairing. */
@RunWith(RobolectricTestRunner.class)
public class TargetActivityTest {
    @Test
    public void pickedStepTargetIsSavedAndPairingFollows() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setAppFirstUse(true);
        // The 300 passed last is the calorie target that the test later expects to find unchanged,
        // since only the step target is edited.
        RawDataToDbController_watch02.instance().saveUserDataToDb(app, "--", 1, 19900101, 170f, 65f, 0, 180, 8000, 300);

        TargetActivity activity = Robolectric.buildActivity(TargetActivity.class).setup().get();
        activity.findViewById(R.id.stepTargetLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Each picker holds one digit, most significant first, so 1, 2, 3, 0, 0 reads as 12300,
        // the value every later step assertion expects.
        int[] digits = {1, 2, 3, 0, 0};
        int[] ids = {R.id.numberPicker0, R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3, R.id.numberPicker4};
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) dialog.findViewById(ids[i])).setValue(digits[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the dialog's positive button, so the new target is in place
        // before the setting text is tapped.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.setting_text).performClick();

        assertEquals(12300, UserConfigs.getInstance().getWatchTargetStepsPerDay());
        assertEquals(12300, new DailyDataRepository(app).queryUserInfoEntityByDeviceId("--").getTargetSteps());
        assertEquals(300, new DailyDataRepository(app).queryUserInfoEntityByDeviceId("--").getTargetCalories());
        assertEquals(PairDevice.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAStoredProfileTheScreenOpensOnDefaultTargets() {
        UserConfigs.getInstance().setAppFirstUse(false);
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN-NO-PROFILE");

        TargetActivity activity = Robolectric.buildActivity(TargetActivity.class).setup().get();

        assertEquals("8000", ((TextView) activity.findViewById(R.id.stepsValueText)).getText().toString());
        assertEquals("400", ((TextView) activity.findViewById(R.id.caloriesValueText)).getText().toString());
    }
}
