/*
 * Drives the newer weight, blood-pressure and blood-glucose editors and reads the results back
 * through HandwritingRepository. Some tests type bad values and check that save neither closes the
 * screen nor adds a row, then fix one field and expect exactly one new row. Others seed rows with
 * storeAt, open an editor on an existing entry, and check the rewritten row. Row counts are taken
 * relative to a count made at the start, so rows left by other tests do not matter.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.HandwritingType;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.room.handwriting.HandwritingRepository;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * Adding a manual entry: an empty or out-of-range field keeps the save button disabled (a tap
 * does nothing); a valid entry is stored on tapping save and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class HandwritingEditorsTest {

    /**
     * Setting text directly fires the field's text watchers just as typing would.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A tap: a disabled view takes none. */
    private static void save(Activity a) {
        if (a.findViewById(R.id.setting_text).isEnabled()) {
            a.findViewById(R.id.setting_text).performClick();
        }
        // Runs the work posted by the save, so a stored row and the finishing state are visible to
        // the assertions that follow.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Matches by substring on the stored data text, so "70.5" is found inside a row such as
     * {"Weight":"70.5"}.
     */
    private static boolean holds(HandwritingData[] rows, String value) {
        for (HandwritingData row : rows) {
            if (row.getData().contains(value)) return true;
        }
        return false;
    }

    private static int count(HandwritingType type) {
        HandwritingData[] rows = stored(type);
        // A null result from the repository is counted as zero rows.
        return rows == null ? 0 : rows.length;
    }

    private static int count(HandwritingType type, long from, long to) {
        HandwritingData[] rows = stored(type, from, to);
        return rows == null ? 0 : rows.length;
    }

    /**
     * Rows are keyed by the enum ordinal, so reordering HandwritingType changes which rows a query
     * finds.
     */
    private static HandwritingData[] stored(HandwritingType type, long from, long to) {
        return new HandwritingRepository(RuntimeEnvironment.getApplication())
                .queryHandwritingDataByTypeAndTimeRange(type.ordinal(), from, to);
    }

    private static void storeAt(HandwritingType type, long time, String data) {
        HandwritingData row = new HandwritingData();
        row.setTime(time);
        // Seeded rows carry the paired watch serial as their device id.
        row.setDeviceID(UserConfigs.getInstance().getPairedWatchSerialNumber());
        row.setType(type.ordinal());
        row.setData(data);
        new HandwritingRepository(RuntimeEnvironment.getApplication()).insertHandwritingData(row);
    }

    /** Ten o'clock on a past day, a whole minute as the editors store it. */
    private static long pastTenOClock() {
        Calendar c = Calendar.getInstance();
        // Going three days back keeps 10:00 in the past whatever hour the test runs.
        c.add(Calendar.DAY_OF_MONTH, -3);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * The range 0 to Long.MAX_VALUE covers every timestamp, so this returns all rows of the type.
     */
    private static HandwritingData[] stored(HandwritingType type) {
        return new HandwritingRepository(RuntimeEnvironment.getApplication())
                .queryHandwritingDataByTypeAndTimeRange(type.ordinal(), 0L, Long.MAX_VALUE);
    }

    @Test
    public void weightNeedsAWeightInRange() {
        int before = count(HandwritingType.WEIGHT);
        Activity a = Robolectric.buildActivity(HandwritingWeightEditorActivity.class).setup().get();
        save(a);
        assertFalse(a.isFinishing());
        // 301 is out of range while BMI 24 is filled, so only the weight keeps save disabled, and
        // the row count must not change.
        type(a, R.id.editText_weight, "301");
        type(a, R.id.editText_bmi, "24");
        save(a);
        assertFalse(a.isFinishing());
        assertEquals(before, count(HandwritingType.WEIGHT));

        // Replacing just the weight with 70.5 makes the form valid, so the save closes the screen
        // and adds exactly one row.
        type(a, R.id.editText_weight, "70.5");
        save(a);
        assertTrue(a.isFinishing());
        HandwritingData[] rows = stored(HandwritingType.WEIGHT);
        assertEquals(before + 1, rows.length);
        assertTrue(holds(rows, "70.5"));
    }

    @Test
    public void weightMovedOntoAnotherRecordsTimeLeavesOneRecordThere() {
        long ten = pastTenOClock();
        // 3_600_000 ms is one hour, so the second record sits at 11:00 on the same day.
        long eleven = ten + 3_600_000L;
        storeAt(HandwritingType.WEIGHT, ten, "{\"Weight\":\"70\"}");
        storeAt(HandwritingType.WEIGHT, eleven, "{\"Weight\":\"71\"}");
        // The editor is opened on the 10:00 record; it takes its time as a String extra, while the
        // glucose editor below takes a long.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), HandwritingWeightEditorActivity.class)
                .putExtra("weight", "70").putExtra("body_fat", "").putExtra("bmi", "24")
                .putExtra("time", String.valueOf(ten)).putExtra("note", "");
        Activity a = Robolectric.buildActivity(HandwritingWeightEditorActivity.class, edit).setup().get();
        a.findViewById(R.id.textView_Time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Moving the entry to 11:00 lands on the second record's time, and the assertions expect
        // one row holding 72 there and nothing left at 10:00.
        time.updateTime(11, 0);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        type(a, R.id.editText_weight, "72");
        type(a, R.id.editText_bmi, "24");
        save(a);

        assertTrue(a.isFinishing());
        // The removal of the 10:00 row is polled for up to 5_000 rather than checked once; each
        // window runs from a stored time to one millisecond later to select the row at exactly
        // that time.
        assertTrue(StandInWatchLink.waitFor(() -> count(HandwritingType.WEIGHT, ten, ten + 1) == 0, 5_000));
        assertEquals(1, count(HandwritingType.WEIGHT, eleven, eleven + 1));
        assertTrue(stored(HandwritingType.WEIGHT, eleven, eleven + 1)[0].getData().contains("72"));
    }

    @Test
    public void bloodPressureNeedsSystolicAndDiastolicInRange() {
        int before = count(HandwritingType.BLOOD_PRESSURE);
        Activity a = Robolectric.buildActivity(HandwritingBloodPressureEditorActivity.class).setup().get();
        type(a, R.id.editText_systolic, "120");
        // Systolic 120 is valid but diastolic 20 is out of range, so nothing is stored.
        type(a, R.id.editText_Diastolic, "20");
        save(a);
        assertFalse(a.isFinishing());
        assertEquals(before, count(HandwritingType.BLOOD_PRESSURE));

        type(a, R.id.editText_Diastolic, "80");
        save(a);
        assertTrue(a.isFinishing());
        HandwritingData[] rows = stored(HandwritingType.BLOOD_PRESSURE);
        assertEquals(before + 1, rows.length);
        assertTrue(holds(rows, "120"));
    }

    @Test
    public void bloodPressureClearedSystolicKeepsSaveDisabled() {
        int before = count(HandwritingType.BLOOD_PRESSURE);
        Activity a = Robolectric.buildActivity(HandwritingBloodPressureEditorActivity.class).setup().get();
        type(a, R.id.editText_systolic, "120");
        type(a, R.id.editText_Diastolic, "80");
        // Clearing a field after both were valid must turn save off again, not only gate its first
        // enabling.
        type(a, R.id.editText_systolic, "");
        save(a);
        assertFalse(a.isFinishing());
        assertEquals(before, count(HandwritingType.BLOOD_PRESSURE));
    }

    @Test
    public void bloodGlucoseNeedsAValueInRangeAndAPeriod() {
        int before = count(HandwritingType.BLOOD_GLUCOSE);
        Activity a = Robolectric.buildActivity(HandwritingBloodGlucoseEditorActivity.class).setup().get();
        type(a, R.id.editText_bloodGlucose, "110");
        // A glucose value alone is not enough: without a period, the save does nothing.
        save(a);
        assertFalse(a.isFinishing());

        a.findViewById(R.id.LinearLayout_Item4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.checkbox_listView);
        // Row 2 of the period dialog is picked, with position and id both 2, and the positive
        // button confirms it.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // With a period set, 901 is the only field left out of range.
        type(a, R.id.editText_bloodGlucose, "901");
        save(a);
        assertFalse(a.isFinishing());
        assertEquals(before, count(HandwritingType.BLOOD_GLUCOSE));

        type(a, R.id.editText_bloodGlucose, "110");
        save(a);
        assertTrue(a.isFinishing());
        HandwritingData[] rows = stored(HandwritingType.BLOOD_GLUCOSE);
        assertEquals(before + 1, rows.length);
        assertTrue(holds(rows, "110"));
    }

    @Test
    public void bloodGlucoseEditKeepsTheRecordsPeriod() {
        long ten = pastTenOClock();
        storeAt(HandwritingType.BLOOD_GLUCOSE, ten, "{\"Glucose_value\":\"110\",\"Period\":\"3\"}");
        // The period extra "3" matches the seeded row, and the edit never opens the period dialog.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), HandwritingBloodGlucoseEditorActivity.class)
                .putExtra("bloodglucose", 110.0).putExtra("time", ten)
                .putExtra("period", "3").putExtra("note", "");
        Activity a = Robolectric.buildActivity(HandwritingBloodGlucoseEditorActivity.class, edit).setup().get();
        type(a, R.id.editText_bloodGlucose, "125");
        save(a);

        assertTrue(a.isFinishing());
        assertTrue(StandInWatchLink.waitFor(() -> holds(stored(HandwritingType.BLOOD_GLUCOSE, ten, ten + 1), "125"), 5_000));
        // The rewritten row must still hold Period 3, because the dialog's choice stays -1 when no
        // row is tapped.
        assertTrue(stored(HandwritingType.BLOOD_GLUCOSE, ten, ten + 1)[0].getData().contains("\"Period\":\"3\""));
    }
}
