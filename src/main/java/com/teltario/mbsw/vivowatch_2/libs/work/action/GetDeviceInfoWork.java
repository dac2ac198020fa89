/*
 * Reads identity and status from the paired watch as one background work, running each step as a
 * synchronous sub-work that shares this work's manager. The steps run in order: time sync, serial
 * number, battery, device parameters, firmware version, then a list of component versions. Results
 * land in volatile fields that are written on the worker thread and read on the main thread by the
 * getters, onPostExecute and saveData. onPreExecute shows a progress mask and onPostExecute or
 * onCancelled hides it. A successful run is saved to UserConfigs through saveData, which
 * InitializeDeviceWork also calls directly.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.BasicCmdTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetBatteryTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetDeviceAllVersionTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetDeviceParametersTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetFwVersionTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.GetSerialNumberTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetTimeTaskWork;

import java.util.Calendar;
import java.util.List;

public class GetDeviceInfoWork extends BasicCmdTaskWork {

    private static final String TAG = "GetDeviceInfoWork";
    // Attributes.
    // //////////////////////////////////////////////
    private volatile String mSerialNumber;
    private volatile int mBattery;
    private volatile int mLanguage;
    private volatile String mFwVersion;
    private volatile List<String> mVersionList;

    private final Context mContext;

    // Constructor.
    // //////////////////////////////////////////////
    public GetDeviceInfoWork() {
        super();

        // Initialize attributes.
        mSerialNumber = "";
        // -1 marks battery and language as not yet read; the checks below treat any negative value
        // as missing.
        mBattery = -1;
        mLanguage = -1;
        mFwVersion = "";
        mVersionList = null;
        // The application context is taken here so that saveData in onPostExecute has a context
        // even with the no-argument constructor, which InitializeDeviceWork uses.
        mContext = MainApplication.Companion.applicationContext();

        // Set basic CMD task host.
        this.setAuth(GlobalData.getBleManager());
    }

    /**
     * Same setup as the no-argument constructor, plus a progress mask built on the given context
     * and SerialTaskManager. onPreExecute shows this mask and onPostExecute or onCancelled hides
     * it.
     */
    public GetDeviceInfoWork(@NonNull Context context) {
        this();

        // Ctrl mask.
        final BasicTaskManager.ProgressMask progressMask =
                new BasicTaskManager.DefaultProgressMask(context, SerialTaskManager.getInstance());
        this.setProgressMask(progressMask);
    }


    // Public methods.
    // //////////////////////////////////////////////
    public String getSerialNumber() {
        return mSerialNumber;
    }

    public int getBattery() {
        return mBattery;
    }

    public int getLanguage() {
        return mLanguage;
    }

    public String getFwVersion() {
        return mFwVersion;
    }

    public List<String> getVersionList() {
        return mVersionList;
    }


    // Override methods.
    // //////////////////////////////////////////////
    @Override
    @MainThread
    public void onPreExecute() {
        super.onPreExecute();

        // Show progress.
        this.showProgressMask();
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        // Return value.
        Boolean bResult;

        // do/while(false) gives a single exit: each failing step sets bResult and breaks straight
        // to the return, skipping all later steps.
        do {

            // Sync time.
            final SetTimeTaskWork setTimeWork = new SetTimeTaskWork();
            setTimeWork.setAuth(this.getBleManager());
            // A time sync failure, from either doInBackground or getResult, is only logged;
            // reading device info carries on regardless.
            boolean isSucceed = ( Boolean ) setTimeWork.doInBackground();
            if ( true != isSucceed ){
                LogHelper.w(TAG, "[doInBg] SetTime.doInBg() failed.");
            }
            isSucceed = setTimeWork.getResult();
            if ( true != isSucceed ){
                LogHelper.w(TAG, "[doInBg] SetTime.getResult() failed.");
            }

            // 1. Get SN.
            final GetSerialNumberTaskWork getSerialNumberWork = new GetSerialNumberTaskWork();
            getSerialNumberWork.setAuth(this.getBleManager());

            // Set current Works.
            this.setCurrentWork(getSerialNumberWork);

            // Cancellation is polled before each of the five main sub-works starts. A cancelled
            // run ends with false and reads nothing from the remaining steps.
            if (this.isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                bResult = false;
                break;
            } else if (true != (Boolean) getSerialNumberWork.doInBackground()) {
                LogHelper.w(TAG, "[doInBg] getSerialNumberWork.doInBg failed.");
                bResult = false;
                break;
            } else {
                mSerialNumber = getSerialNumberWork.getSerialNumber();
                // An empty serial number counts as failure just like a null one, since the final
                // result and saveData both require a non-empty value.
                if ((null == mSerialNumber) || (0 >= mSerialNumber.length())) {
                    LogHelper.w(TAG, "[doInBg] getSerialNumberWork failed.");
                    bResult = false;
                    break;
                }
            }

            // 2. Get Battery.
            final GetBatteryTaskWork getBatteryWork = new GetBatteryTaskWork();
            getBatteryWork.setAuth(this.getBleManager());

            // Set current Works.
            this.setCurrentWork(getBatteryWork);

            if (this.isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                bResult = false;
                break;
            } else if (true != (Boolean) getBatteryWork.doInBackground()) {
                LogHelper.w(TAG, "[doInBg] getBatteryWork.doInBg failed.");
                bResult = false;
                break;
            }
            mBattery = getBatteryWork.getBatteryValue();
            // Only negative values abort here. A reading above 100 passes this step but makes the
            // final bResult false; for example, 101 gives false.
            if (0 > mBattery) {
                LogHelper.w(TAG, "[doInBg] getBatteryWork failed.");
                bResult = false;
                break;
            }

            // 3. Get device parameters.
            final GetDeviceParametersTaskWork getDevParamWork = new GetDeviceParametersTaskWork();
            getDevParamWork.setAuth(this.getBleManager());

            // Set current Works.
            this.setCurrentWork(getDevParamWork);

            if (this.isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                bResult = false;
                break;
            } else if (true != (Boolean) getDevParamWork.doInBackground()) {
                LogHelper.w(TAG, "[doInBg] getDevParamWork.doInBg() failed.");
                bResult = false;
                break;
            }
            // Check.
            mLanguage = getDevParamWork.getLanguageId();
            // The language id must be non-negative to continue, but it is not part of the final
            // pass condition.
            if (0 > mLanguage) {
                LogHelper.w(TAG, String.format("[doInBg] getDevParamWork failed (%d).", mLanguage));
                bResult = false;
                break;
            }

            // 4. Get FW version.
            final GetFwVersionTaskWork getFwVersionWork = new GetFwVersionTaskWork();
            getFwVersionWork.setAuth(this.getBleManager());

            // Set current Works.
            this.setCurrentWork(getFwVersionWork);

            if (this.isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                bResult = false;
                break;
            } else if (true != (Boolean) getFwVersionWork.doInBackground()) {
                LogHelper.w(TAG, "[doInBg] getFwVersionWork.doInBg failed.");
                bResult = false;
                break;
            }
            mFwVersion = getFwVersionWork.getFwVersion();
            // Only null aborts here. An empty version string goes on to step 5 and then fails the
            // final length check.
            if (null == mFwVersion) {
                LogHelper.w(TAG, "[doInBg] getFwVersionWork failed.");
                bResult = false;
                break;
            }

            // 5. Get All version.
            final GetDeviceAllVersionTaskWork getDevVerWork = new GetDeviceAllVersionTaskWork();
            getDevVerWork.setAuth(this.getBleManager());
            // Requests version entries for type ids 1 through 10.
            getDevVerWork.setTypeIdRange(1, 10);

            // Set current Works.
            this.setCurrentWork(getDevVerWork);

            if (this.isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                bResult = false;
                break;
            } else if (true != (Boolean) getDevVerWork.doInBackground()) {
                // Unlike steps 1 to 4, a failure in this step is only logged and does not change
                // the outcome.
                LogHelper.w(TAG, "[doInBg] getDevVerWork.doInBg failed.");
            }
            mVersionList = getDevVerWork.getVersionList();
            // A null list is tolerated, and mVersionList may stay null. The pass test that follows
            // checks only the serial number (non-empty), battery (0 to 100) and firmware version
            // (non-empty).
            if (null == mVersionList) {
                LogHelper.w(TAG, "[doInBg] getDevVerWork failed.");
            }

            // Pass.
            bResult = (null != mSerialNumber)
                    && (0 < mSerialNumber.length())
                    && (0 <= mBattery)
                    && (100 >= mBattery)
                    && (null != mFwVersion)
                    && (0 < mFwVersion.length());

        } while (false);

        // Return.
        return bResult;
    }

    /**
     * Saves only when the run was not cancelled and returned true. The finally block hides the
     * progress mask in every case, including when casting or unboxing result throws, as a null
     * result does.
     */
    @Override
    @MainThread
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        try {
            boolean bResult = (Boolean) result;

            // Check if cancelled.
            if (this.isCancelled()) {
                LogHelper.d(TAG, "[onPostExecute] Cancelled.");
            } else if (true != bResult) {
                LogHelper.w(TAG, "[onPostExecute] Failed.");
            } else {
                // Save data to DB.
                this.saveData(mContext);
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[onPostExecute] ex: " + ex.toString());
        } finally {
            // End progress.
            this.hideProgressMask();
        }
    }


    // Public methods.
    // //////////////////////////////////////////////
    public void saveData(@NonNull Context context) {
        // Each field is checked and written on its own, so a bad value is skipped with a log while
        // the others are still saved. The ranges match doInBackground; for example, battery must
        // be 0 to 100.
        try {
            final UserConfigs uc = UserConfigs.getInstance(context);

            // 1. Save SN.
            if ((null != mSerialNumber) && (0 < mSerialNumber.length())) {
                uc.setPairedWatchSerialNumber(mSerialNumber);
            } else {
                LogHelper.d(TAG, "[saveData] Wrong SN.");
            }

            // 2. Save Batt.
            if ((0 <= mBattery) && (100 >= mBattery)) {
                uc.setPairedWatchBattery(mBattery);
            } else {
                LogHelper.d(TAG, "[saveData] Wrong Batt.");
            }

            // 3. Save FW.
            if (null != mFwVersion) {
                uc.setPairedWatchFwVersion(mFwVersion);
            } else {
                LogHelper.d(TAG, "[saveData] Wrong FW.");
            }

            // 4. Save Language.
            if (0 <= mLanguage) {
                uc.setPairedWatchLanguage(mLanguage);
            } else {
                LogHelper.d(TAG, "[saveData] Wrong Lang.");
            }

            // 5. Save update time.
            final long currentTime = Calendar.getInstance().getTimeInMillis();
            // The update time is written on every call that gets this far, even when some fields
            // above were skipped as invalid.
            uc.setPairedWatchUpdateTime(currentTime);

            // 6. Save version list.
            if (null != mVersionList) {
                uc.setPairedWatchDeviceVersion(mVersionList);
            }


        } catch (Exception ex) {
            LogHelper.e(TAG, "[saveData] ex: " + ex.toString());
        }
    }

    /**
     * A cancelled work still dismisses the progress mask shown in onPreExecute.
     */
    @MainThread
    @Override
    public void onCancelled() {
        super.onCancelled();
        this.hideProgressMask();
    }
}
