/*
 * Prepares and runs the inherited device-initialization task. The constructor creates a fresh
 * random auth key and saves it in UserConfigs as the paired watch's key. It then passes the global
 * BLE manager to setAuth and sets the target address, watch time and user profile. refreshParams
 * repeats the key step and rereads the saved address, so one object can be executed again. After a
 * run, the serial number reported by the task is saved in UserConfigs, and the mask shown in
 * onPreExecute is hidden on completion or cancellation.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watchsample;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.InitializeDeviceTaskWork;

import java.security.SecureRandom;
import java.util.Calendar;

public class InitializeDeviceSample extends InitializeDeviceTaskWork {

    private static final String TAG = "InitializeDeviceSample";
    /**
     * Static, so keys from every instance come from one SecureRandom.
     */
    private static final SecureRandom sRandom = new SecureRandom();
    private final Context mContext;

    /**
     * The AND with Long.MAX_VALUE clears the sign bit, so %x prints a non-negative value as 1 to
     * 16 lowercase hex digits with no minus sign; a value of 255, for instance, gives "ff".
     */
    private static String newAuthKey() {
        return String.format("%x", sRandom.nextLong() & Long.MAX_VALUE);
    }

    public InitializeDeviceSample(
            @NonNull Context context, @NonNull String connectAddress, @Nullable Calendar watchTime,
            int userYear, int userMonth, int userDay, int gender, int height, int weight, int wearingHand) {

        // Figure out variables.
        mContext = context;

        // Set progress mask.
        BasicTaskManager.ProgressMask progressMask = new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance());
        setProgressMask(progressMask);

        // Set auth.
        String strAuthKey = newAuthKey();

        UserConfigs uc = UserConfigs.getInstance(mContext);
        // Persisted so that ScanConnectSample, which reads getPairedWatchAuthKey in its
        // constructor, later connects with this same key.
        uc.setPairedWatchAuthKey(strAuthKey);

        setAuth(GlobalData.getBleManager());

        // Set members.
        setConnectAddress(connectAddress);
        // watchTime may be null; PairDeviceSample passes null when it builds this work itself.
        setTime(watchTime);
        setUserInfo(userYear, userMonth, userDay, gender, height, weight, wearingHand);
    }

    /**
     * Each call makes and saves a new key, replacing the one saved by the constructor or by an
     * earlier refresh.
     */
    @MainThread
    public void refreshParams() {
        // Set auth.
        String strAuthKey = newAuthKey();

        UserConfigs uc = UserConfigs.getInstance(mContext);
        uc.setPairedWatchAuthKey(strAuthKey);

        setAuth(GlobalData.getBleManager());

        // Get address.
        String connectAddress = uc.getPairedWatchMacAddress();
        // The address comes from the saved config, so the caller must store the new paired MAC
        // address first, as PairDeviceSample.initializeDevice does.
        setConnectAddress(connectAddress);
    }

    @Override
    @MainThread
    public void onPreExecute() {
        super.onPreExecute();
        showProgressMask();
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        return super.doInBackground();
    }

    @Override
    @MainThread
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        boolean bResult = (boolean) result;

        // Set serial number.
        String strSerialNumber = getSerialNumber();
        UserConfigs uc = UserConfigs.getInstance(mContext);
        // Runs whether the result is true or false, so the stored serial number is overwritten by
        // whatever getSerialNumber returns after any completed run.
        uc.setPairedWatchSerialNumber(strSerialNumber);

        // Done.
        hideProgressMask();
    }

    @Override
    @MainThread
    public void onCancelled() {
        // Cancel
        super.onCancelled();

        // Hide progress and correct UI.
        hideProgressMask();
    }
}
