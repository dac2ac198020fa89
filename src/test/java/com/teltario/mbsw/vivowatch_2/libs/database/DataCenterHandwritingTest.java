/*
 * Robolectric tests for DataCenter's manual entries. Each setHandwriting method stores a dated
 * string value under its own type. The matching getter returns only rows of that type whose time
 * falls in the given range. The second test checks that storing and reading still work with a
 * context whose external cache directory is null.
 */
package com.teltario.mbsw.vivowatch_2.libs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.DiaryData;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCenterHandwritingTest {

    @Test
    public void manualEntriesAreReadBackByType() {
        Context context = RuntimeEnvironment.getApplication();
        DataCenter dataCenter = DataCenter.getInstance();
        // The three trailing flags are false in every call here; each setter returns true when the
        // entry has been stored.
        assertTrue(dataCenter.setHandwritingBloodPressure(context, new Date(10_000L), "120/80", false, false, false));
        assertTrue(dataCenter.setHandwritingBloodGlucose(context, new Date(20_000L), "95", false, false, false));
        assertTrue(dataCenter.setHandwritingWeight(context, new Date(30_000L), "70.5", false, false, false));
        assertTrue(dataCenter.setHandwritingWeight(context, new Date(90_000L), "71.0", false, false, false));

        // The range 0 to 100 000 ms covers all four entries, yet only the blood-pressure one comes
        // back, so rows are filtered by type as well as by time.
        DiaryData[] pressure = dataCenter.getHandwritingBloodPressure(context, 0L, 100_000L);
        assertEquals(1, pressure.length);
        assertEquals("120/80", pressure[0].getData());
        assertEquals(10_000L, pressure[0].getTime());
        // The glucose value comes back as the same string it was stored with.
        assertEquals("95", dataCenter.getHandwritingBloodGlucose(context, 0L, 100_000L)[0].getData());
        // The range bounds the rows: the later weight falls outside.
        DiaryData[] weight = dataCenter.getHandwritingWeight(context, 0L, 50_000L);
        assertEquals(1, weight.length);
        assertEquals("70.5", weight[0].getData());
    }

    @Test
    public void entriesAreKeptWhileExternalStorageIsNotMounted() {
        // Without mounted external storage the device has no external cache directory either.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The anonymous ContextWrapper overrides only getExternalCacheDir; every other call goes
        // to the application context.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        };
        // The setter must still return true and the getter must still find the entry, so storing a
        // manual entry does not need an external cache directory.
        assertTrue(DataCenter.getInstance().setHandwritingWeight(context, new Date(30_000L), "70.5", false, false, false));
        assertEquals("70.5", DataCenter.getInstance().getHandwritingWeight(context, 0L, 50_000L)[0].getData());
    }
}
