/*
 * Drives AlarmSetting against a StandInWatch whose alarm table is a byte array of four bytes per
 * slot, with slot n at offsets 4n to 4n+3. Each test first clears process-wide state, seeds slot 1
 * and connects. It then opens the activity and waits in real time until command 0x16 has been
 * written and row 1 shows 06:15. The first test edits row 2 and expects the four bytes of slot 2
 * to change while slot 1 stays the same. The second expects the editor to tick the seeded days.
 */
package com.teltario.mbsw.vivowatch_2.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.widget.NumberPickerView;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The alarm page lists the watch's eight alarms; an edited row is saved and sent to its slot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingTest {
    @Test
    public void editedAlarmIsListedAndSentToItsSlot() throws Exception {
        // The database object of an earlier test in this process points at that test's files.
        java.lang.reflect.Field database = com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        // Cleared through reflection, so no instance left by an earlier test is reused.
        database.set(null, null);
        // Earlier work in this process may have left a sync flagged or commands queued.
        BleStatus.getInstance().setBleSyncing(false);
        CommandQueue.getInstance().removeAll();
        StandInWatch watch = ConnectedWatch.newWatch(0);
        // Slot 1 holds 06:15 on Sunday, enabled: [slot][hour][minute][bit 0 enabled, bits 1..7 Mon..Sun].
        watch.alarms[4] = 1;
        watch.alarms[5] = 6;
        watch.alarms[6] = 15;
        // 129 is 0x81: bit 0 (enabled) plus bit 7 (Sunday).
        watch.alarms[7] = (byte) 129;
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        AlarmSetting activity = Robolectric.buildActivity(AlarmSetting.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_alarm);
        // Polls for up to 20 s of real time because the Bluetooth work runs off the main thread;
        // the row view is rebuilt from the adapter on each poll.
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0x16) && "06:15".equals(
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_time)).getText().toString()), 20_000));
        // All eight slots are listed, not only the seeded one.
        assertEquals(8, list.getAdapter().getCount());

        View row = list.getAdapter().getView(2, null, list);
        // Row 2 is opened in the editor.
        row.findViewById(R.id.cl_alarm_item).performClick();
        NumberPickerView hour = activity.findViewById(R.id.np_alarm_hour);
        NumberPickerView minute = activity.findViewById(R.id.np_alarm_minute);
        hour.setValue(7);
        minute.setValue(30);
        activity.findViewById(R.id.cb_monday).performClick();
        assertTrue(activity.findViewById(R.id.iv_confirm).isEnabled());
        activity.findViewById(R.id.iv_confirm).performClick();
        // Runs the work that confirm posted to the main looper before the real-time wait.
        ShadowLooper.idleMainLooper();

        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0x17)
                && Arrays.equals(new byte[]{2, 7, 30, 3}, Arrays.copyOfRange(watch.alarms, 8, 12)), 20_000));
        // Slot 1 must come through the edit unchanged.
        assertArrayEquals(new byte[]{1, 6, 15, (byte) 129}, Arrays.copyOfRange(watch.alarms, 4, 8));
        assertEquals("07:30", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void editorKeepsTheAlarmsDaysTicked() throws Exception {
        java.lang.reflect.Field database = com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        // Same resets as the first test, for the same reasons.
        database.set(null, null);
        BleStatus.getInstance().setBleSyncing(false);
        CommandQueue.getInstance().removeAll();
        StandInWatch watch = ConnectedWatch.newWatch(0);
        // Slot 1 holds 06:15 on Monday and Sunday, enabled.
        watch.alarms[4] = 1;
        watch.alarms[5] = 6;
        watch.alarms[6] = 15;
        // 131 is 0x83: enabled, plus Monday (bit 1) and Sunday (bit 7).
        watch.alarms[7] = (byte) 131;
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);
        AlarmSetting activity = Robolectric.buildActivity(AlarmSetting.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_alarm);
        assertTrue(StandInWatchLink.waitForRealTime(() -> link.wrote(0x16) && "06:15".equals(
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_time)).getText().toString()), 20_000));

        list.getAdapter().getView(1, null, list).findViewById(R.id.cl_alarm_item).performClick();
        // The list has slid out and the editor in.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // The ticks come from bits 1 and 7 of 131; Tuesday's bit 2 is clear, so its box must stay
        // unticked.
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_monday)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_sunday)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cb_tuesday)).isChecked());
    }
}
