/*
 * Collects version strings for a range of type ids. It runs one GetDevicePartialVersionTaskWork
 * per id, in order and on the calling thread, and appends each result to a fresh list. It stops at
 * the first id that fails and returns false. setAuth and setTypeIdRange must be called before
 * doInBackground.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.ArrayList;
import java.util.List;

//取得所有版本號資訊
public class GetDeviceAllVersionTaskWork extends TaskWork {
    private final String TAG = Tag.Companion.getHEADER() + GetDeviceAllVersionTaskWork.class.getSimpleName();

    /**
     * The range is half-open, begin inclusive and end exclusive; e.g. 1 and 4 query ids 1, 2 and
     * 3. With the default 0 and 0, the loop runs zero times and doInBackground returns true with
     * an empty list.
     */
    private int mTypeIdBegin;
    private int mTypeIdEnd;
    private volatile List<String> mVersionList = null;
    private volatile BasicBluetoothLeManager mBleManager = null;

    public GetDeviceAllVersionTaskWork() {
        super();
        mTypeIdBegin = 0;
        mTypeIdEnd = 0;
    }

    public void setAuth(BasicBluetoothLeManager bleManager) {
        mBleManager = bleManager;
    }

    public void setTypeIdRange(int begin, int end) {
        mTypeIdBegin = begin;
        mTypeIdEnd = end;
    }

    public List<String> getVersionList() {
        return mVersionList;
    }

    @Override
    public Object doInBackground() {
        boolean result = false;
        if (isCancelled()) {
            Log.d(TAG, "[doInBg] Cancelled.");
            return result;
        }

        // A new list for each run; after an early failure it still holds the versions gathered so
        // far, so callers should check the return value before using it.
        mVersionList = new ArrayList<>();
        for (int i = mTypeIdBegin; i < mTypeIdEnd; ++i) {
            // Cancellation is checked only between ids; a child that is already running is not
            // cancelled from here.
            if (isCancelled()) {
                Log.d(TAG, "[doInBg] Cancelled.");
                return result;
            }

            GetDevicePartialVersionTaskWork partialVersionWork = new GetDevicePartialVersionTaskWork();
            partialVersionWork.setAuth(mBleManager);
            partialVersionWork.setTypeId(i);

            if (true != (Boolean) partialVersionWork.doInBackground()) {
                Log.w(TAG, String.format(
                        "[doInBg] (%d) getPartialVersionWork.doInBg() failed.", i));
                return result;
            }

            // Entries can be "--" when the child got a reply for another id, or "" when the
            // child's reply reported failure.
            String version = partialVersionWork.getDeviceVersion();
            if (null == version) {
                Log.w(TAG, String.format(
                        "[doInBg] (%d) getPartialVersionWork: null version.", i));
                return result;
            }

            mVersionList.add(version);
        }

        result = true;
        return result;
    }

    @Override
    public void onCancelled() {
        unregisterEvent();
    }
}
