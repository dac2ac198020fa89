package com.teltario.mbsw.vivowatch_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.matrix.MainPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
    @Test
    public void signedOutUserPastFirstUseOpensTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.start(app);
        UserConfigs configs = UserConfigs.getInstance(app);
        configs.setAppFirstUse(false);
        configs.setAppIsLogin(false);

        Robolectric.buildActivity(LaunchActivity.class).setup();
        Intent next = null;
        // The loading work shows the logo for a moment on its own thread, then posts back.
        for (int i = 0; i < 200 && next == null; i++) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) Thread.sleep(25);
        }
        assertNotNull("LaunchActivity opened nothing", next);
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainPageActivity.class, next).setup().get());
    }
}
