/*
 * Holds the code tables and normal ranges used to judge health readings, plus two static helpers.
 * isAbnormal first calls loadUserConfigSetting, which replaces the systolic and diastolic bounds
 * with those stored for the paired watch, then checks the value against the bounds for its type.
 * Those four bounds are shared, mutable static state, so each call can change what later calls and
 * other readers of the fields see. getChoiceItemString turns a blood glucose period key into its
 * localized label.
 */
package com.teltario.mbsw.vivowatch_2.matrix.record.param;

import android.content.Context;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.R;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.room.daily.DailyDataRepository;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

public class RecordParameter {

    /**
     * Type codes for isAbnormal. TYPE_UNKNOWN and any other unlisted code reach the default branch
     * and are never abnormal.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_SYSTOLIC = 1;
    public static final int TYPE_DIASTOLIC = 2;
    public static final int TYPE_HEART_RATE = 3;
    public static final int TYPE_BLOOD_GLUCOSE = 4;
    public static final int TYPE_WEIGHT = 5;

    /**
     * Period keys, each mapped to one label by getChoiceItemString. A key outside 0 to 8 matches
     * no case and gives an empty string.
     */
    public static final int KEY_BG_PERIOD_B_BREAKFAST = 0;
    public static final int KEY_BG_PERIOD_A_BREAKFAST = 1;
    public static final int KEY_BG_PERIOD_B_LUNCH = 2;
    public static final int KEY_BG_PERIOD_A_LUNCH = 3;
    public static final int KEY_BG_PERIOD_B_DINNER = 4;
    public static final int KEY_BG_PERIOD_A_DINNER = 5;
    public static final int KEY_BG_PERIOD_B_SLEEP = 6;
    public static final int KEY_BG_PERIOD_EMPTY_STOMACH = 7;
    public static final int KEY_BG_PERIOD_OTHERS = 8;

    public static final int HW_RANGE_MIN_Systolic = 40;
    public static final int HW_RANGE_MAX_Systolic = 300;
    public static final int HW_RANGE_MIN_Diastolic = 30;
    public static final int HW_RANGE_MAX_Diastolic = 200;
    public static final int HW_RANGE_MIN_Pulse = 40;
    public static final int HW_RANGE_MAX_Pulse = 220;
    public static final int HW_RANGE_MIN_BloodGlucose = 10;
    public static final int HW_RANGE_MAX_BloodGlucose = 900;

    public static final float HW_RANGE_MIN_BodyFat = 1f;
    public static final float HW_RANGE_MAX_BodyFat = 99.9f;
    public static final float HW_RANGE_MIN_BMI = 1;
    public static final float HW_RANGE_MAX_BMI = 99.9f;
    public static final int HW_RANGE_MIN_Weight = 2;
    public static final int HW_RANGE_MAX_Weight = 300;

    /**
     * The bounds are inclusive in isAbnormal, so a heart rate of 60 or 120 is normal and 59 or 121
     * is abnormal.
     */
    public static final int RANGE_MIN_HEART_RATE = 60;
    public static final int RANGE_MAX_HEART_RATE = 120;

    /**
     * isAbnormal reads only the empty-stomach pair for every blood glucose value, whatever the
     * period. For example, 141 is abnormal and 140 is not.
     */
    public static final int RANGE_MIN_BG_EMPTY_STOMACH = 70;
    public static final int RANGE_MAX_BG_EMPTY_STOMACH = 140;
    public static final int RANGE_MIN_BG_ATER_MEAL = 70;
    public static final int RANGE_MAX_BG_ATER_MEAL = 140;
    public static final int RANGE_MIN_BG_BEFORE_SLEEP = 70;
    public static final int RANGE_MAX_BG_BEFORE_SLEEP = 120;

    public static final int RANGE_MIN_WEIGHT = 2;
    public static final int RANGE_MAX_WEIGHT = 360;
    public static final int RANGE_MIN_BMI = 1;
    public static final int RANGE_MAX_BMI = 50;
    public static final int RANGE_MIN_BODY_FAT = 1;
    public static final int RANGE_MAX_BODY_FAT = 50;

    /**
     * These are not final because loadUserConfigSetting overwrites them with the paired device's
     * ranges. The defaults stay in effect only until a device info row is found. With the
     * defaults, a systolic reading of 131 is abnormal and 130 is normal.
     */
    public static int RANGE_MIN_SYSTOLIC = 0;
    public static int RANGE_MAX_SYSTOLIC = 130;
    public static int RANGE_MIN_DIASTOLIC = 0;
    public static int RANGE_MAX_DIASTOLIC = 90;

    private static final String TAG = Tag.Companion.getHEADER()+ RecordParameter.class.getSimpleName();

    /**
     * Returns true when dValue falls outside the inclusive range for its type. The optional
     * strings argument is read only for its first element. An exception inside the try is logged
     * and the result is false. A failure in loadUserConfigSetting, which runs before the try,
     * reaches the caller instead.
     */
    public static boolean isAbnormal(double dValue, int type, String... strings) {
        boolean bResult = false;
        // The device bounds are refreshed before the comparison so blood pressure is judged by the
        // ranges stored for the paired watch. This runs a repository query on every call.
        loadUserConfigSetting();
        try {
            String strPeriodStatus = "";
            if ((null != strings) && (0 < strings.length)) {
                strPeriodStatus = strings[0];
            }
            switch (type) {
                case TYPE_SYSTOLIC:
                    // For example, a systolic value of 135 against a device maximum of 130 returns
                    // true.
                    bResult = dValue < RANGE_MIN_SYSTOLIC || dValue > RANGE_MAX_SYSTOLIC;
                    break;
                case TYPE_DIASTOLIC:
                    bResult = dValue < RANGE_MIN_DIASTOLIC || dValue > RANGE_MAX_DIASTOLIC;
                    break;
                case TYPE_HEART_RATE:
                    bResult = dValue < RANGE_MIN_HEART_RATE || dValue > RANGE_MAX_HEART_RATE;
                    break;
                case TYPE_BLOOD_GLUCOSE:
                    int iMin = RANGE_MIN_BG_EMPTY_STOMACH;
                    int iMax = RANGE_MAX_BG_EMPTY_STOMACH;
                    bResult = dValue < iMin || dValue > iMax;
                    break;
                case TYPE_WEIGHT:
                    // Weight counts as normal from 2 to 360. A value of 1.5 returns true.
                    bResult = (dValue < RANGE_MIN_WEIGHT) || (dValue > RANGE_MAX_WEIGHT);
                    break;
                default:
                    bResult = false;
                    break;
            }
        } catch (Exception ex) {
            Log.e(TAG, "[isAbnormal] error ="+ex.toString());
        }

        return bResult;
    }

    /**
     * Resolves each key through the Context's string resources, so the label follows the current
     * locale. An unknown key returns an empty string, not null.
     */
    public static String getChoiceItemString(Context context, int iChoiceKey){
        String strChoiceItem = "";
        switch(iChoiceKey) {
            case KEY_BG_PERIOD_B_BREAKFAST:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_b_breakfast);
                break;
            case KEY_BG_PERIOD_A_BREAKFAST:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_a_breakfast);
                break;
            case KEY_BG_PERIOD_B_LUNCH:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_b_lunch);
                break;
            case KEY_BG_PERIOD_A_LUNCH:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_a_lunch);
                break;
            case KEY_BG_PERIOD_B_DINNER:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_b_dinner);
                break;
            case KEY_BG_PERIOD_A_DINNER:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_a_dinner);
                break;
            case KEY_BG_PERIOD_B_SLEEP:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_b_sleep);
                break;
            case KEY_BG_PERIOD_EMPTY_STOMACH:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_empty);
                break;
            case KEY_BG_PERIOD_OTHERS:
                strChoiceItem = context.getString(R.string.handwriting_period_choice_other);
                break;
        }
        return  strChoiceItem;
    }

    /**
     * Looks up the stored device info by the paired watch serial number and copies only its four
     * blood pressure bounds. When no row matches, the fields keep whatever values they held
     * before, which may come from an earlier device rather than the defaults.
     */
    private static void loadUserConfigSetting(){
        UserConfigs pUserConfig = UserConfigs.getInstance();
        String strPairedDeviceId = pUserConfig.getPairedWatchSerialNumber();
        DailyDataRepository repo = new DailyDataRepository(MainApplication.Companion.applicationContext());
        DeviceInfo02 deviceInfo = repo.queryDeviceInfoEntityByDeviceId(strPairedDeviceId);
        if(deviceInfo != null){
            RANGE_MIN_SYSTOLIC = deviceInfo.getBpSysRangeMin();
            RANGE_MAX_SYSTOLIC = deviceInfo.getBpSysRangeMax();
            RANGE_MIN_DIASTOLIC = deviceInfo.getBpDiaRangeMin();
            RANGE_MAX_DIASTOLIC = deviceInfo.getBpDiaRangeMax();
        }
    }
}
