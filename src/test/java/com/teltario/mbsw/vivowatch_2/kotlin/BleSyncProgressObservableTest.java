/*
 * Checks the overall progress as the sync type and then its ratio are set phase by phase on the
 * shared singleton, which syncEnd resets.
 */
package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sync's phases fill the progress number in order, each by its weight. */
public class BleSyncProgressObservableTest {

    @Test
    public void phasesAddUpToAHundred() {
        BleSyncProgressObservable progress = BleSyncProgressObservable.INSTANCE;
        progress.setBleSyncType(Type.CONFIG.getLabel());
        progress.setBleSyncRatio(0.5f);
        assertEquals(10, progress.getBleSyncProgress());
        progress.setBleSyncType(Type.EXERCISE.getLabel());
        progress.setBleSyncRatio(1f);
        assertEquals(70, progress.getBleSyncProgress());
        progress.setBleSyncType(Type.FW_VER.getLabel());
        // A ratio above 1 still yields 100, so the total does not pass a hundred.
        progress.setBleSyncRatio(2f);
        assertEquals(100, progress.getBleSyncProgress());
        progress.syncEnd();
        assertEquals(0, progress.getBleSyncProgress());
    }
}
