package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old watch samples: the firmware check the update samples rest on. */
@RunWith(RobolectricTestRunner.class)
public class WatchSampleTest {

    @Test
    public void firmwareIsNewerOnlyWhenTheFirstDifferingPartIsHigher() {
        assertTrue(FwUpdateSample.hasNewVersion("1.30", "1.31"));
        assertTrue(FwUpdateSample.hasNewVersion("1.9", "2.0"));
        assertFalse(FwUpdateSample.hasNewVersion("2.0", "1.9"));
        assertFalse(FwUpdateSample.hasNewVersion("1.30", "1.30"));
        // Versions of different shapes are not compared.
        assertFalse(FwUpdateSample.hasNewVersion("1.30", "1.30.1"));
    }
}
