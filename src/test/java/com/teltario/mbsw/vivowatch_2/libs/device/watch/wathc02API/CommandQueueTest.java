/*
 * Robolectric tests that add CommandMessage actions to the CommandQueue singleton while a
 * StandInWatch is connected. Each test waits until the queue is empty and a given opcode has been
 * written, then checks both what the watch recorded and what Watch02BleAPI read back. A setting
 * can queue follow-up commands of its own, so an empty queue alone does not mark the end.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage.ActionId;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CommandQueueTest {

    @Test
    public void settingsGoToTheWatchAndReadBack() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);
        // Seeds the values the GET commands will read back: parameter 0x02 and feature 0x03.
        watch.parameters.put(0x02, 15);
        watch.features.put(0x03, 1);
        CommandQueue queue = CommandQueue.getInstance();
        Bundle clock = new Bundle();
        // The world-clock action takes its settings from this Bundle under the keys
        // "timezone_minutes" and "city_name".
        clock.putInt("timezone_minutes", 480);
        clock.putString("city_name", "TPE");

        queue.add(new CommandMessage(ActionId.BT_COMMAND_SET_USER_INFO));
        queue.add(new CommandMessage(ActionId.BT_COMMAND_SET_WORLD_CLOCK, clock));
        queue.add(new CommandMessage(ActionId.BT_COMMAND_SET_PILL_REMINDER));
        queue.add(new CommandMessage(ActionId.BT_COMMAND_GET_DEVICE_PARAMETER));
        queue.add(new CommandMessage(ActionId.BT_COMMAND_GET_DEVICE_FEATURES));
        queue.add(new CommandMessage(ActionId.BT_COMMAND_GET_MULTI_ALARM));
        queue.add(new CommandMessage(ActionId.BT_COMMAND_GET_DAILY_ACTIVITY_SUMMARY));

        // Polls for up to 30 000 ms until both conditions hold: the queue has no tasks left and a
        // 0x40 command has been written.
        assertTrue(StandInWatchLink.waitForRealTime(() -> queue.getTaskSize() == 0 && link.wrote(0x40), 30_000));
        // Set: user info (birth year, height...) then the daily targets it queues after itself.
        assertEquals(7 + 2, watch.userInfo.size());
        assertNotNull(watch.worldClock);
        assertNotNull(watch.pillReminders);
        // The watch's time record starts with the year as two little-endian bytes, which must
        // equal the phone's current year, so the clock was set during the run.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), (watch.time[0] & 0xff) | (watch.time[1] & 0xff) << 8);
        // Read back.
        Watch02BleAPI api = Watch02BleAPI.getInstance();
        // 15 comes from watch.parameters at 0x02 and 1 from watch.features at 0x03;
        // Result_GetAlarm must be true after the multi-alarm read.
        assertEquals(15, api.BgHrMeasurePeriod);
        assertEquals(1, api.IncomingCallNotify);
        assertTrue(api.Result_GetAlarm);
    }

    @Test
    public void watchFacesAreListedSetReadAndDeleted() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);
        CommandQueue queue = CommandQueue.getInstance();
        Bundle face = new Bundle();
        // Face ids travel in the "face_id" extra: 2 is the face to set and 1 the face to delete.
        face.putInt("face_id", 2);
        Bundle deleted = new Bundle();
        deleted.putInt("face_id", 1);

        queue.add(new CommandMessage(ActionId.BT_COMMAND_SET_WATCH_FACE_ID, face));
        queue.add(new CommandMessage(ActionId.BT_COMMAND_GET_WATCH_FACE_ID));
        queue.add(new CommandMessage(ActionId.BT_COMMAND_DELETE_WATCH_FACE_ID, deleted));

        // Here the wait ends once the queue is empty and a 0x23 command has been written.
        assertTrue(StandInWatchLink.waitForRealTime(() -> queue.getTaskSize() == 0 && link.wrote(0x23), 30_000));
        assertEquals(2, watch.currentFace);
        // After the delete, the watch's faces map holds -1 for id 1, while the current face stays
        // 2.
        assertEquals(-1L, (long) watch.faces.get(1));
        // The link must also have recorded writes of 0x22 and 0x26.
        assertTrue(link.wrote(0x22) && link.wrote(0x26));
    }
}
