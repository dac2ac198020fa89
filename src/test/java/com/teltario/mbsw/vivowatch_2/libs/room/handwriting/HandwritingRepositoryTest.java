/*
 * Writes a manual weight entry through HandwritingRepository and reads it back by device id, type
 * and time range. It then uses DbTable_HandwritingMedicationTime on the same context to write and
 * read a medication time in the same run. The repository is created and written first, so the
 * helper works on a file the repository has already opened.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.handwriting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.DbTable_HandwritingBase;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.DbTable_HandwritingMedicationTime;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HandwritingRepositoryTest {

    @Test
    public void keepsManualEntriesOnOneFileForRoomAndPlainHelper() {
        Context context = RuntimeEnvironment.getApplication();
        HandwritingRepository repository = new HandwritingRepository(context);
        // The timestamp 5000 lies inside the 0 to 10000 range queried below, so exactly one row
        // should come back.
        HandwritingData weight = new HandwritingData(5000L, "72.5", false, false, false);
        weight.setDeviceID("SN1");
        weight.setType(DbTable_HandwritingBase.TYPE_WEIGHT);
        repository.insertHandwritingData(weight);

        HandwritingData[] rows = repository.queryHandwritingDataByIdAndTypeAndTimeRange(
                "SN1", DbTable_HandwritingBase.TYPE_WEIGHT, 0L, 10000L);
        assertEquals(1, rows.length);
        assertEquals("72.5", rows[0].getData());

        // The plain helper opens the file Room has moved to its own version and reads Room's rows.
        DbTable_HandwritingMedicationTime medication = new DbTable_HandwritingMedicationTime(context);
        // WriteToDb must report true. ReadFromDb must then return exactly one long, parsed from
        // the second string passed here, so no other medication row may exist in the file during
        // this run.
        assertEquals(true, medication.WriteToDb(new Date(1000L), "1700000000000", "1", "2000000000000"));
        assertArrayEquals(new long[]{1700000000000L}, medication.ReadFromDb(0L, 0L));
    }
}
