/*
 * Checks that unpairing removes a watch's row and reports success. A device row is written
 * straight through the Room DAO, and the detail page is opened with that serial as its extra. The
 * unpair icon is tapped, and once the activity finishes, the test checks its result code and that
 * the row is gone.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DeviceInfoDao;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Unpairing a device from its detail page removes its row from the device table and returns
 * RESULT_OK to the page that asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnpairDeviceActivityTest {
    @Test
    public void unpairRemovesTheDeviceAndReturnsOk() throws Exception {
        DeviceInfoDao dao = DailyDataRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getDeviceDao();
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SN-OTHER-1");
        device.setMacAddress("00:11:22:33:44:55");
        device.setModelId("BP");
        // Room refuses database access on the main thread by default, so the insert runs on its
        // own thread, and join blocks until the row exists before the page opens.
        Thread insert = new Thread(() -> dao.insert(device));
        insert.start();
        insert.join();

        Intent intent = new Intent().putExtra(UnpairDeviceActivity.getEXTRA_SERIAL_NUMBER(), "SN-OTHER-1");
        Activity activity = Robolectric.buildActivity(UnpairDeviceActivity.class, intent).setup().get();
        activity.findViewById(R.id.iv_unpair).performClick();
        // The unpair does not complete within the click, so the test waits for the page to finish,
        // up to the 20_000 limit, before reading the result code.
        assertTrue(StandInWatchLink.idleUntil(activity::isFinishing, 20_000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // A lambda cannot assign a local variable, so a one-element array carries the query result
        // out of the worker thread.
        DeviceInfo02[] left = new DeviceInfo02[1];
        Thread query = new Thread(() -> left[0] = dao.queryDataByDeviceId("SN-OTHER-1"));
        query.start();
        query.join();
        assertNull(left[0]);
    }
}
