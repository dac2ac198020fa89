/*
 * Checks SurfaceRepo against a real SurfaceDatabase by storing three faces, freeing slot 10 for
 * the paired watch "SNS", then reading the face list back. The work runs on its own thread. Its
 * result or throwable is carried back through AtomicReferences once the thread is joined. The
 * expected list holds only the "SNS" face from slot 10, now in SLOT_NONE with its two data bytes
 * intact. The other watch's face and the draft are expected to be absent.
 */
package com.teltario.mbsw.vivowatch_2.repository;

import static org.junit.Assert.assertEquals;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceDao;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceDatabase;
import com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurfaceRepoTest {

    @Test
    public void keepsFacesAndFreesASlot() throws Exception {
        // The serial the repository's work is scoped to; the "OLD" row uses a different serial.
        UserConfigs.getInstance().setPairedWatchSerialNumber("SNS");
        AtomicReference<List<SurfaceEntity>> released = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        // Room refuses the main thread; the app's view models call the store from worker threads.
        Thread worker = new Thread(() -> {
            try {
                SurfaceDao dao = SurfaceDatabase.Companion.getInstance().surfaceDao();
                // An earlier watch's face in the same slot, stored first, is not the one freed.
                dao.insertSurface(new SurfaceEntity("OLD", 0, CUSTOMIZE.SLOT_10.getValue(), "t0",
                        new byte[]{6}, new byte[]{7}, "released", "photo"));
                dao.insertSurface(new SurfaceEntity("SNS", 1, CUSTOMIZE.SLOT_10.getValue(), "t1",
                        new byte[]{1, 2}, new byte[]{3}, "released", "photo"));
                // A draft that is already outside any slot, which the list is expected to leave
                // out.
                dao.insertSurface(new SurfaceEntity("SNS", 2, CUSTOMIZE.SLOT_NONE.getValue(), "t2",
                        new byte[]{4}, new byte[]{5}, "draft", "photo"));
                SurfaceRepo.Companion.getInstance().decaySlot(CUSTOMIZE.SLOT_10);
                released.set(SurfaceRepo.Companion.getInstance().getSurfaceList());
            } catch (Throwable t) {
                error.set(t);
            }
        });
        worker.start();
        // join makes the worker's writes to both references visible here before they are read.
        worker.join();
        if (error.get() != null) {
            // Rethrown so that a failure inside the worker fails the test instead of ending
            // silently with the thread.
            throw new AssertionError(error.get());
        }
        List<SurfaceEntity> faces = released.get();
        assertEquals(1, faces.size());
        assertEquals("t1", faces.get(0).getTemplateId());
        assertEquals(CUSTOMIZE.SLOT_NONE.getValue(), faces.get(0).getSlotId());
        assertEquals(2, faces.get(0).getSurfaceData().length);
    }
}
