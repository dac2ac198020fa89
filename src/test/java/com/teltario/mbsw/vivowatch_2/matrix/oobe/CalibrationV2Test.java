package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalibrationV2Test {

    @Test
    public void startOpensTheFirstCalibrationStep() {
        CalibrationV2 activity = Robolectric.buildActivity(CalibrationV2.class).setup().get();
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(CalibrationStep1V2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
