/*
 * Opens the licence page with a plain Application and checks three things: the title text, the
 * licence text in the first child of the scroll view at the root of the content, and that the back
 * button finishes the activity.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// The application class is not in the build yet; the page needs nothing of it.
@Config(application = Application.class)
public class LicenseActivityTest {

    @Test
    public void showsTheLicencesUnderItsTitleAndBackCloses() {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        assertEquals(activity.getString(R.string.more_license),
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        // This relies on the layout: the content's first child must be a ScrollView, and that
        // ScrollView's first child must be the TextView with the licence text. Changing that
        // layout breaks these casts.
        android.widget.ScrollView page = (android.widget.ScrollView) activity.getContentView().getChildAt(0);
        assertEquals(activity.getString(R.string.license_content),
                ((TextView) page.getChildAt(0)).getText().toString());
        activity.findViewById(R.id.back_button).performClick();
        // isFinishing becomes true as soon as finish() has been called; the test doesn't drive the
        // activity on to destroy.
        assertTrue(activity.isFinishing());
    }
}
