/*
 * Runs the watch setup chain on a worker thread: connect to the stored address, bond, write the
 * watch time, write the user profile, then read the serial number. Each step is a separate work
 * object built around the BLE manager from getBleManager(), handed to setCurrentWork and run
 * synchronously, and the chain stops at the first cancellation or failure. setConnectAddress,
 * setTime and setUserInfo must be called before doInBackground, because their values are only read
 * when the matching step is built. A fully successful run leaves the serial number for
 * getSerialNumber.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.watch;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;

import java.util.Calendar;

public class InitializeDeviceTaskWork extends BasicCmdTaskWork
{
    private static final String TAG = "InitializeDeviceTaskWork";

    /**
     * Set only after all five steps succeed, so it stays null after any failed or cancelled run;
     * volatile so a caller on another thread sees the worker's write.
     */
    private volatile String mSerialNumber = null;
    private String mConnectAddress = null;

    /**
     * Passed unchanged to SetTimeTaskWork; still null if setTime was never called.
     */
    private Calendar mWatchTime = null;

    /**
     * Profile values are forwarded to SetUserInfoTaskWork in the same order as setUserInfo's
     * parameters; each is 0 until setUserInfo runs.
     */
    private int mUserYear = 0;
    private int mUserMonth = 0;
    private int mUserDay = 0;
    private int mUserGender = 0;
    private int mUserHeight = 0;
    private int mUserWeight = 0;
    private int mUserWearingHand = 0;

    public InitializeDeviceTaskWork()
    {
    }

    public void setConnectAddress(@NonNull String devAddr)
    {
        mConnectAddress = devAddr;
    }

    public void setTime(Calendar calTime)
    {
        mWatchTime = calTime;
    }

    public void setUserInfo(int year, int month, int day, int gender, int height, int weight, int wearingHand)
    {
        mUserYear = year;
        mUserMonth = month;
        mUserDay = day;
        mUserGender = gender;
        mUserHeight = height;
        mUserWeight = weight;
        mUserWearingHand = wearingHand;
    }

    public String getSerialNumber()
    {
        return mSerialNumber;
    }

    @Override
    @WorkerThread
    public Object doInBackground ()
    {
        boolean bResult = false;
        // Every step follows one pattern: build the work, pass it to setCurrentWork before the
        // cancellation check, then require both the Boolean from doInBackground and getResult to
        // be true before going on.
        ConnectDeviceTaskWork connectWork = new ConnectDeviceTaskWork(getBleManager());
        connectWork.setDeviceAddress(mConnectAddress);
        setCurrentWork(connectWork);

        if (isCancelled())
        {
            LogHelper.d(TAG, "[doInBg] Cancelled.");
            bResult = false;
        }
        else if (true != (Boolean) connectWork.doInBackground())
        {
            LogHelper.w(TAG, "[doInBg] connectWork.doInBg failed.");
            bResult = false;
        }
        else if (true != connectWork.getResult())
        {
            LogHelper.w(TAG, "[doInBg] connectWork failed.");
            bResult = false;
        }
        else
        {
            // Short delay after connecting, before bonding starts
            try {
                Thread.sleep(500);
            } catch (Exception ex) {
                // An interrupted or failed sleep is only logged; the chain still goes on to
                // bonding.
                LogHelper.w(TAG, "[doInBg] delay ex: " + ex.toString());
            }


            publishProgress(MainApplication.Companion.applicationContext().getString(R.string.hint_note_star_bonding));
            BondDeviceTaskWork bondDeviceWork = new BondDeviceTaskWork(getBleManager());
            setCurrentWork(bondDeviceWork);

            if (isCancelled())
            {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                bResult = false;
            }
            else if (true != (Boolean) bondDeviceWork.doInBackground())
            {
                LogHelper.w(TAG, "[doInBg] bondDeviceWork.doInBg failed.");
                bResult = false;
            }
            else if (true != bondDeviceWork.getResult())
            {
                LogHelper.w(TAG, "[doInBg] bondDeviceWork failed.");
                bResult = false;
            }
            else
            {
                publishProgress(MainApplication.Companion.applicationContext().getString(R.string.hint_note_star_bonding));
                SetTimeTaskWork setTimeWork = new SetTimeTaskWork();
                // Unlike the connect and bond works, which take the manager in their constructors,
                // the time, user-info and serial works receive it through setAuth.
                setTimeWork.setAuth(getBleManager());
                setTimeWork.setTime(mWatchTime);
                setCurrentWork(setTimeWork);

                if (isCancelled()) {
                    LogHelper.d(TAG, "[doInBg] Cancelled.");
                    bResult = false;
                } else if (true != (Boolean) setTimeWork.doInBackground()) {
                    LogHelper.w(TAG, "[doInBg] setTimeWork.doInBg failed.");
                    bResult = false;
                } else if (true != setTimeWork.getResult()) {
                    LogHelper.w(TAG, "[doInBg] setTimeWork failed.");
                    bResult = false;
                } else {
                    SetUserInfoTaskWork setUserInfoWork = new SetUserInfoTaskWork();
                    setUserInfoWork.setAuth(getBleManager());
                    setUserInfoWork.setUserInfo(mUserYear, mUserMonth, mUserDay, mUserGender, mUserHeight, mUserWeight, mUserWearingHand);
                    setCurrentWork(setUserInfoWork);

                    if (isCancelled()) {
                        LogHelper.d(TAG, "[doInBg] Cancelled.");
                        bResult = false;
                    } else if (true != (Boolean) setUserInfoWork.doInBackground()) {
                        LogHelper.w(TAG, "[doInBg] setUserInfoWork.doInBg failed.");
                        bResult = false;
                    } else if (true != setUserInfoWork.getResult()) {
                        LogHelper.w(TAG, "[doInBg] setUserInfoWork failed.");
                        bResult = false;
                    } else {
                        GetSerialNumberTaskWork getSerialNumberWork = new GetSerialNumberTaskWork();
                        getSerialNumberWork.setAuth(getBleManager());
                        setCurrentWork(getSerialNumberWork);

                        if (isCancelled()) {
                            LogHelper.d(TAG, "[doInBg] Cancelled.");
                            // This step checks only the doInBackground return and has no getResult
                            // check; success is judged below by the serial string instead.
                            bResult = false;
                        } else if (true != (Boolean) getSerialNumberWork.doInBackground()) {
                            LogHelper.w(TAG, "[doInBg] getSerialNumberWork.doInBg failed.");
                            bResult = false;
                        } else {
                            String strSerialNumber = getSerialNumberWork.getSerialNumber();
                            // A null or empty serial counts as failure, so a true result always
                            // comes with a non-empty mSerialNumber.
                            if (null == strSerialNumber || strSerialNumber.equals("")) {
                                LogHelper.w(TAG, "[doInBg] getSerialNumberWork failed.");
                                bResult = false;
                            } else {
                                mSerialNumber = strSerialNumber;
                                bResult = true;
                            }
                        }
                    }
                }
            }
        }

        // True only when connect, bond, time, user info and serial number all passed; any earlier
        // exit leaves the initial false.
        return bResult;
    }
}
