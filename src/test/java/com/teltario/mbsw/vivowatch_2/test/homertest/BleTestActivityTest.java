/*
 * Starts BleTestActivity through Robolectric's full setup and checks that it is resumed, with its
 * pair button visible and its battery button enabled.
 */
package com.teltario.mbsw.vivowatch_2.test.homertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleTestActivityTest {

    @Test
    public void opensWithItsCommandButtons() {
        // setup() runs create, start and resume, so the state is checked with no further lifecycle
        // calls.
        BleTestActivity activity = Robolectric.buildActivity(BleTestActivity.class).setup().get();

        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pair_device_button).getVisibility());
        assertTrue(activity.findViewById(R.id.get_battery_button).isEnabled());
    }
}
