package com.teltario.mbsw.vivowatch_2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.kotlin.ConnectedWatch;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.model.BleStatus;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/**
 * The face page shows the watch's face in use; another face, centred and applied, is set on the
 * watch; adding a face opens the camera, the collected faces or the server's faces.
 */
@RunWith(RobolectricTestRunner.class)
public class SetFaceActivityTest {
    private static boolean idleUntil(java.util.function.BooleanSupplier condition) {
        return StandInWatchLink.waitForRealTime(() -> {
            ShadowLooper.idleMainLooper();
            return condition.getAsBoolean();
        }, 20_000);
    }

    @Test
    public void centredFaceIsSetOnTheWatch() throws Exception {
        // The database object of an earlier test in this process points at that test's files.
        java.lang.reflect.Field database = com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRoomDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        // Earlier work in this process may have left a sync flagged or commands queued.
        BleStatus.getInstance().setBleSyncing(false);
        CommandQueue.getInstance().removeAll();
        StandInWatch watch = ConnectedWatch.newWatch(0);
        // The watch reports all its face slots: eight default faces, 8 and 9 spare, 10 the
        // customised face (empty), 11 an added one.
        watch.faces.clear();
        for (long slot = 0; slot < 12; slot++) watch.faces.add(slot == 10 ? -1L : slot + 1);
        watch.currentFace = 2;
        StandInWatchLink link = ConnectedWatch.connectAndConfigure(watch);

        SetFaceActivity activity = Robolectric.buildActivity(SetFaceActivity.class).setup().get();
        RecyclerView faces = activity.findViewById(R.id.rv_face_list);
        WatchFaceAdapter adapter = (WatchFaceAdapter) faces.getAdapter();
        TextView status = activity.findViewById(R.id.tv_status);
        String current = activity.getString(R.string.face_note_current);
        assertTrue(idleUntil(() -> current.equals(status.getText().toString()) && adapter.getItemCount() >= 2
                && link.wrote(0x26) && CommandQueue.getInstance().getTaskSize() == 0));

        faces.scrollToPosition(5);
        assertTrue(idleUntil(() -> activity.findViewById(R.id.iv_confirm).isShown()));
        activity.findViewById(R.id.iv_confirm).performClick();
        int slot = adapter.getWatchFaceList().get(5).getSlotId();
        assertTrue(StandInWatchLink.waitForRealTime(() -> watch.currentFace == slot, 20_000));
    }

    @Test
    public void addSourcesOpenTheCameraTheCollectedAndTheServerFaces() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        UserConfigs.getInstance().setPairedWatchDeviceVersion(Arrays.asList("1.30", "1.0"));
        SetFaceActivity activity = Robolectric.buildActivity(SetFaceActivity.class).setup().get();
        Class<?>[] screens = {WatchFaceCameraActivity.class, null, CollectFaceListActivity.class, AsusFaceListActivity.class};
        for (int item = 0; item < screens.length; item++) {
            if (screens[item] == null) continue;
            activity.findViewById(R.id.tv_edit).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[item].getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[item], intent).setup().get();
            assertTrue(screens[item].getName(), screen.findViewById(android.R.id.content).isShown());
        }
    }
}
