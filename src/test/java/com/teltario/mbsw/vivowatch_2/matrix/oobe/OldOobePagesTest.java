/*
 * Smoke-tests three older first-use pages. opens() takes each activity through setup, then checks
 * that it reached RESUMED and that one view expected on it is shown.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older calibration, sign-in and privacy pages open. */
@RunWith(RobolectricTestRunner.class)
public class OldOobePagesTest {

    @Test
    public void eachPageOpens() {
        opens(CalibrationStep1.class, R.id.next_button);
        opens(Login.class, R.id.log_in_button);
        opens(PrivacyPolicy.class, R.id.textPolicy_0);
    }

    private static void opens(Class<? extends AppCompatActivity> c, int mainView) {
        AppCompatActivity a = Robolectric.buildActivity(c).setup().get();
        // The class's simple name is the assertion message, so a failure names the page that did
        // not open.
        assertEquals(c.getSimpleName(), Lifecycle.State.RESUMED, a.getLifecycle().getCurrentState());
        assertTrue(c.getSimpleName(), a.findViewById(mainView).isShown());
    }
}
