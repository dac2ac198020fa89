/*
 * Exercises the profile screen with the first-use flag set in the shared UserConfigs singleton.
 * Saving moves on to TargetActivity and closes the profile. A wearing hand picked from the dialog
 * is the value that gets stored.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.TargetActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** On first use the saved profile leads on to the targets (and from there to pairing). */
@RunWith(RobolectricTestRunner.class)
public class FirstUseProfileTest {
    @Test
    public void savedProfileLeadsToTheTargets() {
        // UserConfigs is one instance for the whole run, so the flag is set here rather than
        // assumed from another test.
        UserConfigs.getInstance().setAppFirstUse(true);
        SetProfileActivity activity = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(TargetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenWearingHandIsSaved() {
        UserConfigs configs = UserConfigs.getInstance();
        configs.setAppFirstUse(true);
        // Starting from 0 means the later value of 1 can only come from the dialog choice.
        configs.setUserProfileWearingHand(0);
        SetProfileActivity activity = Robolectric.buildActivity(SetProfileActivity.class).setup().get();
        activity.findViewById(R.id.wearing_hand_value).performClick();
        // Clicks the second item of the latest dialog, the one the wearing-hand row just opened.
        // The assertion below expects the stored value to equal this zero-based index.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        activity.findViewById(R.id.save_button).performClick();
        assertEquals(1, configs.getUserProfileWearingHand());
    }
}
