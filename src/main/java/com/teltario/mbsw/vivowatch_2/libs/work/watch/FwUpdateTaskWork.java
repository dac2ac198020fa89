/*
 * Runs a firmware transfer to the watch through the BLE manager. After the base-class auth check,
 * it switches the device into speed-up mode with SetDeviceSpeedTaskWork. It then sends the image
 * in repeated FwUpdatePartialTaskWork runs until the manager reports the update finished.
 * setFilePath must be called first: it loads the file and stores the argument list that every
 * partial run receives. The Bundle returned by each partial run is fed into the next one, and the
 * byte count so far is published to the optional UI TaskWork. After a failure or cancellation, the
 * device is switched back out of speed-up mode.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

//韌體更新
public class FwUpdateTaskWork extends BasicCmdTaskWork {
    private final String TAG = Tag.Companion.getHEADER() + FwUpdateTaskWork.class.getSimpleName();

    /**
     * Optional; when non-null, it receives the start hint and one progress string per finished
     * chunk.
     */
    private final TaskWork mUiTaskWork;
    /**
     * Bundle handed to the next partial run; it is reset to null before the first chunk and then
     * replaced by each successful run's result.
     */
    private volatile Bundle mBundleArg = null;
    /**
     * Argument list for every partial run; it stays null until setFilePath succeeds, and
     * doInBackground returns false at once while it is null.
     */
    private volatile Object[] mOtherArgs = null;
    /**
     * Counts failed partial attempts over the whole transfer, not per chunk; e.g. a chunk that
     * fails twice and then succeeds adds 2.
     */
    private volatile int mTotalErrorCount = 0;

    public FwUpdateTaskWork(TaskWork uiTaskWork) {
        super();
        mUiTaskWork = uiTaskWork;
    }

    private void setParams(Bundle bundle, Object... args) {
        mBundleArg = bundle;
        mOtherArgs = args;
    }

    /**
     * Reads the whole file into memory; on a null path or unreadable file it only logs and leaves
     * the previous arguments in place. The order typeId, 0x65, size, data is the argument list
     * each partial run receives.
     */
    public void setFilePath(int typeId, String filePath) {
        if (null == filePath) {
            Log.w(TAG, "[setFilePath] Null path.");
            return;
        }

        byte[] data = CommonFunction.getFileBytes(filePath);
        if (null == data) {
            Log.w(TAG, "[setFilePath] Null data.");
            return;
        }
        int totalSize = data.length;
        setParams(mBundleArg, typeId, 0x65, totalSize, data);
    }

    public int getTotalErrorCount() {
        return mTotalErrorCount;
    }

    @Override
    public Object doInBackground() {
        boolean result = false;
        if (null == mOtherArgs) {
            Log.w(TAG, "[doInBg] Wrong args.");
            return result;
        }

        // Base-class check, logged as an auth failure.
        if (true != (Boolean) super.doInBackground()) {
            Log.w(TAG, "[doInBg] SetAuth failed.");
            return result;
        }

        boolean bSpeedUpResult = false;
        boolean bLoopResult = false;
        // Up to three speed-up attempts; cancellation is checked before each one, and a cancel
        // returns false before any data is sent.
        for (int i = 0; (false == bSpeedUpResult) && (i < 3); ++i) {
            SetDeviceSpeedTaskWork speedUpWork = new SetDeviceSpeedTaskWork();
            speedUpWork.setAuth(getBleManager());
            speedUpWork.setSpeedMode(true);

            if (isCancelled()) {
                Log.d(TAG, "[doInBg] Cancelled.");
                return result;
            }

            if (true != ((Boolean) speedUpWork.doInBackground()).booleanValue()) {
                Log.w(TAG, "[doInBg] speedUpWork.doInBg failed.");

                // A run that itself fails waits 5000 ms before the next attempt, while a run that
                // completes but reports a false result is retried without waiting.
                try {
                    Log.e(TAG, "[doInBg] Sleep and retry SpeedUp.");
                    Thread.sleep(5000L);
                } catch (Exception e) {
                    Log.e(TAG, "[doInBg] sleep() ex: " + e.toString());
                }
            } else {
                if (true != speedUpWork.getResult()) {
                    Log.w(TAG, "[doInBg] speedUpWork failed.");
                } else {
                    bSpeedUpResult = true;
                }
            }
        }
        // After three failed attempts the transfer never starts, and no speed-down is sent.
        if (false == bSpeedUpResult) {
            Log.w(TAG, "[doInBg] bSpeedUpResult failed.");
            return result;
        }

        if (null != mUiTaskWork) {
            String hint = MainApplication.Companion.applicationContext()
                            .getString(R.string.hint_note_star_update);
            mUiTaskWork.publishProgress(hint);
        }

        // Starts from a null bundle so the first partial run gets nothing carried over from an
        // earlier call, and restarts the error count.
        mBundleArg = null;
        mTotalErrorCount = 0;
        FwUpdatePartialTaskWork partialWork;
        while (true) {
            if (isCancelled()) {
                Log.d(TAG, "[doInBg] Cancelled.");
                break;
            }

            partialWork = null;
            boolean partialResult = false;
            // Each chunk gets up to three attempts with a fresh partial work each time; the first
            // success stops the retries.
            for (int i = 0; i < 3; ++i) {
                partialWork = new FwUpdatePartialTaskWork(getBleManager());
                partialWork.setParams(mBundleArg, mOtherArgs);
                partialResult = (Boolean) partialWork.doInBackground();
                if (false != partialResult) {
                    break;
                }
                ++mTotalErrorCount;
            }

            // Checked before the attempt result, so a finished report from the manager ends the
            // loop as a success even if the last attempt returned false.
            if (true == getBleManager().fwUpdateIsFinished()) {
                bLoopResult = true;
                break;
            }

            // All three attempts for this chunk failed, so the loop gives up and bLoopResult stays
            // false, which triggers the speed-down below.
            if (true != partialResult) {
                Log.w(TAG, String.format(
                        "[doInBg] fwUpdate.doInBg() failed (%d).",
                        mTotalErrorCount));
                break;
            }

            // The successful run's result bundle becomes the input of the next chunk.
            mBundleArg = partialWork.getResult();
            int totalBytes = getBleManager().fwUpdateGetTotalBytes();
            int index = getBleManager().fwUpdateGetTransmittedBytes();

            if (null != mUiTaskWork) {
                // Built from the manager's counters, e.g. "4096 / 65536 bytes".
                String progress = index + " / " + totalBytes + " bytes";
                mUiTaskWork.publishProgress(progress);
            }
        } //while


        // Runs only on failure or cancellation; after a successful transfer no speed-down is sent.
        if (false == bLoopResult) {
            SetDeviceSpeedTaskWork speedDownWork = new SetDeviceSpeedTaskWork();
            speedDownWork.setAuth(getBleManager());
            speedDownWork.setSpeedMode(false);

            // Both checks only log; neither changes the value returned.
            if (true != (Boolean) speedDownWork.doInBackground()) {
                Log.w(TAG, "[doInBg] speedDownWork.doInBg failed.");
            }

            if (true != speedDownWork.getResult()) {
                Log.w(TAG, "[doInBg] speedDownWork failed.");
            }
        }

        String status = bLoopResult ? "successfully" : "failed";
        Log.d(TAG, String.format("[doInBg] Loop end %s (E=%d).",
                status, mTotalErrorCount));
        // Early exits above also return false.
        return bLoopResult;
    }
}
