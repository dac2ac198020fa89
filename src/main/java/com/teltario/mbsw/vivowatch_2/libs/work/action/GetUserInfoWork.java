/*
 * Reads the user profile from the watch through the inherited GetUserInfoSample work. On success,
 * it merges the profile into UserConfigs on the main thread. The birthday is rebuilt from the
 * stored date string, with the watch's year, month and day laid over it, then written back in the
 * SDF_BIRTHDAY format. Gender, height, weight and wearing hand are each written only when the
 * watch value is non-negative.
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

import java.util.Calendar;

public class GetUserInfoWork extends GetUserInfoSample {

    private final String TAG = "GetUserInfoWork";
    private final Context mContext;

    public GetUserInfoWork(@NonNull Context context) {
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
            if (true == (Boolean) result) {
                // Get user information.
                final ParcelableUserInfo userInfo = this.getUserInfo();
                if (null == userInfo) {
                    LogHelper.w(TAG, "[onPostExe] Null UserInfo.");
                } else {
                    final UserConfigs uc = UserConfigs.getInstance(mContext);


                    // Set birthday.
                    String strBirthday = uc.getUserProfileBirthday();
                    final Calendar birthdayCalendar = Calendar.getInstance();
                    try {
                        birthdayCalendar.setTime(UserConfigs.SDF_BIRTHDAY.parse(strBirthday));
                    } catch (Exception ex) {
                        LogHelper.e(TAG, "[onPostExe.parseBirth] ex: " + ex.toString());
                    }
                    // Year.
                    int targetValue = -1;
                    if (0 <= userInfo.getBirthYear()) {
                        final int year = userInfo.getBirthYear();
                        birthdayCalendar.set(Calendar.YEAR, year);
                    }
                    // Month.
                    if (0 <= userInfo.getBirthMonth()) {
                        // The watch month is treated as 1-based and clamped to 1..12 before being
                        // shifted to Calendar's 0-based field. For example, 0 becomes 1 and is
                        // stored as 0 (January), and 13 becomes 12 and is stored as 11.
                        int month = userInfo.getBirthMonth();
                        if (1 > month) {
                            LogHelper.w(TAG, "[onPostExe.setMonth] moth < 1.");
                            month = 1;
                        } else if (12 < month) {
                            LogHelper.w(TAG, "[onPostExe.setDate] 12 < month.");
                            month = 12;
                        }
                        birthdayCalendar.set(Calendar.MONTH, month - 1); // 0 ~ 11.
                    }
                    // Day.
                    if (0 <= userInfo.getBirthDate()) {
                        // The day is clamped to 1..31 only. Calendar.getInstance() is lenient by
                        // default, so a day past the end of the month rolls into the next month at
                        // getTime(); for example, month 4 with day 31 gives May 1.
                        int date = userInfo.getBirthDate();
                        if (1 > date) {
                            LogHelper.w(TAG, "[onPostExe.setDate] date < 1.");
                            date = 1;
                        } else if (31 < date) {
                            LogHelper.w(TAG, "[onPostExe.setDate] 31 < date.");
                            date = 31;
                        }
                        birthdayCalendar.set(Calendar.DATE, date); // 1 ~ 31.
                    }
                    // Log.
                    strBirthday = UserConfigs.SDF_BIRTHDAY.format(birthdayCalendar.getTime());
                    LogHelper.d(TAG, String.format("[onPostExe.setData] Birthday -> %s", strBirthday));
                    // Written back whenever userInfo is present, even when none of year, month or
                    // day came from the watch.
                    uc.setUserProfileBirthday(strBirthday);

                    // Set to DB.

                    // Gender.
                    targetValue = -1;
                    if (0 <= userInfo.getGender()) {
                        // Any non-zero gender code is stored as 1 and zero as 0; for example, 2
                        // becomes 1.
                        targetValue = (0 != userInfo.getGender()) ? 1 : 0;
                        LogHelper.d(TAG, String.format("[onPostExe.setData] Gender -> %d.", targetValue));
                        uc.setUserProfileGender(targetValue);
                    }
                    // Height.
                    targetValue = -1;
                    if (0f <= userInfo.getHeight()) {
                        final float height = userInfo.getHeight();
                        LogHelper.d(TAG, String.format("[onPostExe.setData] Height -> %f.", height));
                        // The second argument 0 is the unit code that PairDeviceWork reads back as
                        // needing no inch conversion, so the watch height is stored unchanged
                        // under it.
                        uc.setUserProfileHeight(height, 0);
                    }
                    // Weight.
                    targetValue = -1;
                    if (0f <= userInfo.getWeight()) {
                        final float weight = userInfo.getWeight();
                        LogHelper.d(TAG, String.format("[onPostExe.setData] Weight -> %f.", weight));
                        // Same for weight: unit code 0, which PairDeviceWork passes on without
                        // pound conversion.
                        uc.setUserProfileWeight(weight, 0);
                    }
                    // Wearing hand.
                    targetValue = -1;
                    if (0 <= userInfo.getWearingHand()) {
                        // Normalised like gender: any non-zero value becomes 1.
                        targetValue = (0 != userInfo.getWearingHand()) ? 1 : 0;
                        LogHelper.d(TAG, String.format("[onPostExe.setData] WearingHand -> %d.", targetValue));
                        uc.setUserProfileWearingHand(targetValue);
                    }
                }
            }
        } catch (Exception ex) {
            LogHelper.e(TAG, "[onPostExe] ex: " + ex.toString());
        }
    }

}
