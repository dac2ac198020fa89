/*
 * Stores tracked days keyed by a user id and a date string, then checks that a range delete
 * removes rows of the given user only. Room refuses queries on the main thread by default, so
 * every DAO call runs on a single-thread executor and the test blocks on the future.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WomanTrackDaoTest {

    @Test
    public void keepsTrackedDaysPerUser() throws Exception {
        WomanTrackDao dao = HealthDataRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).mWomanTrackDao();
        List<WomanTrackEntity> left = Executors.newSingleThreadExecutor().submit(() -> {
            dao.insertList(Arrays.asList(new WomanTrackEntity("1", "2024-01-01"),
                    new WomanTrackEntity("1", "2024-01-03"), new WomanTrackEntity("1", "2024-01-09"),
                    new WomanTrackEntity("2", "2024-01-03")));
            // The range holds only user 1's second day. User 2's row on that same day must
            // survive, and user 1's days before and after the range stay, expected in ascending
            // date order.
            dao.deleteWomanTrackRange("1", "2024-01-02", "2024-01-05");
            return dao.getAllWomanTrack("1");
        }).get();

        assertEquals(2, left.size());
        assertEquals("2024-01-01", left.get(0).date);
        assertEquals("2024-01-09", left.get(1).date);
    }
}
