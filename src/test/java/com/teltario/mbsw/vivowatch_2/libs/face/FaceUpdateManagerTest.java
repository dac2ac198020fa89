package com.teltario.mbsw.vivowatch_2.libs.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.view.AsusFaceImg;
import com.teltario.stubs.cloud.CloudServerStandIn;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** The watch-face list and files fetched from the download server into the face database. */
@RunWith(RobolectricTestRunner.class)
public class FaceUpdateManagerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private CloudServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // The server is built over the temporary folder's root, so the files that serve writes
        // there are what it answers with.
        server = new CloudServerStandIn(folder.getRoot());
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(String path, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Parent directories are created first, because paths such as face/file/ do not exist in a
        // fresh folder.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    @Test
    public void theServersFacesAreDownloadedWithTheirPictures() throws Exception {
        String id = "4200000000000100";
        byte[] vfw = {1, 2, 3, 4};
        byte[] png = {9, 8, 7};
        // The face list is a JSON array of face ids, here holding a single id.
        serve("face/face_list.json", ("[\"" + id + "\"]").getBytes(StandardCharsets.UTF_8));
        serve("face/file/" + id + ".vfw", vfw);
        serve("face/img/" + id + ".png", png);
        UserConfigs configs = UserConfigs.getInstance();
        configs.setPairedWatchModelId("HC-A05");
        configs.setPairedWatchDeviceVersion(Arrays.asList("1.30", "2.0", "", "", "", ""));
        MutableLiveData<ArrayList<AsusFaceImg>> shown = new MutableLiveData<>();
        MutableLiveData<Boolean> complete = new MutableLiveData<>();

        FaceUpdateManager manager = FaceUpdateManager.Companion.getInstance();
        manager.syncServerFace(shown, complete);

        // The manager reports completion by setting the LiveData to true, and only after that are
        // the shown faces read.
        assertTrue(StandInWatchLink.waitForRealTime(() -> Boolean.TRUE.equals(complete.getValue()), 20_000));
        assertEquals(1, shown.getValue().size());
        assertEquals(id, shown.getValue().get(0).getId());
        // The thumbnail is the served PNG bytes as they are, byte for byte.
        assertArrayEquals(png, shown.getValue().get(0).getThumbnail());
    }

    @Test
    public void queuedFacesWithNoStoredFileAreSkipped() throws Exception {
        UserConfigs.getInstance().setPairedWatchModelId("HC-A05");
        UserConfigs.getInstance().setPairedWatchDeviceVersion(Arrays.asList("1.30", "2.0", "", "", "", ""));
        FaceUpdateManager manager = FaceUpdateManager.Companion.getInstance();
        // No face files were served or stored for these two queued ids, which is the case the test
        // covers.
        manager.getUpdateQueue().add(new UpdateFace("4100000000000000", "4100000000000100"));
        manager.getUpdateQueue().add(new UpdateFace("4100000000010000", "4100000000010100"));

        manager.updateNextFaceByQueue();
        // The queue is empty, and the job that took its last face has ended.
        java.lang.reflect.Field job = FaceUpdateManager.class.getDeclaredField("updateJob");
        job.setAccessible(true);
        assertTrue(StandInWatchLink.waitForRealTime(() -> {
            try {
                // Both conditions are needed: an empty queue alone could be seen while the job is
                // still handling the last face it took.
                return manager.getUpdateQueue().isEmpty() && ((kotlinx.coroutines.Job) job.get(manager)).isCompleted();
            } catch (IllegalAccessException e) {
                // The lambda cannot throw a checked exception, so access failures are rethrown as
                // an assertion error.
                throw new AssertionError(e);
            }
        }, 5_000));
    }
}
