/*
 * Walks one city through the whole world-clock flow against a connected StandInWatch. The menu on
 * the clock list starts the add page, whose intent is captured and then used to build that page by
 * hand. Picking Tokyo there closes the add page, and the city appears in the list. Checking its
 * radio button and confirming sends the clock, whose bytes the watch records. The delete menu then
 * clears both the watch's copy and the list.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.adapter.ClockRadioAdapter;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** A city picked on the add page is listed; choosing it sends it to the watch, deleting it clears it. */
@RunWith(RobolectricTestRunner.class)
public class WorldClockActivityTest {
    @Test
    public void addedCityIsListedSentAndRemoved() throws Exception {
        // The database object of an earlier test in this process points at that test's files.
        java.lang.reflect.Field database = com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase.class.getDeclaredField("instance");
        // The field is private and static, so setAccessible lifts the access check, and set(null,
        // null) clears it without an owning instance.
        database.setAccessible(true);
        database.set(null, null);
        StandInWatch watch = ConnectedWatch.newWatch(0);
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        WorldClockActivity clocks = Robolectric.buildActivity(WorldClockActivity.class).setup().get();
        clocks.findViewById(R.id.setting_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_clock_text).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // here and the add page is built from it below.
        Intent add = shadowOf(clocks).getNextStartedActivity();
        assertEquals(AddWorldClockActivity.class.getName(), add.getComponent().getClassName());

        AddWorldClockActivity picker = Robolectric.buildActivity(AddWorldClockActivity.class, add).setup().get();
        ListView cities = picker.findViewById(R.id.category_list);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            // Rows are inflated straight from the adapter rather than read from the ListView's
            // children, which need not exist without a layout pass; the loop stops at the first
            // row labelled Tokyo.
            View row = cities.getAdapter().getView(i, null, cities);
            if ("Tokyo".equals(((TextView) row.findViewById(R.id.item_text)).getText().toString())) {
                row.findViewById(R.id.item_layout).performClick();
                break;
            }
        }
        assertTrue(picker.isFinishing());

        ListView list = clocks.findViewById(R.id.second_clock_list);
        ClockRadioAdapter adapter = (ClockRadioAdapter) list.getAdapter();
        // The new row does not appear within the click, so the test idles until the adapter holds
        // exactly one clock.
        assertTrue(StandInWatchLink.idleUntil(() -> adapter.getCount() == 1, 20_000));
        View row = adapter.getView(0, null, list);
        assertEquals("Tokyo", ((TextView) row.findViewById(R.id.location_text_view)).getText().toString());
        ((RadioButton) row.findViewById(R.id.radioButton)).setChecked(true);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The recorded payload is decoded as UTF-8 text only to look for the city name; the offset
        // is read from its first two bytes below.
        assertTrue(StandInWatchLink.waitForRealTime(() -> watch.worldClock != null
                && new String(watch.worldClock, StandardCharsets.UTF_8).contains("Tokyo"), 20_000));
        // Tokyo is 9 hours ahead of UTC: 540 minutes, little-endian.
        assertEquals(540, (watch.worldClock[0] & 0xff) | (watch.worldClock[1] & 0xff) << 8);

        // Waits until the adapter marks the one clock as selected, the state confirmed through the
        // dialog above, before switching to delete.
        assertTrue(StandInWatchLink.idleUntil(() -> adapter.getCount() == 1 && adapter.getClockList().get(0).isSelect(), 20_000));
        clocks.findViewById(R.id.setting_button).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        menu.findViewById(R.id.delete_clock_text).performClick();
        // After the delete menu item, a freshly inflated row 0 offers the delete button that
        // removes the clock.
        adapter.getView(0, null, list).findViewById(R.id.deleteButton).performClick();
        // An empty byte array on the watch means its world clock was cleared; the list emptying is
        // checked after that.
        assertTrue(StandInWatchLink.waitForRealTime(() -> watch.worldClock.length == 0, 20_000));
        assertTrue(StandInWatchLink.idleUntil(() -> adapter.getCount() == 0, 20_000));
    }
}
