/*
 * Reads the watch battery level through the BLE manager. It registers for the battery event, sends
 * the read request and waits, and onEventTrigger stores the reported Data01 value. setAuth must be
 * called first, because mBleManager is used without a null check. The returned success reflects
 * only the registration, send and wait, so a reply with a false Result flag still leaves
 * getBatteryValue at -1.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

//取得電池容量
public class GetBatteryTaskWork extends TaskWork {
    private static final String TAG = Tag.Companion.getHEADER() + GetBatteryTaskWork.class.getSimpleName();

    private volatile TaskWork mCurrentWork = null;
    /**
     * -1 means no successful reply has been stored yet.
     */
    private volatile int mBatteryValue = -1;
    private volatile BasicBluetoothLeManager mBleManager = null;

    public GetBatteryTaskWork() {
        super();
    }

    public void setAuth(BasicBluetoothLeManager bleManager) {
        mBleManager = bleManager;
    }

    public int getBatteryValue() {
        return mBatteryValue;
    }

    /**
     * Interruptions are swallowed, so the pause can end early without notice.
     */
    private void sleep(long duration) {
        try {
            Thread.sleep(duration);
        } catch (Exception ex) {
            //Do nothing
        }
    }

    @Override
    public Object doInBackground() {
        boolean result = false;

        // Two 200 ms pauses surround the cancellation check, so a cancel during the first pause
        // stops before any request is sent.
        sleep(200L);
        if (isCancelled()) {
            Log.d(TAG, "[doInBg] Cancelled.");
            return result;
        }

        sleep(200L);
        // Registered before the read is sent so the reply event has a listener.
        boolean registerOk = registerEvent(mBleManager.getReadBatteryEventKey());
        boolean getBatteryOk = mBleManager.getBattery();
        result = (true == registerOk && true == getBatteryOk);
        if (true != result) {
            Log.w(TAG, "[doInBg] Fail (" + registerOk + ", " + getBatteryOk + ").");
            unregisterEvent();
            return result;
        }

        result = waitEvent();
        return result;
    }

    @Override
    public void onCancelled() {
        if (null != mCurrentWork) {
            mCurrentWork.setCancelled();
            mCurrentWork.onCancelled();
        }

        unregisterEvent();
    }

    @Override
    public void onEventTrigger(Bundle bundle) {
        try {
            if (isCancelled()) {
                return;
            }

            boolean ok = bundle.getBoolean("Result");
            // Data01 is read only on success; a failed reply keeps the previous value.
            if (true == ok) {
                mBatteryValue = bundle.getInt("Data01");
            }
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
