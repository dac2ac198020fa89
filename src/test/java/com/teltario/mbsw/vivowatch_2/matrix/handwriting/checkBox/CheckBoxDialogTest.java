/*
 * Checks that CheckBoxDialog reports a choice only after a row is tapped, using a bare Activity as
 * the dialog's host.
 */
package com.teltario.mbsw.vivowatch_2.matrix.handwriting.checkBox;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.teltario.mbsw.vivowatch_2.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckBoxDialogTest {

    /** The glucose editor keeps its period unless a row is picked: -1 until then. */
    @Test
    public void periodChoiceReportsTheTappedRowOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CheckBoxDialog choice = new CheckBoxDialog(activity, Arrays.asList("Before breakfast", "After lunch", "Bedtime"));
        // The dialog is shown before its list is looked up, since an AlertDialog installs its
        // content view when it is first shown.
        AlertDialog dialog = choice.create();
        dialog.show();
        assertEquals(-1, choice.getSelectedItemID());

        ListView list = dialog.findViewById(R.id.checkbox_listView);
        // The row comes straight from the adapter, and performItemClick passes position 1 and id
        // 1, so a reported 1 shows the tapped position is kept.
        CheckedTextView row = (CheckedTextView) list.getAdapter().getView(1, null, list);
        assertEquals("After lunch", row.getText().toString());
        list.performItemClick(row, 1, 1);
        assertEquals(1, choice.getSelectedItemID());
    }
}
