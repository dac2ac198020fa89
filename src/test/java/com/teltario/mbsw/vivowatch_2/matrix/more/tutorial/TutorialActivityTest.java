/*
 * Checks how the tutorial's next button ends the tutorial in two entry modes. Launched plainly, it
 * starts MainPageActivity; launched with the boolean extra "Setting" set to true, it starts
 * nothing and only finishes itself.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void finishOpensTheMainPageAtTheEndOfFirstUseOnly() {
        // A plain launch carries no extras, so this instance stands for the first-use case the
        // test name refers to.
        TutorialActivity firstUse = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        firstUse.findViewById(R.id.LinearLayout_next).performClick();
        assertEquals(MainPageActivity.class.getName(),
                shadowOf(firstUse).getNextStartedActivity().getComponent().getClassName());

        Intent fromSetting = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra("Setting", true);
        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class, fromSetting).setup().get();
        again.findViewById(R.id.LinearLayout_next).performClick();
        // getNextStartedActivity takes from the queue of started intents, so null means this
        // instance's click launched no activity at all.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertTrue(again.isFinishing());
    }
}
