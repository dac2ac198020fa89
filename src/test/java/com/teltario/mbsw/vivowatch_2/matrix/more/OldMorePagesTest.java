/*
 * Builds the background-measure page through the full setup and checks that it reached RESUMED and
 * shows its list view.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older background-measure page opens. */
@RunWith(RobolectricTestRunner.class)
public class OldMorePagesTest {

    @Test
    public void eachPageOpens() {
        opens(BackgroundMeasurePage.class, R.id.listview);
    }

    /**
     * Takes a page class and the id of a view it must show. The class's simple name labels each
     * assertion, so a failure names the page. isShown also fails if the view or any ancestor is
     * hidden or detached.
     */
    private static void opens(Class<? extends AppCompatActivity> c, int mainView) {
        AppCompatActivity a = Robolectric.buildActivity(c).setup().get();
        assertEquals(c.getSimpleName(), Lifecycle.State.RESUMED, a.getLifecycle().getCurrentState());
        assertTrue(c.getSimpleName(), a.findViewById(mainView).isShown());
    }
}
