/*
 * Checks both outcomes of the login screen's skip button, which depend on the first-use flag in
 * UserConfigs. With the flag set, it opens SetProfileActivity and stays open. With the flag
 * cleared, it opens MainPageActivity, finishes, and clears the stored login flag.
 */
package com.teltario.mbsw.vivowatch_2.matrix.oobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;
import com.teltario.mbsw.vivowatch_2.matrix.more.SetProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Skipping sign-in: on first use it leads to the profile; later to the main page, signed out. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivitySkipTest {
    @Test
    public void skipLeadsToProfileOnFirstUseElseToTheMainPage() {
        UserConfigs configs = UserConfigs.getInstance();
        configs.setAppFirstUse(true);
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.findViewById(R.id.skip_button).performClick();
        assertEquals(SetProfileActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertFalse(first.isFinishing());

        configs.setAppFirstUse(false);
        // Login is set to true first, so the false read afterwards shows that skipping signed the
        // user out.
        configs.setAppIsLogin(true);
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class).setup().get();
        later.findViewById(R.id.skip_button).performClick();
        assertEquals(MainPageActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
        assertFalse(configs.getAppIsLogin());
        // Puts the first-use flag back on, so the shared singleton is not left with first use off
        // for code that runs later.
        configs.setAppFirstUse(true);
    }
}
