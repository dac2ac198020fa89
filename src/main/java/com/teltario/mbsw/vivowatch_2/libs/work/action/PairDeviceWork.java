/*
 * Prepares device pairing by building, at construction, an InitializeDeviceWork filled from the
 * user profile and watch address stored in UserConfigs. The work is handed to the inherited
 * PairDeviceSample through setInitializeDeviceWork. An anonymous subclass chains the
 * initialization's post-execute step back to onPostInitialize, which runs after
 * InitializeDeviceWork has saved the device data.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.log.LogHelper;
import com.teltario.mbsw.vivowatch_2.libs.work.watchsample.PairDeviceSample;

import java.util.Calendar;

public class PairDeviceWork extends PairDeviceSample {
    private final String TAG = "PairWork";

    public PairDeviceWork(@NonNull Context context) {
        super(context);

        this.initDefaultSetting(context);
    }


    // Public methods.
    // //////////////////////////////////////////////
    @MainThread
    public void onPostInitialize(Object bResult) {
        if ((Boolean) bResult) {
        }

    }


    // Private methods.
    // //////////////////////////////////////////////
    private void initDefaultSetting(@NonNull Context context) {
        // Init device task work.
        // //////////////////////////////////////////////
        try {
            // Gather all data.
            final UserConfigs uc = UserConfigs.getInstance(context);

            // User informations.
            final String strBirthday = uc.getUserProfileBirthday();
            final Calendar calBirthday = Calendar.getInstance();
            // A birthday string that fails to parse throws here and lands in the catch, so no
            // initialize work is set at all.
            calBirthday.setTime(UserConfigs.SDF_BIRTHDAY.parse(strBirthday));

            final float heightValue = uc.getUserProfileHeight();
            final int heightUnit = uc.getUserProfileHeightUnit();

            final float weightValue = uc.getUserProfileWeight();
            final int weightUnit = uc.getUserProfileWeightUnit();

            // Paired device address.
            final String strDeviceAddress = uc.getPairedWatchMacAddress();

            // Set Sample task.
            final int birthYear = calBirthday.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so a January birthday is passed as 0.
            final int birthMonth = calBirthday.get(Calendar.MONTH);
            final int birthDay = calBirthday.get(Calendar.DATE);
            final int gender = uc.getUserProfileGender();
            // Unit 0 is metric (cm / kg); otherwise convert from imperial.
            final int height = (0 == heightUnit) ? ( int ) heightValue : ( int ) CommonFunction.convertInchToCm(heightValue);
            // The (int) casts truncate, so 70.9 becomes 70. A value with a non-zero unit is first
            // passed through convertInchToCm or convertLbsToKg.
            final int weight = (0 == weightUnit) ? ( int ) weightValue : ( int ) CommonFunction.convertLbsToKg(weightValue);
            final int wearingHand = uc.getUserProfileWearingHand();

            // The anonymous subclass calls super.onPostExecute first, so device info is saved
            // before onPostInitialize runs. null is passed as the watch time.
            final InitializeDeviceWork initializeDeviceWork = new InitializeDeviceWork(context, strDeviceAddress, null,
                    birthYear, birthMonth, birthDay,
                    gender, height, weight, wearingHand) {
                @MainThread
                @Override
                public void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    PairDeviceWork.this.onPostInitialize(result);
                }
            };

            this.setInitializeDeviceWork(initializeDeviceWork);

        } catch (Exception ex) {
            LogHelper.e(TAG, "[init] ex: " + ex.toString());
        }
    }
}
