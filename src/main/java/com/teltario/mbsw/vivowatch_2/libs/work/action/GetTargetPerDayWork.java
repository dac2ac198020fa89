/*
 * Reads the user record from the watch through the inherited GetUserInfoSample work. On success,
 * it copies the daily step and calorie targets into UserConfigs on the main thread. doInBackground
 * adds nothing to the sample's read; all work specific to this class is in onPostExecute.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.parcelable.ParcelableUserInfo;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.GetUserInfoSample;

public class GetTargetPerDayWork extends GetUserInfoSample {
    private static final String TAG = "GetTargetPerDayWork";
    private final Context mContext;

    public GetTargetPerDayWork(@NonNull Context context) {
        super(context);
        mContext = context;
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
        try {
            // Any result other than Boolean true skips storing. A null result throws when unboxed
            // and is logged by the catch below.
            if (true == (Boolean) result) {
                // Get user information.
                final ParcelableUserInfo userInfo = this.getUserInfo();
                if (null == userInfo) {
                    LogHelper.w(TAG, "[onPostExe] Null UserInfo.");
                } else {
                    // Uses the context passed to the constructor, kept in mContext for this
                    // main-thread step.
                    final UserConfigs uc = UserConfigs.getInstance(mContext);

                    // Set to DB.
                    int value = -1;

                    // Max Heart rate (not saved).
                    value = userInfo.getMaxHeartRate();
                    if (0 <= value) {
                    }

                    // Target step.
                    value = userInfo.getTargetSteps();
                    // A negative value leaves the stored setting unchanged, while zero is still
                    // saved.
                    if (0 <= value) {
                        int targetSteps = userInfo.getTargetSteps();
                        LogHelper.d(TAG, String.format("[onPostExe.getTargetSteps] %d.", targetSteps));
                        uc.setWatchTargetStepsPerDay(targetSteps);
                    }

                    // Target Calories.
                    value = userInfo.getTargetCalories();
                    // Same rule as for steps: for example, 0 is saved and -1 is ignored.
                    if (0 <= value) {
                        int targetCalories = userInfo.getTargetCalories();
                        LogHelper.d(TAG, String.format("[onPostExe.getTargetCalories] %d.", targetCalories));
                        uc.setWatchTargetCaloriesPerDay(targetCalories);
                    }
                }
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[onPostExe] ex: " + ex.toString());
        }
    }
}
