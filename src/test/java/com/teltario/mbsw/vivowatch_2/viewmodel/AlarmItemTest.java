package com.teltario.mbsw.vivowatch_2.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.teltario.mbsw.vivowatch_2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * An alarm row reads the watch's minutes since midnight and its weekday value (bit 0 enabled, bits
 * 1..7 Monday..Sunday) and gives the same value back.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmItemTest {
    @Test
    public void rowKeepsTimeAndDayBits() {
        Context context = RuntimeEnvironment.getApplication();
        AlarmItem item = new AlarmItem("450", 1 + 2 + 32);
        assertEquals("07:30", item.getTime());
        assertEquals(450, item.minutes());
        assertTrue(item.getEnable());
        assertEquals(Arrays.asList(Week.Mon, Week.Fri), item.getDays());
        assertEquals(35, item.transDays2Int());
        assertEquals(context.getString(R.string.alarm_list_monday) + " " + context.getString(R.string.alarm_list_friday), item.getTextOfDays());

        AlarmItem everyDay = new AlarmItem("0", 255);
        assertEquals("00:00", everyDay.getTime());
        assertEquals(context.getString(R.string.alarm_list_everyday), everyDay.getTextOfDays());

        // A slot the watch has never set (-2) is a disabled row with no days.
        AlarmItem unset = new AlarmItem("480", -2);
        assertFalse(unset.getEnable());
        assertTrue(unset.getDays().isEmpty());
        assertEquals(0, unset.transDays2Int());
    }
}
