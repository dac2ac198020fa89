/*
 * Extends the inherited device-info fetch with two writes to the watch: an optional watch face,
 * then the language. Each write runs as a child task on the current worker thread. It is first set
 * as the current work and skipped if the work has been cancelled. Any failure stops the chain with
 * false, and after success onPostExecute stores the language that was sent in user settings.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetLanguageTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetWatchFaceTaskWork;

public class SyncDeviceInfoWork extends GetDeviceInfoWork {
    private final String TAG = "SyncDeviceInfoWork";

    private final Context mContext;

    /**
     * A negative value, the default -1, means no watch face is sent.
     */
    private volatile int mWatchFaceId = -1;
    /**
     * Starts as the language saved for the paired watch, so without setLanguage the stored value
     * is sent again.
     */
    private volatile int mLanguageId = 0;

    public SyncDeviceInfoWork(@NonNull Context context) {
        super(context);
        mContext = context;

        UserConfigs uc = UserConfigs.getInstance(mContext);
        mLanguageId = uc.getPairedWatchLanguage();
    }

    public void setWatchFace(int faceId) {
        mWatchFaceId = faceId;
    }
    public void setLanguage(int langId) {
        mLanguageId = langId;
    }

    @Override
    @WorkerThread
    public Object doInBackground() {
        // If the inherited device-info read fails, no write is attempted.
        boolean bResult = (boolean) super.doInBackground();
        if (true != bResult)
            return false;

        if (mWatchFaceId >= 0) {
            SetWatchFaceTaskWork setWatchFaceWork = new SetWatchFaceTaskWork();
            setWatchFaceWork.setAuth(getBleManager());
            setWatchFaceWork.setParam(mWatchFaceId);
            setCurrentWork(setWatchFaceWork);
            if (isCancelled()) {
                LogHelper.d(TAG, "[doInBg] Cancelled.");
                return false;
            }
            // Both the doInBackground return and getResult must be true; either being false ends
            // the chain.
            bResult = (boolean) setWatchFaceWork.doInBackground();
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] setWatchFaceWork.doInBg failed.");
                return false;
            }
            bResult = setWatchFaceWork.getResult();
            if (true != bResult) {
                LogHelper.w(TAG, "[doInBg] setWatchFaceWork failed.");
                return false;
            }
        }
        // The language is written on every run that gets this far, whether or not a watch face was
        // set.
        SetLanguageTaskWork setLangWork = new SetLanguageTaskWork();
        setLangWork.setAuth(getBleManager());
        setLangWork.setParam(mLanguageId);
        setCurrentWork(setLangWork);
        if (isCancelled()) {
            LogHelper.d(TAG, "[doInBg] Cancelled.");
            return false;
        }
        bResult = (boolean) setLangWork.doInBackground();
        if (true != bResult) {
            LogHelper.w(TAG, "[doInBg] setLangWork.doInBg failed.");
            return false;
        }
        bResult = setLangWork.getResult();
        if (true != bResult) {
            LogHelper.w(TAG, "[doInBg] setLangWork failed.");
            return false;
        }
        return true;
    }

    @Override
    @MainThread
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // Only a true result persists the language, so a failed sync leaves the stored setting
        // unchanged; a settings error is logged, not rethrown.
        if (true != (boolean) result) {
            LogHelper.w(TAG, "[onPostExecute] Failed.");
        }
        else {
            try {
                UserConfigs uc = UserConfigs.getInstance(mContext);
                uc.setPairedWatchLanguage(mLanguageId);
            }
            catch (Exception ex) {
                LogHelper.e(TAG, "[onPostExe] ex: " + ex.toString());
            }
        }
    }
}
