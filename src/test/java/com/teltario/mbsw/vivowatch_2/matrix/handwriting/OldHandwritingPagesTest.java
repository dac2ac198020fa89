/*
 * Covers the older manual-entry pages, whose saved data is read back through DataCenter. One test
 * opens each of the three pages and checks that it reaches RESUMED with its save image shown. One
 * saves a weight and reads it back. One checks that a single out-of-range blood-pressure value
 * keeps save hidden.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.lifecycle.Lifecycle;
import androidx.appcompat.app.AppCompatActivity;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.DataCenter;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The older manual-entry pages: each opens; the weight page stores an entry through DataCenter. */
@RunWith(RobolectricTestRunner.class)
public class OldHandwritingPagesTest {

    @Test
    public void eachPageOpens() {
        for (Class<? extends AppCompatActivity> c : java.util.Arrays.asList(
                HandwritingBloodGlucose.class, HandwritingBloodPressure.class, HandwritingWeight.class)) {
            AppCompatActivity a = Robolectric.buildActivity(c).setup().get();
            // The class name is the assertion message, so a failure names the page that did not
            // open.
            assertEquals(c.getSimpleName(), Lifecycle.State.RESUMED, a.getLifecycle().getCurrentState());
            assertTrue(c.getSimpleName(), a.findViewById(R.id.imageView_saveBtn).isShown());
        }
    }

    @Test
    public void weightPageSavesAnEntry() {
        Activity a = Robolectric.buildActivity(HandwritingWeight.class).setup().get();
        ((EditText) a.findViewById(R.id.editText_weight)).setText("70.5");
        a.findViewById(R.id.imageView_saveBtn).performClick();
        ShadowLooper.idleMainLooper();

        DiaryData[] rows = DataCenter.getInstance().getHandwritingWeight(
                RuntimeEnvironment.getApplication(), 0L, Long.MAX_VALUE);
        // Exactly one row over the whole time range is expected, so the store must hold no weight
        // entries when the test starts.
        assertEquals(1, rows.length);
        assertTrue(rows[0].getData().contains("70.5"));
        // Saved: the fields lock so the entry is not stored twice.
        assertFalse(a.findViewById(R.id.editText_weight).isEnabled());
    }

    @Test
    public void bloodPressurePageKeepsSaveHiddenWhileAValueIsOutOfRange() {
        Activity a = Robolectric.buildActivity(HandwritingBloodPressure.class).setup().get();
        ((EditText) a.findViewById(R.id.editText_systolic)).setText("30");
        ((EditText) a.findViewById(R.id.editText_Diastolic)).setText("80");
        ((EditText) a.findViewById(R.id.editText_Pulse)).setText("70");
        // Systolic 30 is out of range while diastolic 80 and pulse 70 are not, so that one value
        // alone hides the save image.
        assertFalse(a.findViewById(R.id.imageView_saveBtn).isShown());
    }
}
