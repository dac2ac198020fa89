/*
 * Reads the firmware version string from the watch through the BLE manager. After two 200 ms
 * pauses around a cancellation check, it registers for the firmware-version event, sends the read
 * and waits, and onEventTrigger stores the Data01 string. The return value reflects only the
 * registration, send and wait, so getFwVersion can still be "" after a true result when the reply
 * reported failure. setAuth must be called first.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

//取得韌體版本號
public class GetFwVersionTaskWork extends TaskWork {
    private static final String TAG = Tag.Companion.getHEADER() + GetFwVersionTaskWork.class.getSimpleName();

    private volatile TaskWork mCurrentWork = null;
    /**
     * "" until a successful reply with a non-null string; later replies overwrite it only with
     * non-null strings.
     */
    private volatile String mFwVersion = "";
    private volatile BasicBluetoothLeManager mBleManager = null;

    public GetFwVersionTaskWork()  {
        super();
    }

    public void setAuth(BasicBluetoothLeManager bleManager) {
        mBleManager = bleManager;
    }

    public String getFwVersion() {
        return mFwVersion;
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
        sleep(200L);

        boolean result = false;
        // A cancel during the first pause stops the work before any request is sent.
        if (true == isCancelled()) {
            Log.d(TAG, "[doInBg] Cancelled.");
            return result;
        }

        sleep(200L);

        // Registered before the read is sent so the reply event has a listener.
        boolean registerOk = registerEvent(mBleManager.getReadFwVersionEventKey());
        boolean getFwVersionOk = mBleManager.getFwVersion();
        result = (registerOk && getFwVersionOk);
        if (true != result) {
            Log.w(TAG, "[doInBg] Fail (" + registerOk + ", " + getFwVersionOk + ").");
            unregisterEvent();
            return result;
        }

        result = waitEvent();
        return result;
    }

    @Override
    public void onCancelled() {
        // Forwards cancellation to mCurrentWork when it is set, then unregisters the
        // firmware-version event.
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
            if (true == ok) {
                String version = bundle.getString("Data01");
                // A null string in a successful reply keeps the previous value.
                if (null != version) {
                    mFwVersion = version;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
