/*
 * Builds each of the two older user fragments inside a bare AppCompatActivity and checks them
 * through Robolectric's shadows. One test checks that each fragment reaches RESUMED with a shown
 * view. One checks that tapping age opens a DatePickerDialog when no birthday can be read. One
 * checks that the stride dialog converts its value on a unit switch yet keeps nothing when
 * cancelled. Every test adds its fragment to android.R.id.content with commitNow, so the
 * fragment's lifecycle has run before the first assertion.
 */
package com.teltario.mbsw.vivowatch_2.matrix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The older profile and parameter tabs attach and show their views. */
@RunWith(RobolectricTestRunner.class)
public class OldUserFragmentsTest {

    @Test
    public void eachTabAttaches() {
        for (Fragment f : new Fragment[]{new ProfileFragment(), new ParameterFragment()}) {
            // A fresh host is built for each fragment, so the two never share a container.
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            String name = f.getClass().getSimpleName();
            // The class name is the assertion message, so a failure tells which tab broke.
            assertEquals(name, Lifecycle.State.RESUMED, f.getLifecycle().getCurrentState());
            assertTrue(name, f.getView().isShown());
        }
    }

    @Test
    public void ageOpensTheDateDialogWithoutAReadableBirthday() {
        // Set before the fragment is built, so its view starts with no readable birthday.
        UserConfigs.getInstance().setUserProfileBirthday("");
        ProfileFragment f = new ProfileFragment();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.getView().findViewById(R.id.age_value).performClick();
        // ShadowDialog keeps the last dialog shown, and no looper is idled, so the click must have
        // opened the dialog synchronously.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aStrideUnitSwitchConvertsThePickedValueAndIsKeptOnlyOnConfirm() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ParameterFragment parameters = new ParameterFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parameters).commitNow();
        parameters.getView().findViewById(R.id.stride_length_value).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker value = dialog.findViewById(R.id.value_picker);
        NumberPicker unit = dialog.findViewById(R.id.unit_picker);
        value.setValue(80);
        unit.setValue(1);
        // NumberPicker.setValue does not call the value-change listener, so the switch from unit 0
        // to unit 1 is delivered by hand; without it the value would stay 80.
        shadowOf(unit).getOnValueChangeListener().onValueChange(unit, 0, 1);
        // 80 cm is 31.5 inches.
        assertEquals(31, value.getValue());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the posted dismissal before the field is tapped again, so the dialog read below is
        // a new one built from the stored stride.
        ShadowLooper.idleMainLooper();
        parameters.getView().findViewById(R.id.stride_length_value).performClick();
        // Cancelled, so the stride is still the stored one, in cm.
        assertEquals(0, ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.unit_picker)).getValue());
    }
}
