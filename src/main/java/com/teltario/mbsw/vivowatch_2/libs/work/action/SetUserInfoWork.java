/*
 * Sends the user's birthday, gender, height, weight and wearing hand to the watch by running a
 * SetUserInfoTaskWork inside its own background step. When the watch accepts them, it saves the
 * profile to UserConfigs. Callers fill values through setProfile and setParameter before
 * execution, and -1 marks a value that was never set. A progress mask covers the run from
 * onPreExecute until onPostExecute or onCancelled. The blood-pressure ranges are not sent to the
 * watch; onPostExecute stores them locally when all four are set.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.action;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.GlobalData;
import com.teltario.mbsw.vivowatch_2.libs.common.CommonFunction;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.task.BasicTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.task.SerialTaskManager;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.BasicCmdTaskWork;
import com.teltario.mbsw.vivowatch_2.libs.work.watch.SetUserInfoTaskWork;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.Calendar;

public class SetUserInfoWork extends BasicCmdTaskWork {

    private static final String TAG =
        Tag.Companion.getHEADER() + SetUserInfoWork.class.getSimpleName();

    //////////////// setting ////////////////
    private final Context mContext;

    //////////////// BEGIN: constructor & init ////////////////
    public SetUserInfoWork(final Context context)
    {
        mContext = context;

        final BasicTaskManager.DefaultProgressMask pm =
                new BasicTaskManager.DefaultProgressMask(mContext, SerialTaskManager.getInstance(), this);
        setProgressMask(pm);

        // This BLE manager is passed on to the inner task work in doInBackground.
        setAuth(GlobalData.getBleManager());

        mUserConfigs = UserConfigs.getInstance();
    }

    //////////////// END: constructor & init ////////////////
    //////////////// BEGIN: member function ////////////////

    public void setProfile(final int birthYear, final int birthMonth, final int birthDay,
                           final int gender,
                           final float height, final int heightUnit,
                           final float weight, final int weightUnit,
                           final int wearingHand)
    {
        mBirthYear = birthYear;
        mBirthMonth = birthMonth;
        mBirthDay = birthDay;
        mGender = gender;
        mHeight = height;
        mHeightUnit = heightUnit;
        mWeight = weight;
        mWeightUnit = weightUnit;
        mWearingHand = wearingHand;
    }

    /**
     * The four blood-pressure bounds set here are read in onPostExecute. Passing -1 for any of
     * them leaves all four stored ranges unchanged.
     */
    public void setParameter(final int warnHeartRate,
                             final float strideLength, final int strideLengthUnit,
                             final int distanceAdjPer,
                             final int bpSysMin, final int bpSysMax,
                             final int bpDiaMin, final int bpDiaMax
    )
    {
        mWarningHeartRate = warnHeartRate;
        mStrideLength = strideLength;
        mStrideLengthUnit = strideLengthUnit;
        mRunDistanceAdjustRatio = distanceAdjPer;
        mBpSysMin = bpSysMin;
        mBpSysMax = bpSysMax;
        mBpDiaMin = bpDiaMin;
        mBpDiaMax = bpDiaMax;
    }

    //////////////// END: member function ////////////////
    //////////////// BEGIN: override BasicTask ////////////////

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();

        showProgressMask();
    }

    @Override
    public Object doInBackground()
    {
        // A negative profile value means setProfile was not called or got bad input. The work then
        // returns true without contacting the watch, so no failure toast appears, and
        // onPostExecute still stores the blood-pressure ranges.
        if (mBirthYear < 0 ||
            mBirthMonth < 0 ||
            mBirthDay < 0 ||
            mGender < 0 ||
            mHeight < 0.0f ||
            mHeightUnit < 0 ||
            mWeight < 0.0f ||
            mWeightUnit < 0 ||
            mWearingHand < 0
           ) {
            Log.d(TAG, "[doInBg] Data range error... Skip setUserInfoWork");
            return true;
        }

        // unit 0 is cm / kg, anything else is inch / lbs
        int height_cm = (int) ((mHeightUnit == 0) ? mHeight : CommonFunction.convertInchToCm(mHeight));
        int weight_kg = (int) ((mWeightUnit == 0) ? mWeight : CommonFunction.convertLbsToKg(mWeight));

        Log.v(TAG, String.format("[doInBg] %d/%d/%d G=%d (%d, %d) H=%d.",
                mBirthYear, mBirthMonth, mBirthDay, mGender, height_cm, weight_kg, mWearingHand));

        // The inner work shares this work's BLE manager and receives only whole-number height and
        // weight.
        final SetUserInfoTaskWork setInfoWork = new SetUserInfoTaskWork();
        setInfoWork.setAuth(getBleManager());
        setInfoWork.setUserInfo(mBirthYear, mBirthMonth, mBirthDay,
                                mGender, height_cm, weight_kg, mWearingHand);

        // The inner work is registered with the superclass before it runs.
        setCurrentWork(setInfoWork);

        // Cancellation is checked only once, before the send. A cancel after this point does not
        // interrupt the send here.
        if (isCancelled()) {
            Log.d(TAG, "[doInBg] Cancelled.");
            return false;
        }

        // The send must both complete and report success. Either failure returns false, which
        // skips saving the profile and makes onPostExecute show the failure toast.
        if (true != (Boolean) setInfoWork.doInBackground()) {
            Log.w(TAG, "[doInBg] setUserInfoWork.doInBg failed.");
            return false;
        }

        if (true != setInfoWork.getResult()) {
            Log.w(TAG, "[doInBg] setUserInfoWork failed.");
            return false;
        }

        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mBirthYear);
        // Calendar.MONTH is zero-based, so mBirthMonth is taken as 0 to 11; for example, 0 means
        // January. The calendar is lenient by default, so an out-of-range day rolls into the next
        // month.
        cal.set(Calendar.MONTH, mBirthMonth);
        cal.set(Calendar.DAY_OF_MONTH, mBirthDay);
        final String birthday = UserConfigs.SDF_BIRTHDAY.format(cal.getTime());
        mUserConfigs.setUserProfileBirthday(birthday);

        mUserConfigs.setUserProfileGender(mGender);
        // Height and weight are stored with their original values and units, not as the truncated
        // metric numbers sent to the watch.
        mUserConfigs.setUserProfileHeight(mHeight, mHeightUnit);
        mUserConfigs.setUserProfileWeight(mWeight, mWeightUnit);
        mUserConfigs.setUserProfileWearingHand(mWearingHand);

        return true;
    }

    @Override
    public void onPostExecute(final Object result)
    {
        super.onPostExecute(result);

        // The result is unboxed without a try block, so it must be a non-null Boolean.
        final boolean doNext_bln = (true == ((Boolean) result).booleanValue());

        if (!doNext_bln) {
            Toast.makeText(mContext, mContext.getString(R.string.setting_fail_msg), Toast.LENGTH_SHORT).show();
        }

        // The ranges are stored even if the send failed or was skipped. All four ranges must be
        // set before any of them is stored.
        if (mBpSysMin != -1 && mBpSysMax != -1 && mBpDiaMin != -1 && mBpDiaMax != -1) {
            mUserConfigs.setWatchParamBloodPressureSysRange_Min(mBpSysMin);
            mUserConfigs.setWatchParamBloodPressureSysRange_Max(mBpSysMax);
            mUserConfigs.setWatchParamBloodPressureDiaRange_Min(mBpDiaMin);
            mUserConfigs.setWatchParamBloodPressureDiaRange_Max(mBpDiaMax);
        }

        // The mask is hidden last, after the toast and the range storage.
        hideProgressMask();
    }

    @Override
    public void onCancelled()
    {
        super.onCancelled();
        hideProgressMask();
    }

    //////////////// END: override BasicTask ////////////////

    private volatile UserConfigs mUserConfigs = null;

    /**
     * Each -1 marks "not set" for the range check in doInBackground. The fields are volatile so
     * that setter writes are visible to whichever thread runs doInBackground.
     */
    private volatile int mBirthYear = -1;
    private volatile int mBirthMonth = -1;
    private volatile int mBirthDay = -1;
    private volatile int mGender = -1;
    private volatile float mHeight = -1.0f;
    private volatile int mHeightUnit = -1;
    private volatile float mWeight = -1.0f;
    private volatile int mWeightUnit = -1;
    private volatile int mWearingHand = -1;

    private volatile int mWarningHeartRate = -1;

    private volatile float mStrideLength = -1.0f;
    private volatile int mStrideLengthUnit = -1;
    private volatile int mRunDistanceAdjustRatio = -1;

    /**
     * A -1 in any of these four skips storing all blood-pressure ranges.
     */
    private volatile int mBpSysMin = -1;
    private volatile int mBpSysMax = -1;
    private volatile int mBpDiaMin = -1;
    private volatile int mBpDiaMax = -1;
}
