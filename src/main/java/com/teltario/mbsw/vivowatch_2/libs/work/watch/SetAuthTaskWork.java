/*
 * Runs on a worker thread to write an authentication key to a watch over BLE. doInBackground first
 * makes sure the link is connected, services are discovered and notifications are enabled, and
 * runs a ReconnectWork inline when any of these is missing. It then checks that the global BLE
 * manager is still the one given to the constructor, registers for the write-auth event, calls
 * setAuth and blocks in waitEvent. onEventTrigger, annotated for the main thread, sets the
 * volatile mResult that isSuccessful reports, while the boolean returned by doInBackground only
 * says whether the steps ran through. onCancelled removes the event registration.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.BasicBluetoothLeManager;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.TaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.action.ReconnectWork;

public class SetAuthTaskWork extends TaskWork {
    //==============================================================
    // Members.
    //==============================================================
    private static final String TAG = "SetAuthTaskWork";
    /**
     * The manager captured at construction; step 2 aborts if GlobalData has since switched to
     * another manager instance.
     */
    private final BasicBluetoothLeManager mBleManager;
    private final String                  mAuthKey;
    /**
     * Written on the worker thread in doInBackground and on the main thread in onEventTrigger, so
     * volatile makes each write visible across threads.
     */
    private        volatile boolean       mResult   = false;


    public SetAuthTaskWork(@NonNull BasicBluetoothLeManager bleMgr, @NonNull String authKey)
    {
        mBleManager = bleMgr;
        mAuthKey = authKey;
    }

    /**
     * True after the auth event arrived while the task was not cancelled, or when the manager
     * reported that bonding is needed; false before doInBackground runs.
     */
    public boolean isSuccessful()
    {
        return mResult;
    }

    @Override
    @WorkerThread
    public Object doInBackground()
    {
        boolean ret = false;

        //==================================================
        // 1. Connect to device if need.
        //==================================================
        try
        {
            // Single-pass loop that ends by break or return and never repeats; a break here means
            // every connection prerequisite already holds.
            while (true)
            {
                // All three conditions must hold to skip reconnecting; for example, connected with
                // services discovered but notifications off still runs a ReconnectWork.
                if (BluetoothProfile.STATE_CONNECTED == mBleManager.getConnectionState())
                {
                    if (true == mBleManager.isBleServiceDiscovered())
                    {
                        if (true == mBleManager.isBleNotificationEnabled())
                            break;
                    }
                }

                LogHelper.d(TAG, "[doInBg] Not connected, try to re-connect.");
                ReconnectWork reconWork = new ReconnectWork();

                // Checked after the work object is built but before the blocking reconnect runs,
                // so a cancel request skips it.
                if (isCancelled())
                {
                    LogHelper.d(TAG, "[doInBg] Cancelled.");
                    return false;
                }

                // The reconnect runs synchronously on this same worker thread, and its result is
                // cast to boolean, so it must return a Boolean.
                ret = (boolean) reconWork.doInBackground();
                if (true != ret)
                {
                    LogHelper.w(TAG, "[doInBg] reconnect.doInBg() failed.");
                    return false;
                }

                // A successful doInBackground alone is not enough; the reconnect must also report
                // a live connection.
                ret = reconWork.isConnected();
                if (true != ret)
                {
                    LogHelper.w(TAG, "[doInBg] reconnect.isConnected() failed.");
                    return false;
                }
                break;
            }
        }
        catch (Exception ex)
        {
            // Execution continues into step 2, whose connection check then decides the outcome.
            ret = false;
            LogHelper.e(TAG, "[doInBg.connect] ex: " + ex.toString());
        }


        //==================================================
        // 2. Set auth.
        //==================================================
        try
        {
            // Same single-pass pattern; each failed check sets ret to false and breaks out.
            while (true)
            {
                // Check BleManager.
                BasicBluetoothLeManager bleMgr = GlobalData.getBleManager();
                // Compares references, not contents, so a new manager instance in GlobalData
                // aborts the write.
                if (true != (bleMgr == mBleManager))
                {
                    LogHelper.w(TAG, "[doInBg] BleMgr has been changed.");
                    ret = false;
                    break;
                }

                // Check connection state.
                if (BluetoothProfile.STATE_CONNECTED != mBleManager.getConnectionState())
                {
                    LogHelper.w(TAG, "[doInBg] Device is not connected.");
                    ret = false;
                    break;
                }

                if (isCancelled())
                {
                    LogHelper.d(TAG, "[doInBg] Cancelled.");
                    ret = false;
                    break;
                }

                //======================================
                // Check whether need to bond.
                //======================================
                if (true == mBleManager.needToBond())
                {
                    // When the manager reports that bonding is needed, no key is written and both
                    // ret and mResult report success.
                    mResult = true;
                    ret = true;
                    break;
                }
                else
                {
                    // Reset so that a later isSuccessful is true only if the completion event
                    // arrives.
                    mResult = false;
                }

                //======================================
                // Set auth.
                //======================================
                boolean isEventOk    = registerEvent(mBleManager.getWriteAuthEventKey());
                // The event is registered before setAuth is issued, and both calls run whatever
                // the other returns; a failure in either is handled just below.
                boolean isAuthSetted = mBleManager.setAuth(mAuthKey);

                if (true != (isEventOk && isAuthSetted))
                {
                    LogHelper.w(TAG, "[doInBg] Fail (" + isEventOk + ", " + isAuthSetted + ").");
                    // Undoes the registration made above before giving up, including the case
                    // where only setAuth failed.
                    unregisterEvent();
                    ret = false;
                    break;
                }

                //======================================
                // Wait complete event.
                //======================================
                if (!waitEvent())
                {
                    // A false from waitEvent makes the task return false, whatever mResult holds.
                    ret = false;
                    break;
                }

                // True only means the event wait finished; whether the key was accepted is read
                // through isSuccessful.
                ret = true;
                break;
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[doInBg] ex: " + ex.toString());
            ret = false;
        }

        return ret;
    }


    @Override
    @MainThread
    public void onCancelled()
    {
        // Undoes the event registration made in doInBackground when the task is cancelled.
        unregisterEvent();
    }


    @Override
    @MainThread
    public void onEventTrigger(Bundle params)
    {
        try
        {
            while (true)
            {
                // A trigger that arrives after cancellation is ignored, and mResult keeps its
                // value.
                if (isCancelled())
                    break;

                // The params bundle is not read; any trigger of the write-auth event counts as
                // success.
                mResult = true;

                break;
            }
        }
        catch (Exception ex)
        {
            LogHelper.e(TAG, "[onEventTrigger] ex: " + ex.toString());
        }
    }
}
