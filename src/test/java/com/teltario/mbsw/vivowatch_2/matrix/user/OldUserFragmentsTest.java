package com.teltario.mbsw.vivowatch_2.matrix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older profile and parameter tabs attach and show their views. */
@RunWith(RobolectricTestRunner.class)
public class OldUserFragmentsTest {

    @Test
    public void eachTabAttaches() {
        for (Fragment f : new Fragment[]{new ProfileFragment(), new ParameterFragment()}) {
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            String name = f.getClass().getSimpleName();
            assertEquals(name, Lifecycle.State.RESUMED, f.getLifecycle().getCurrentState());
            assertTrue(name, f.getView().isShown());
        }
    }
}
