/*
 * Asks the watch for the version of one type id. It registers for the version event, sends the
 * request for mTypeId and waits with 1000L passed to waitEvent. onEventTrigger keeps the reply
 * only if it names the same type id. It has no cancellation check or pause of its own;
 * GetDeviceAllVersionTaskWork runs it once per id.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

//取得部分版本號資訊
public class GetDevicePartialVersionTaskWork extends TaskWork {
    private final String TAG = Tag.Companion.getHEADER() + GetDevicePartialVersionTaskWork.class.getSimpleName();

    /**
     * Set through setTypeId before doInBackground; the default is 0.
     */
    private int mTypeId;
    /**
     * Stays "" until a successful reply, and becomes "--" when the reply's type id differs or its
     * string is null, so it is never null.
     */
    private volatile String mDeviceVersion = "";
    private volatile BasicBluetoothLeManager mBleManager = null;

    public GetDevicePartialVersionTaskWork() {
        super();
        mTypeId = 0;
    }

    public void setAuth(BasicBluetoothLeManager bleManager) {
        mBleManager = bleManager;
    }

    public void setTypeId(int typeId) {
        mTypeId = typeId;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    @Override
    public Object doInBackground() {
        // setAuth must come first, because mBleManager is used without a null check.
        boolean registerOk = registerEvent(mBleManager.getGetDeviceVersionEventKey());
        boolean getVersionOk = mBleManager.getDeviceVersion(mTypeId);
        boolean result = (registerOk && getVersionOk);
        if (true != result) {
            Log.w(TAG, "[doInBg] Fail (" + registerOk + ", " + getVersionOk + ").");
            unregisterEvent();
            return result;
        }

        result = waitEvent(1000L);
        return result;
    }

    @Override
    public void onCancelled() {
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
                int typeId = bundle.getInt("Data01");
                String version = bundle.getString("Data02");
                // E.g. after setTypeId(2), a reply with Data01 equal to 3 stores "--" instead of
                // the other id's version.
                if (typeId != mTypeId || null == version) {
                    Log.w(TAG, "[onEventTrigger] Wrong typeId or version.");
                    version = "--";
                }
                mDeviceVersion = version;
            } //if
        } catch (Exception ex) {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
