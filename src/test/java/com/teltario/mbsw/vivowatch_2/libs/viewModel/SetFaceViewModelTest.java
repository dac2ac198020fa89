/*
 * Seeds a paired watch's face id list and extended-face rows, then asks SetFaceViewModel for its
 * face list and checks which slot numbers come back for two firmware versions. The slots helper
 * writes the firmware into UserConfigs, empties the LiveData, starts the query and polls until a
 * list appears, so each call sees its own result. It also requires slots below 8 to be typed
 * DEFAULT and all later ones EXTEND. Device info has to be saved and the extended faces inserted
 * before slots is called, because the query reads both.
 */
package com.teltario.mbsw.vivowatch_2.libs.viewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dataAdapter.rawDataToDb.RawDataToDbController_watch02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceDatabase;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceEntity;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The face list follows the watch's slots: eight default faces, then added faces from slot 8 on
 * firmware 1.84 and later (slot 11 before), slot 10 being the customised face.
 */
@RunWith(RobolectricTestRunner.class)
public class SetFaceViewModelTest {
    private static List<Integer> slots(String firmware) {
        UserConfigs.getInstance().setPairedWatchDeviceVersion(Arrays.asList(firmware, "1.0"));
        SetFaceViewModel viewModel = new SetFaceViewModel(RuntimeEnvironment.getApplication());
        // Setting null first lets the wait below tell this query's list apart from one left by an
        // earlier call.
        viewModel.getDbFaceList().setValue(null);
        viewModel.queryDBFaceList();
        // The list arrives off the main thread, so this polls for up to ten seconds of wall time
        // and fails the test if nothing is posted.
        assertTrue(StandInWatchLink.waitForRealTime(() -> viewModel.getDbFaceList().getValue() != null, 10_000));
        List<Integer> slots = new ArrayList<>();
        for (WatchSurface face : viewModel.getDbFaceList().getValue()) {
            slots.add(face.getSlotId());
            assertEquals(face.getSlotId() < 8 ? FaceType.DEFAULT : FaceType.EXTEND, face.getType());
        }
        return slots;
    }

    @Test
    public void addedFacesStartAtTheSlotTheFirmwareUses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN-FACES");
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SN-FACES");
        device.setModelId("HC-A05");
        // Twelve semicolon-separated ids, one per slot index 0 to 11: eight defaults, then the id
        // at index 8 and the one at index 11 that get extended-face rows below. The entries at 9
        // and 10 get no rows.
        device.setFaceIDs("1;2;3;4;5;6;7;8;A0000009;FFFFFFFF;FFFFFFFF;A000000B");
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(app, device);
        // Room rejects main-thread writes by default, so each insert runs on its own thread and
        // join waits for it before the list is queried.
        Thread insert = new Thread(() -> ExtendFaceDatabase.Companion.getInstance().extendFaceDao().insert(
                new ExtendFaceEntity("HC-A05", "A0000009", new byte[1], new byte[1])));
        insert.start();
        insert.join();
        Thread insert2 = new Thread(() -> ExtendFaceDatabase.Companion.getInstance().extendFaceDao().insert(
                new ExtendFaceEntity("HC-A05", "A000000B", new byte[1], new byte[1])));
        insert2.start();
        insert2.join();

        // The two expectations differ only in slot 8, the face at index 8 of the id list, which is
        // listed on one firmware and left out on the other.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 11), slots("1.84"));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 11), slots("1.30"));
    }

    @Test
    public void aWatchWithOnlyTheDefaultSlotsListsItsDefaultFaces() {
        Application app = RuntimeEnvironment.getApplication();
        UserConfigs.getInstance().setPairedWatchSerialNumber("SN-EIGHT");
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        DeviceInfo02 device = new DeviceInfo02();
        device.setDeviceId("SN-EIGHT");
        device.setModelId("HC-A05");
        // Only eight ids, so there is no index past 7 for an added face to occupy.
        device.setFaceIDs("1;2;3;4;5;6;7;8");
        RawDataToDbController_watch02.instance().saveDeviceDataToDb(app, device);

        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7), slots("1.84"));
    }
}
