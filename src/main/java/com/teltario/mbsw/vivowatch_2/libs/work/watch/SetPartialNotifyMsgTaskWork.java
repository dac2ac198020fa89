/*
 * Sends one part of a notification and returns the watch's reply as a Bundle. Unlike the command
 * tasks, it has no auth step and takes its manager in the constructor. SetNotifyMsgTaskWork
 * creates one of these per part, sets the carried Bundle and argument list with setParams, runs
 * doInBackground directly and reads getResult to feed the next part.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.os.Bundle;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class SetPartialNotifyMsgTaskWork extends TaskWork {
    private final String TAG = Tag.Companion.getHEADER() + SetPartialNotifyMsgTaskWork.class.getSimpleName();

    private volatile Bundle mResult = null;

    private volatile Bundle mBundleArg = null;
    private volatile Object[] mOtherArgs = null;


    private final BasicBluetoothLeManager mBleManager;

    public SetPartialNotifyMsgTaskWork(BasicBluetoothLeManager bleMgr) {
        super();
        mBleManager = bleMgr;
    }

    public void setParams(Bundle bundle, Object ... args){
        mBundleArg = bundle;
        mOtherArgs = args;
    }

    public Bundle getResult(){
        return mResult;
    }

    @Override
    public Object doInBackground() {

        Boolean result = false;

        boolean reg = registerEvent(mBleManager.getSendNotificationProcessEventKey());
        boolean send = mBleManager.sendNotificationProcess(mBundleArg, mOtherArgs);

        if(1 == (reg && send ? 1 : 0))
        {
            // Waits with a limit of 1500. getResult stays null if no reply arrives or the task was
            // cancelled before one did.
            result = waitEvent(1500);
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
            // The whole reply Bundle is kept rather than just a flag, because it becomes the next
            // part's input.
            mResult = data;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
