/*
 * Drives the medication list and edit screens under Robolectric. The first test connects a watch
 * and waits for BleStatus to stop syncing, clicks add on the list, and replays the captured intent
 * into the editor. It then fills one drug row and one 08:30 schedule, saves, waits for pill
 * reminders to reach the watch, and hands the result back to the list. The second test saves an
 * editor whose only drug row is blank. The third builds a JsonMedication straight from createJson
 * and reads it back.
 */
package com.teltario.mbsw.vivowatch_2.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.dbDataInfo.handwriting.JsonMedication;
import com.teltario.mbsw.vivowatch_2.matrix.medication.MedicationEditActivity;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A medication added from the list is stored, listed and sent to the watch as pill reminders. */
@RunWith(RobolectricTestRunner.class)
public class MedicationActivityTest {
    @Test
    public void anAddedMedicationIsListedAndItsReminderSent() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        // The wait is bounded at 10_000 ms of real time; if BleStatus still reports syncing then,
        // the assertion fails before any screen is built.
        assertTrue(StandInWatchLink.waitForRealTime(() -> !BleStatus.getInstance().isBleSyncing(), 10_000));
        MedicationActivity list = Robolectric.buildActivity(MedicationActivity.class).setup().get();
        list.findViewById(R.id.add_button).performClick();
        // Robolectric does not follow the add click itself. The started-for-result intent is
        // captured here and used twice: to build the editor, and later as the request intent
        // passed to receiveResult.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;

        MedicationEditActivity edit = Robolectric.buildActivity(MedicationEditActivity.class, add).setup().get();
        // Each section header holds its own add_button, so the lookup goes through title_drugs
        // first; a plain findViewById on the activity could return the schedule header's button.
        edit.findViewById(R.id.title_drugs).findViewById(R.id.add_button).performClick();
        // The click appended one row to drug_container, so child 0 is that new row and its
        // edit_text takes the drug name.
        LinearLayout drugs = edit.findViewById(R.id.drug_container);
        ((EditText) drugs.getChildAt(0).findViewById(R.id.edit_text)).setText("Aspirin");
        edit.findViewById(R.id.title_schedule).findViewById(R.id.add_button).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's confirm callback add the 08:30 schedule before
        // save is clicked.
        ShadowLooper.idleMainLooper();
        // Clearing pillReminders after setup means the later non-null check can only pass from a
        // send caused by the save.
        watch.pillReminders = null;
        edit.findViewById(R.id.save_button).performClick();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue("reminder sent", StandInWatchLink.waitForRealTime(() -> watch.pillReminders != null, 10_000));
        // The list only updates when its result callback runs, which Robolectric does not trigger
        // on its own; after it, the container holds exactly one row.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(1, ((LinearLayout) list.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void aBlankDrugRowIsNotSavedAsAMedication() {
        MedicationEditActivity edit = Robolectric.buildActivity(MedicationEditActivity.class).setup().get();
        edit.findViewById(R.id.title_schedule).findViewById(R.id.add_button).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Here the drug row is added after the schedule and left empty, so save meets one blank
        // row.
        edit.findViewById(R.id.title_drugs).findViewById(R.id.add_button).performClick();
        edit.findViewById(R.id.save_button).performClick();

        // The editor stays open, and the blank row has been taken out of drug_container, leaving
        // zero children.
        assertFalse(edit.isFinishing());
        assertEquals(0, ((LinearLayout) edit.findViewById(R.id.drug_container)).getChildCount());
    }

    @Test
    public void aMedicationSavedWithoutSchedulesReadsBackWithNone() {
        ArrayList<String> drugs = new ArrayList<>(Arrays.asList("Aspirin"));
        // createJson gets one drug, an empty schedule list and empty strings for the rest. The
        // constructor reads that text back, and the drugs must match while the schedules come out
        // empty.
        JsonMedication medication = new JsonMedication(JsonMedication.createJson(drugs, "", new ArrayList<>(), "", "", ""));

        assertEquals(drugs, medication.getDrugs());
        assertTrue(medication.getSchedules().isEmpty());
    }
}
