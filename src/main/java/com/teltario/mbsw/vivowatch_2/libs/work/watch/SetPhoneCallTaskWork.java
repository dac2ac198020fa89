/*
 * Sends a phone-call mode and caller name to the watch, then waits for the reply with the
 * no-argument waitEvent. It extends TaskWork directly, so there is no inherited auth step; setAuth
 * only stores the manager. Both setAuth and setParams must be called before doInBackground, which
 * checks for cancellation first. Cancelling unregisters the reply event and also cancels
 * mCurrentWork when one is set.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetPhoneCallTaskWork extends TaskWork {
    private static final String TAG = Tag.Companion.getHEADER() + SetPhoneCallTaskWork.class.getSimpleName();

    private volatile TaskWork mCurrentWork = null;

    private volatile boolean mResult = false;
    private volatile BasicBluetoothLeManager mBleManager = null;

    private int mMode = 0;
    private  String mIncomingName = "";

    public void setAuth(BasicBluetoothLeManager bleMgr) {
        mBleManager = bleMgr;
    }

    public void setParams(int mode, String incomingName){
        mMode = mode;
        mIncomingName = incomingName;
    }
    public boolean getResult() {
        return mResult;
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
    public Object doInBackground() {
        Boolean result = false;

        if (isCancelled()) {
            Log.d(TAG, "[doInBg] Cancelled.");
            return result;
        }

        boolean reg = registerEvent(mBleManager.getWritePhoneCallEventKey());
        boolean send = mBleManager.setPhoneCall(mMode, mIncomingName);

        // Both registration and send must succeed before the task waits. Otherwise the
        // registration is dropped at once.
        if(1 == (reg && send ? 1 : 0))
        {
            result = waitEvent();
        }
        else
        {
            Log.w(TAG, "[doInBg] Fail (" + reg + ", " + send + ").");
            unregisterEvent();
        }

        return result;
    }

    @Override
    public void onEventTrigger(Bundle data) {
        try
        {
            if(isCancelled()){return;}
            // getResult reports this flag, while the value doInBackground returns only says
            // whether the reply arrived.
            mResult = data.getBoolean("Result");
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
