package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older user page opens with its profile and parameter tabs (TabHost runs its own code). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OldRecordScreensTest.RealTabHost.class, OldRecordScreensTest.RealTabSpec.class})
public class OldMatrixPagesTest {

    @Test
    public void eachPageOpens() {
        // A returning user: the page reads the profile from the watch on resume.
        UserConfigs.getInstance().setAppFirstUse(false);
        opens(UserActivity.class, R.id.tab_container);
    }

    private static void opens(Class<? extends AppCompatActivity> c, int mainView) {
        AppCompatActivity a = Robolectric.buildActivity(c).setup().get();
        assertEquals(c.getSimpleName(), Lifecycle.State.RESUMED, a.getLifecycle().getCurrentState());
        assertTrue(c.getSimpleName(), a.findViewById(mainView).isShown());
    }
}
