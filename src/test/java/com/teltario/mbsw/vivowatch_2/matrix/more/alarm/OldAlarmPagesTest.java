/*
 * Robolectric tests of the older alarm screens, AlarmClockList and AlarmClockSetting. Each test
 * seeds either the cached alarm in the UserConfigs singleton or the byte array `alarms` of a
 * StandInWatch. It then builds the activity, clicks a control and polls with StandInWatchLink
 * until the cache, the wait dialog or the watch's bytes reach the expected values. On the new API
 * each alarm entry takes four bytes (index, hour, minute, week bits). The old frame is a leading 0
 * followed by three bytes per slot (hour, minute, state). In the week byte, bit 0 is the on bit
 * and bit 1 is Monday.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The older alarm list and alarm page open; saving on the alarm page sends the alarm to the watch. */
@RunWith(RobolectricTestRunner.class)
public class OldAlarmPagesTest {

    @Test
    public void eachPageOpens() {
        // Both pages go through one loop, and the class's simple name is the assertion message, so
        // a failure names the page that did not open.
        for (Class<? extends AppCompatActivity> c : java.util.Arrays.asList(AlarmClockList.class, AlarmClockSetting.class)) {
            AppCompatActivity a = Robolectric.buildActivity(c).setup().get();
            assertEquals(c.getSimpleName(), Lifecycle.State.RESUMED, a.getLifecycle().getCurrentState());
            // A shown back button means the layout was inflated and attached, not just that the
            // activity reached RESUMED.
            assertTrue(c.getSimpleName(), a.findViewById(R.id.back_button).isShown());
        }
    }

    @Test
    public void leavingTheListBeforeTheWatchAnswersClosesTheWaitAndKeepsTheCachedAlarm() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 30);
        // Only hour and minute of slot 0 are checked later, so the date part of this cached value
        // does not matter.
        UserConfigs.getInstance().setAlarmTime(time.getTimeInMillis(), 0);

        ActivityController<AlarmClockList> controller = Robolectric.buildActivity(AlarmClockList.class).setup();
        // Taken straight after setup, the latest dialog is the wait dialog the list opens while it
        // asks for alarms; no watch is connected in this test, so no answer can arrive.
        Dialog wait = ShadowDialog.getLatestDialog();
        // Pausing before any answer must dismiss the wait dialog rather than leave it showing over
        // a page that is gone.
        controller.pause();

        assertFalse(wait.isShowing());
        // Reading 07:30 back shows that leaving the list did not overwrite or clear the cached
        // slot 0.
        time.setTimeInMillis(UserConfigs.getInstance().getAlarmTime(0));
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
    }

    @Test
    public void withTheOldApiTheListReadsTheAlarmFromTheWatch() {
        // In the old frame, byte 1 is slot 0's hour and byte 2 its minute.
        StandInWatchLink link = ConnectedWatch.connectOldManager();
        link.watch.alarms[1] = 6;
        link.watch.alarms[2] = 45;

        // `flag_newAPI` lives on a shared singleton, so the finally block must restore true or
        // every later test would run on the old path.
        Watch02BleAPI.getInstance().flag_newAPI = false;
        try {
            Robolectric.buildActivity(AlarmClockList.class).setup();
            Calendar time = Calendar.getInstance();
            // The condition is polled for up to 15 s; the cache only changes once the watch's
            // reply has been parsed, so a single check right after setup could fail.
            assertTrue(StandInWatchLink.idleUntil(() -> {
                time.setTimeInMillis(UserConfigs.getInstance().getAlarmTime(0));
                return time.get(Calendar.HOUR_OF_DAY) == 6 && time.get(Calendar.MINUTE) == 45;
            }, 15_000));
        } finally {
            Watch02BleAPI.getInstance().flag_newAPI = true;
        }
    }

    @Test
    public void withTheNewApiTheListShowsTheWatchsAlarmAndItsSwitchSendsIt() {
        // `flag_newAPI` is left at true here, so the list takes the new-API path and reads
        // four-byte entries.
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        watch.alarms[1] = 6;
        watch.alarms[2] = 45;
        // A week byte of 0x03 is the on bit (0x01) plus Monday (0x02).
        watch.alarms[3] = 0x03;

        AlarmClockList a = Robolectric.buildActivity(AlarmClockList.class).setup().get();
        Calendar time = Calendar.getInstance();
        // The wait must also be over before the switch is clicked, so the click acts on the row
        // built from the watch's reply.
        assertTrue(StandInWatchLink.idleUntil(() -> {
            time.setTimeInMillis(UserConfigs.getInstance().getAlarmTime(0));
            return time.get(Calendar.HOUR_OF_DAY) == 6 && time.get(Calendar.MINUTE) == 45
                    && !ShadowDialog.getLatestDialog().isShowing();
        }, 10_000));
        // Switched off, the alarm keeps its days on the watch without the on bit.
        a.mAlarmListView.getAdapter().getView(0, null, a.mAlarmListView).findViewById(R.id.switchbtn).performClick();
        // Switching off clears only bit 0, so 0x03 becomes 0x02. The cached state and byte 3 of
        // the watch (entry 0's week bits) must both show it.
        assertTrue(StandInWatchLink.idleUntil(() -> UserConfigs.getInstance().getAlarmWeekState(0) == 0x02, 10_000));
        assertEquals(0x02, watch.alarms[3]);
    }

    @Test
    public void aBadAlarmReplyLeavesTheCachedAlarm() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        watch.alarms[1] = 30; // no such hour
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 7);
        time.set(Calendar.MINUTE, 30);
        // The cache holds 07:30 before the list asks, so an ignored reply can be told apart from
        // one that was applied.
        UserConfigs.getInstance().setAlarmTime(time.getTimeInMillis(), 0);

        // The reply still closes the wait dialog.
        Robolectric.buildActivity(AlarmClockList.class).setup();
        // The closed dialog proves the bad reply was received and handled. The unchanged 07:30
        // that follows proves its hour of 30 was not stored.
        assertTrue(StandInWatchLink.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10_000));
        time.setTimeInMillis(UserConfigs.getInstance().getAlarmTime(0));
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, time.get(Calendar.MINUTE));
    }

    @Test
    public void savingAnAlarmSendsItToTheWatch() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);

        // On the new API the page sends all eight entries; entry 7 is this one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmClockSetting.class)
                .putExtra(AlarmClockSetting.KEY_ALARM_INDEX, 7)
                .putExtra(AlarmClockSetting.KEY_ALARM_TIME_HOUR, 7)
                .putExtra(AlarmClockSetting.KEY_ALARM_TIME_MIN, 30)
                .putExtra(AlarmClockSetting.KEY_ALARM_WEEK_STATUS, 0);
        // The page opens as entry 7 at 07:30 with no days set, and the test then ticks Monday.
        AlarmClockSetting a = Robolectric.buildActivity(AlarmClockSetting.class, intent).setup().get();
        ((CheckBox) a.findViewById(R.id.checkboxMON)).setChecked(true);
        // With four bytes per entry, entry 7 starts at 7 × 4 = 28. Bytes 28 to 31 should become 7,
        // 7, 30 and week bits with Monday's 0x02 set.
        a.findViewById(R.id.confirmBtn).performClick();

        // Entry 7: index, hour, minute, week bits (Monday is bit 1).
        assertTrue(StandInWatchLink.waitForRealTime(() -> watch.alarms[28] == 7 && watch.alarms[29] == 7
                && watch.alarms[30] == 30 && (watch.alarms[31] & 0x02) != 0, 10_000));
        // The reply then closes the wait dialog and the page; that is done before the next test.
        assertTrue(StandInWatchLink.idleUntil(() -> a.isFinishing() && !ShadowDialog.getLatestDialog().isShowing(), 10_000));
    }

    @Test
    public void savingTheFirstSlotSendsItToTheWatchAndClosesThePage() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);

        // No week status is passed here, so this test checks only the time bytes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmClockSetting.class)
                .putExtra(AlarmClockSetting.KEY_ALARM_INDEX, 0)
                .putExtra(AlarmClockSetting.KEY_ALARM_TIME_HOUR, 6)
                .putExtra(AlarmClockSetting.KEY_ALARM_TIME_MIN, 45);
        AlarmClockSetting a = Robolectric.buildActivity(AlarmClockSetting.class, intent).setup().get();
        a.findViewById(R.id.confirmBtn).performClick();

        // The watch's reply closes the wait dialog and the page. Entry 0: index, hour, minute.
        assertTrue(StandInWatchLink.idleUntil(() -> a.isFinishing() && !ShadowDialog.getLatestDialog().isShowing(), 10_000));
        // Entry 0 starts at offset 0, so byte 1 is its hour and byte 2 its minute.
        assertEquals(6, watch.alarms[1]);
        assertEquals(45, watch.alarms[2]);
    }

    @Test
    public void switchingALaterSlotKeepsTheEarlierAlarmsState() {
        StandInWatchLink link = ConnectedWatch.connectOldManager();
        link.watch.alarms[1] = 6;
        link.watch.alarms[2] = 15;
        link.watch.alarms[3] = 0x03;
        // Slot 1 is cached as 0x82: Monday (0x02) plus bit 7, with the on bit clear.
        UserConfigs.getInstance().setAlarmWeekState(0x82, 1);

        Watch02BleAPI.getInstance().flag_newAPI = false;
        try {
            AlarmClockList a = Robolectric.buildActivity(AlarmClockList.class).setup().get();
            // The list must first take slot 0's 0x03 from the watch into the cache, because the
            // old path rebuilds the whole frame from cached slots.
            assertTrue(StandInWatchLink.idleUntil(() -> UserConfigs.getInstance().getAlarmWeekState(0) == 0x03, 15_000));
            // A second row, slot 1, switched on.
            a.mAlarmItemList.add(new AlarmItem(7, 30, 0x82));
            // The row view for slot 1 is built fresh from the adapter, and clicking its switch
            // acts on the item that was just added.
            a.mAlarmListView.getAdapter().getView(1, null, a.mAlarmListView).findViewById(R.id.switchbtn).performClick();
            // Switching on sets bit 0 and keeps the others: 0x82 | 0x01 = 0x83.
            assertTrue(StandInWatchLink.idleUntil(() -> UserConfigs.getInstance().getAlarmWeekState(1) == 0x83, 15_000));
        } finally {
            Watch02BleAPI.getInstance().flag_newAPI = true;
        }
        // The old frame: a 0, then hour, minute and state per slot. Slot 0 keeps its own state;
        // slot 1 keeps its days with the on bit.
        assertEquals(0x03, link.watch.alarms[3]);
        // Slot 1's state is at 1 + 3 × 1 + 2 = 6. The cast turns 0x83 into the signed byte −125
        // the array holds, since 131 would never compare equal.
        assertEquals((byte) 0x83, link.watch.alarms[6]);
    }

    @Test
    public void savingALaterSlotKeepsTheEarlierAlarm() {
        StandInWatchLink link = ConnectedWatch.connectOldManager();
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 6);
        time.set(Calendar.MINUTE, 15);
        UserConfigs.getInstance().setAlarmTime(time.getTimeInMillis(), 0);
        // Slot 0 is cached as 06:15 with state 0x03. The old path sends every slot, so these
        // values must reach the watch unchanged.
        UserConfigs.getInstance().setAlarmWeekState(0x03, 0);

        Watch02BleAPI.getInstance().flag_newAPI = false;
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmClockSetting.class)
                    .putExtra(AlarmClockSetting.KEY_ALARM_INDEX, 1)
                    .putExtra(AlarmClockSetting.KEY_ALARM_TIME_HOUR, 7)
                    .putExtra(AlarmClockSetting.KEY_ALARM_TIME_MIN, 30);
            AlarmClockSetting a = Robolectric.buildActivity(AlarmClockSetting.class, intent).setup().get();
            a.findViewById(R.id.confirmBtn).performClick();
            // The page finishes only after the watch's reply, so by then the frame has been
            // written.
            assertTrue(StandInWatchLink.idleUntil(a::isFinishing, 15_000));
        } finally {
            Watch02BleAPI.getInstance().flag_newAPI = true;
        }
        // The old frame: a 0, then hour, minute and week bits per slot. Slot 0 keeps its own alarm.
        assertEquals(6, link.watch.alarms[1]);
        assertEquals(15, link.watch.alarms[2]);
        assertEquals(0x03, link.watch.alarms[3]);
        // Slot 1 starts at offset 1 + 3 = 4, so its hour 7 lands in byte 4.
        assertEquals(7, link.watch.alarms[4]);
    }

    @Test
    public void savedAlarmKeepsOnlyTheTickedDaysAndClosesThePage() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmClockSetting.class)
                .putExtra(AlarmClockSetting.KEY_ALARM_INDEX, 7)
                .putExtra(AlarmClockSetting.KEY_ALARM_TIME_HOUR, 6)
                .putExtra(AlarmClockSetting.KEY_ALARM_TIME_MIN, 0)
                .putExtra(AlarmClockSetting.KEY_ALARM_WEEK_STATUS, 0);
        AlarmClockSetting a = Robolectric.buildActivity(AlarmClockSetting.class, intent).setup().get();
        ((CheckBox) a.findViewById(R.id.checkboxMON)).setChecked(true);
        ((CheckBox) a.findViewById(R.id.checkboxWED)).setChecked(true);
        // Expected week bits: on 0x01 + Monday 0x02 + Wednesday 0x08 = 0x0B.
        a.findViewById(R.id.confirmBtn).performClick();

        // Entry 7's week bits: on, Monday (bit 1) and Wednesday (bit 3) only.
        assertTrue(StandInWatchLink.waitForRealTime(a::isFinishing, 10_000));
        // Offset 31 is 7 × 4 + 3, entry 7's week byte. The cached state for index 7 must hold the
        // same value.
        assertEquals(0x0B, watch.alarms[31]);
        assertEquals(0x0B, UserConfigs.getInstance().getAlarmWeekState(7));
    }
}
