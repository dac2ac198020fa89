/*
 * ContentDate keeps static day info per content position. The test stores one day under position 3
 * and reads back the week, month and year bounds, the seven week-day times and the week title
 * derived from it. @After wipes that shared state so no other test sees position 3.
 */
package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The week, month and year bounds and the seven week days of a content page's date. */
@RunWith(RobolectricTestRunner.class)
public class ContentDateTest {
    @After
    public void clear() {
        ContentDate.removeAllDaysInfo();
    }

    @Test
    public void periodsOfADayAcrossTheYearEnd() {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        // With Sunday as the first day, the week holding the stored day starts on the Sunday
        // before it and ends on the Saturday after, which falls in the next year.
        day.setFirstDayOfWeek(Calendar.SUNDAY);
        // clear() zeroes every time field, so the stored day starts at midnight.
        day.clear();
        day.set(2026, Calendar.DECEMBER, 30);
        ContentDate.addContentDayInfo(3, day);

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals("2026-12-27", f.format(ContentDate.getMidnightFirstDayOfWeek(3).getTime()));
        assertEquals("2027-01-02", f.format(ContentDate.getMidnightEndDayOfWeek(3).getTime()));
        assertEquals("2026-12-01", f.format(ContentDate.getMidnightFirstDayOfMonth(3).getTime()));
        // The year bound follows the stored day's year, not the year of the week's end.
        assertEquals("2026-01-01", f.format(ContentDate.getMidnightFirstDayOfYear(3).getTime()));
        List<Long> week = ContentDate.getWeekDays(3);
        assertEquals(7, week.size());
        assertEquals("2026-12-27", f.format(week.get(0)));
        assertEquals("2027-01-02", f.format(week.get(6)));
        assertEquals("2026/12/27 ~ 2027/01/02", ContentDate.getWeekTitle(3));
        // Position 4 was never added, so its day title is empty.
        assertEquals("", ContentDate.getDayTitle(4));
    }
}
