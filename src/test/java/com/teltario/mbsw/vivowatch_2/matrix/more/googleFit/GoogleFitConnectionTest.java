/*
 * Builds one hour block of watch records with step counts in its first and last minutes and stores
 * it as a RawHistoric. It passes the block to GoogleFitConnection.syncRawDataToGoogleFit. It then
 * polls the Fitness history client until two step data points appear and checks their values and
 * bounds. Last, it waits until the record no longer matches a query for rows not yet synced to
 * Google Fit.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.googleFit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** A synced hour of the watch's records written to Google Fit (stand-in) and marked as written. */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitConnectionTest {
    @Test
    public void anHoursStepsAreWrittenAndTheRecordMarked() {
        // A plain Activity is enough to supply the context and host that GoogleFitConnection and
        // the repository take.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // The hour byte in the block is the UTC hour of the local start time.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(start.getTimeInMillis());
        // An HC-A05 hour block: 12 steps in its first minute, none in the next, 7 in its last.
        byte[] block = new byte[1024];
        // The block is 1024 bytes, starting with an 8-byte ASCII header.
        System.arraycopy("HOURBLK0".getBytes(StandardCharsets.US_ASCII), 0, block, 0, 8);
        block[8] = (byte) utc.get(Calendar.HOUR_OF_DAY);
        // Per-minute counts begin at 0x10, one byte per minute, so minute 59 sits at 0x10 + 59 =
        // 0x4B.
        block[0x10] = 12;
        block[0x10 + 59] = 7;
        RawHistoric raw = new RawHistoric("HC-A05", "watch", "FIT1", start.getTimeInMillis(), "+00:00",
                Base64.encodeToString(block, Base64.NO_WRAP), "", "0x94", "1.0", "2.0", false, false);
        DailyDataRepository repository = new DailyDataRepository(activity);
        repository.insertRawHistoricEntity(raw);

        // Only the record passed in is synced, and the same object was stored just above so its
        // flag can be updated.
        new GoogleFitConnection(activity, activity).syncRawDataToGoogleFit(new RawHistoric[]{raw});

        Fitness.HistoryClient fit = Fitness.getHistoryClient(activity, GoogleSignInAccount.createDefault());
        List<DataPoint> steps = new ArrayList<>();
        assertTrue(StandInWatchLink.waitForRealTime(() -> {
            steps.clear();
            for (DataSet set : fit.readData()) {
                if (DataType.TYPE_STEP_COUNT_DELTA.equals(set.getDataSource().getDataType())) steps.addAll(set.getDataPoints());
            }
            // Exactly two points are expected: the zero minutes in between produce none.
            return steps.size() == 2;
        }, 10_000));
        assertEquals(12, steps.get(0).getValue(Field.FIELD_STEPS).asInt());
        // The first point starts at the hour's local start.
        assertEquals(start.getTimeInMillis(), steps.get(0).getStartTime(TimeUnit.MILLISECONDS));
        // The last run reaches the hour's end.
        assertEquals(7, steps.get(1).getValue(Field.FIELD_STEPS).asInt());
        // The last point ends at start + 3,600,000 ms, the hour's end.
        assertEquals(start.getTimeInMillis() + 3_600_000, steps.get(1).getEndTime(TimeUnit.MILLISECONDS));
        // The ±1 ms window around the start finds this record only while its Google Fit flag is
        // still false, so an empty or null result means it was marked.
        assertTrue(StandInWatchLink.waitForRealTime(() -> {
            RawHistoric[] left = repository.queryRawHistoricEntityByTimeAndGoogleFitSyncFlag(
                    "FIT1", start.getTimeInMillis() - 1, start.getTimeInMillis() + 1, false);
            return left == null || left.length == 0;
        }, 5_000));
    }
}
