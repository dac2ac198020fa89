/*
 * Opens BackupLoginPage and BackupPage under Robolectric and checks that each one's main view is
 * shown. The RESUMED lifecycle state is checked only for AppCompatActivity pages.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older backup sign-in and backup pages open. */
@RunWith(RobolectricTestRunner.class)
public class OldBackupPagesTest {

    @Test
    public void eachPageOpens() {
        // Each page is paired with the view that must be visible once it has opened.
        opens(BackupLoginPage.class, R.id.log_in_button);
        opens(BackupPage.class, R.id.auto_backup_switch);
    }

    /** BackupPage is a plain Activity (no lifecycle owner): its main view shown means resumed. */
    private static void opens(Class<? extends Activity> c, int mainView) {
        Activity a = Robolectric.buildActivity(c).setup().get();
        // A plain Activity has no getLifecycle, so for it the shown view is the only check.
        if (a instanceof AppCompatActivity) {
            assertEquals(c.getSimpleName(), Lifecycle.State.RESUMED, ((AppCompatActivity) a).getLifecycle().getCurrentState());
        }
        assertTrue(c.getSimpleName(), a.findViewById(mainView).isShown());
    }
}
