/*
 * Stores the user's app, account, profile, paired-device and watch settings in one private
 * SharedPreferences file, reached through a lazily created singleton shared by the whole process.
 * Every setter except setUpdateEpoTime commits its write synchronously. Most getters read a single
 * key and return a hard-coded fallback when the key was never written or after loginOtherUser has
 * wiped the file. A few methods do more than read or write one key: setUserProfileBirthday also
 * derives and stores an age, setPairedWatchDeviceVersion can change a static field on
 * Watch02BleAPI, and the cloud firmware version methods pick one of two keys from the stored model
 * id, so that id should be saved before they run. Some values span several keys, such as an
 * indexed list, a value with its unit, or per-number and per-serial keys built by appending to a
 * base key.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.MainApplication;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.Watch02BleAPI;
import com.teltario.mbsw.vivowatch_2.matrix.more.model.DeviceState;
import com.teltario.mbsw.vivowatch_2.model.DeviceModel;
import com.teltario.mbsw.vivowatch_2.utils.DeviceVersion;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

// Container class for user setups
public class UserConfigs {

    /**
     * Log tag built from the shared header plus this class's simple name; every log call in the
     * class uses it.
     */
    private static final String TAG = Tag.Companion.getHEADER() + UserConfigs.class.getSimpleName();

    // --- User configs --- //

    private static final String VIVO_USER_USERCONFIGS = "vivo_user_userconfigs";
    /**
     * Volatile so that a thread which sees a non-null value in the unlocked first check of
     * getInstance also sees the fully built object with its preferences handle. Double-checked
     * locking depends on this.
     */
    private static volatile UserConfigs sInstance = null;

    /**
     * The string values of these constants are the keys on disk. If one is changed, its getter
     * returns the default for anything saved under the old string, and the old entry stays in the
     * file until loginOtherUser clears it.
     */
    private static final String APP_FIRST_USE = "AppFirstUse";
    private static final String APP_FIRST_CLOUD_REMINDER = "AppFirstCloudReminder";
    private static final String APP_LAST_CLOUD_REMINDER_TIME = "AppLastCloudReminderTime";
    private static final String PAIRED_WATCH_AHEAD_TIME = "PairedWatchAheadTime";
    private static final String PAIRED_WATCH_AUTH_KEY = "PairedWatchAuthKey";
    private static final String PAIRED_WATCH_LAST_DAY_STEPS = "PairedWatchLastDaySteps";
    private static final String PAIRED_WATCH_PREVIOUS_LAST_DAY_STEPS = "PairedWatchPreviousLastDaySteps";
    private static final String PAIRED_WATCH_LAST_DAY_CALORIES = "PairedWatchLastDayCalories";
    private static final String PAIRED_WATCH_FACE = "PairedWatchFace";
    private static final String WATCH_TARGET_STEPS_PER_DAY = "WatchTargetStepsPerDay";
    private static final String WATCH_TARGET_CALORIES_PER_DAY = "WatchTargetCaloriesPerDay";
    private static final String WOMAN_IS_FIRST_SAVE = "WomanIsFirstSave";
    private static final String GPS_LATITUDE = "GpsLatitude";
    private static final String GPS_LONGITUDE = "GpsLongitude";
    private static final String HAS_NEW_DEFAULT_FACE = "HasNewDefaultFace";
    private static final String SERVER_WATCH_FACE_LIST = "ServerWatchFaceList";
    private static final String IS_UPDATE_DEFAULT_WATCH_FACE = "isUpdateDefaultWatchFace";
    private static final String APP_FACE_VERSION = "Face_Version";
    private static final String WATCH_FACE_SLOT_ID = "WatchFaceSlotId";
    private static final String STRAVA_USER_AGREE_PRIVACY_VERSION = "StravaUserAgreePrivacyVersion";
    private static final String STRAVA_SET_USER_AGREE_PRIVACY_SUCCESS = "StravaSetUserAgreePrivacySuccess";
    /**
     * Pattern that calculateUserProfileAge uses to parse stored birthdays such as "1990/07/20".
     * The fixed locale keeps parsing independent of the device's language settings.
     */
    public static final SimpleDateFormat SDF_BIRTHDAY = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    //Statement constant
    private static final String USER_AGREE_PRIVACY_VERSION = "UserAgreePrivacyVersion";

    //Paired watch
    private static final String PAIRED_WATCH_SERVICE_DISCOVERED = "PairedWatchServiceDiscovered";
    private static final String PAIRED_WATCH_UPDATE_TIME = "PairedWatchUpdateTime";
    private static final String PREVIOUS_TIMEZONE_OFFSET = "PreviousTimezone";
    private static final String PAIRED_WATCH_HEALTH_DATA_UPDATE_TIME = "PairedWatchHealthDataUpdateTime";
    private static final String PAIRED_WATCH_OLDEST_HEALTH_DATA_TIME = "PairedWatchOldestHealthDataTime";
    private static final String CLOUD_LAST_SYNC_TIME = "CloudLastSyncTime";
    private static final String PAIRED_WATCH_SERIAL_NUMBER = "PairedWatchSerialNumber";
    /**
     * Also the prefix of the per-serial keys built in setPairedWatchMacAddressBySerialNum.
     */
    private static final String PAIRED_WATCH_MAC_ADDRESS = "PairedWatchMacAddress";
    private static final String PAIRED_WATCH_NAME = "PairedWatchName";
    private static final String PAIRED_WATCH_MODEL_ID = "PairedWatchModelId";
    private static final String PAIRED_WATCH_HANDWRITING_NUMBER = "PairedWatchHandwritingNumber";
    private static final String PAIRED_WATCH_BATTERY = "PairedWatchBattery";
    private static final String PAIRED_WATCH_FW_VERSION = "PairedWatchFwVersion";
    /**
     * Under this exact key the number of stored version entries is kept. The same string followed
     * by an index (0, 1, ...) is the key of each entry, as written by setPairedWatchDeviceVersion.
     */
    private static final String PAIRED_WATCH_DEVICE_VERSION = "PairedWatchDeviceVersion";

    //Paired Device
    private static final String PAIRED_DEVICE_MAC_ADDRESS = "PairedDeviceMacAddress";
    private static final String PAIRED_DEVICE_NAME = "PairedDeviceName";
    private static final String PAIRED_DEVICE_BATTERY = "PairedDeviceBattery";

    //Watch setup
    private static final String CLOUD_FIRMWARE_VERSION_SP = "CloudFirmwareVersionSP";
    private static final String CLOUD_FIRMWARE_VERSION_BP = "CloudFirmwareVersionBP";
    private static final String LAST_FW_AVAILABLE_TIME = "LastFWAvailableTime";
    @Deprecated
    private static final String NEW_FW_AVAILABLE = "NewFWAvailable";
    private static final String SHOW_FW_UPGRADE_DIALG_TIME = "ShowFWUGDialogTime";
    private static final String PAIRED_WATCH_LANGUAGE = "PairedWatchLanguage";
    private static final String MORE_BACKGROUND_MEASURE_SWITCH_BP = "MoreBackgroundMeasureSwitch_BP";
    private static final String MORE_BACKGROUND_MEASURE_VALUE_BP = "MoreBackgroundMeasureValue_BP";
    // epo update
    private static final String GPS_EPHEMERIS_AUTO_UPDATE = "GpsEphemerisAutoUpdate";
    private static final String PTT_GRAPH_SETTING = "PTTGraphSetting";
    private static final String CORRECTION_DATA = "CorrectionData";
    private static final String EPO_UPDATE_TIME = "EpoUpdateTime";

    //User profile
    private static final String USER_PROFILE_IMAGE_PATH = "UserProfileImagePath";
    private static final String USER_PROFILE_NAME = "UserProfileName";
    private static final String USER_PROFILE_BIRTHDAY = "UserProfileBirthday";
    private static final String USER_PROFILE_AGE = "UserProfileAge";
    private static final String USER_PROFILE_GENDER = "UserProfileGender";
    private static final String USER_PROFILE_HEIGHT = "UserProfileHeight";
    private static final String USER_PROFILE_HEIGHT_UNIT = "UserProfileHeightUnit";
    private static final String USER_PROFILE_WEIGHT = "UserProfileWeight";
    private static final String USER_PROFILE_WEIGHT_UNIT = "UserProfileWeightUnit";
    private static final String USER_PROFILE_WEARING_HAND = "UserProfileWearingHand";
    private static final String USER_PROFILE_UNIT = "UserProfileUnit";
    private static final String USER_PROFILE_OOBE_SET_DONE = "UserProfileOOBESetDone";

    private static final String CLOUD_IS_USER_LOGIN = "CloudIsUserLogin";
    private static final String CLOUD_FORCE_LOGOUT = "CloudForceLogout";
    private static final String APP_LAST_LOGIN_TIME = "AppLastLoginTime";
    private static final String CN_AREA_ENABLE_TEST_VERSION = "CNAreaEnableTestVersion";
    private static final String LOGIN_USER_CUS_ID = "LoginUserCusID";
    private static final String LOGIN_USER_TICKET = "LoginUserTicket";
    private static final String LOGIN_USER_ACCOUNT = "LoginUserAccount";
    private static final String LOGIN_USER_ACCOUNT_REMEMBER_SWITCH = "LoginUserAccountRememverSwitch";
    private static final String WEIXIN_OPEN_ID = "WeixinOpenId";
    private static final String WEIXIN_ACCESS_TOKEN = "WeixinAccessToken";
    private static final String WEIXIN_REFRESH_TOKEN = "WeixinRefreshToken";
    private static final String LOGIN_USER_EMAIL = "LoginUserEmail";

    //Watch alarm
    private static final String WATCH_ALARM_STATUS = "WatchAlarmStatus";
    /**
     * This key and WATCH_ALARM_STATUS are prefixes: the alarm number is appended, so alarm 2's
     * time lives under "WatchAlarmTime2".
     */
    private static final String WATCH_ALARM_TIME = "WatchAlarmTime";
    private static final String WATCH_TIME_MODE = "WatchTimeMode";

    //Notifications
    private static final String NOTIFICATION_SUPPORT_APP_LIST = "NotificationSupportAppList";
    private static final String NOTIFICATION_APP_BLACK_LIST = "NotificationAppBlackList";
    private static final String NOTIFICATION_VIBRATION_ENABLED = "NotificationVibrationEnabled";
    private static final String NOTIFICATION_INCOMING_CALL_ENABLED = "NotificationIncomingCallEnable";
    private static final String NOTIFICATION_SMS_ENABLED = "NotificationSMSEnable";
    private static final String NOTIFICATION_MOVEMENT_REMIDER_ENABLED = "NotificationMovementReminderEnable";
    private static final String NOTIFICATION_TARGT_ACHIEVE_ENABLED = "NotificationTargetAchieveEnable";
    private static final String NOTIFICATION_MESSAGE_ENABLED = "NotificationMessageEnabled";

    //Google Fit
    private static final String GOOGLE_FIT_CONNECT_ENABLE = "GoogleFitConnectEnable";
    private static final String GOOGLE_FIT_CONNECT_TIME = "GoogleFitConnectTime";

    private static final String BARCODE = "Barcode";

    // Cloud
    private static final String CLOUD_BACKUP_WAY = "CloudBackupWay";
    private static final String CLOUD_HANDWRITING_UPGRADE = "CloudHandwritingUpgrade";

    // watch data
    private static final String WATCH_PARAM_GPS_SWITCH = "WatchParamGpsSwitch";
    private static final String WATCH_PARAM_AUTO_SYNC_SWITCH = "WatchParamAutoSyncSwitch";
    private static final String WATCH_PARAM_STRIDE_LENGTH_UNIT = "WatchParamStrideLengthUnit";
    private static final String WATCH_PARAM_STRIDE_LENGTH = "WatchParamStrideLength";
    private static final String WATCH_PARAM_RUN_DIST_ADJUST_RATIO = "WatchParamRunningDistanceAdjustmentRatio";
    private static final String WATCH_PARAM_WARNING_HEART_RATE = "WatchParamWarningHeartRate";
    private static final String WATCH_PARAM_BLOOD_PRESSURE_SYS_MIN = "WatchParamBloodPressureSysMin";
    private static final String WATCH_PARAM_BLOOD_PRESSURE_SYS_MAX = "WatchParamBloodPressureSysMax";
    private static final String WATCH_PARAM_BLOOD_PRESSURE_DIA_MIN = "WatchParamBloodPressureDiaMin";
    private static final String WATCH_PARAM_BLOOD_PRESSURE_DIA_MAX = "WatchParamBloodPressureDiaMax";
    private static final String WATCH_PARAM_WEIXIN_SWITCH = "WatchParamWeixinSwitch";

    //authorizationlist
    private static final String FAMILY_LIST = "familylist";
    private static final String AUTHORIZATION_LIST = "authorizationlist";

    // Strava
    private static final String STRAVA_LOGIN = "StravaLogin";

    // Health edu info
    private static final String HEALTH_EDU_INFO_UPDATE_VERSION = "HealthEduInfoUpdateVersion";
    private static final String HEALTH_EDU_INFO_UPDATE_VIEW_TIMES = "HealthEduInfoUpdateViewTimes";


    // for cleansyncsteps
    private static final String CLEAN_SYNCDATE_TIMEZONE = "CleanSyncDateTimezone";

    /**
     * Convenience form for callers without a Context; it takes the application context from
     * MainApplication.
     */
    public static UserConfigs getInstance() {
        return getInstance(MainApplication.Companion.applicationContext());
    }

    /**
     * Creates the singleton lazily with double-checked locking. The outer null check skips the
     * lock once the instance exists, and the inner check under the class lock stops two racing
     * threads from each building one. The instance is always built from MainApplication's
     * application context.
     */
    public static UserConfigs getInstance(Context context) {
        if (null == sInstance) {
            synchronized (UserConfigs.class) {
                if (null == sInstance) {
                    sInstance = new UserConfigs(MainApplication.Companion.applicationContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Handle to the single private preferences file that every accessor reads and writes; assigned
     * once in the constructor.
     */
    private SharedPreferences m_spfs;

    private UserConfigs(Context context) {
        m_spfs = context.getSharedPreferences(VIVO_USER_USERCONFIGS, Context.MODE_PRIVATE);
    }

    /**
     * Blanks only the login ticket. The login flag, account, profile and paired-watch keys keep
     * their values, unlike loginOtherUser, which empties the whole file.
     */
    public void logoutClearConfigs() {
        setUserTicket("");
    }



    /**
     * Removes every key in this file, so each getter falls back to its default afterwards:
     * getAppFirstUse reads true again and the paired MAC address reads as an empty string. The
     * clear is committed synchronously, so reads made right after see the wiped state.
     */
    public void loginOtherUser() {
        m_spfs.edit().clear().commit();
    }

    public void setAppFirstUse(boolean value) {
        m_spfs.edit().putBoolean(APP_FIRST_USE, value).commit();
    }


    /**
     * Defaults to true, so a fresh install or a wiped file reads as first use until false has been
     * stored.
     */
    public boolean getAppFirstUse() {
        return m_spfs.getBoolean(APP_FIRST_USE, true);
    }

    public void setAppFirstCloudReminder(boolean value) {
        m_spfs.edit().putBoolean(APP_FIRST_CLOUD_REMINDER, value).commit();
    }

    /**
     * Also defaults to true, so the first cloud reminder counts as pending until it is switched
     * off.
     */
    public boolean getAppFirstCloudReminder() {
        return m_spfs.getBoolean(APP_FIRST_CLOUD_REMINDER, true);
    }

    public void setAppLastCloudReminderTime(int value) {
        m_spfs.edit().putInt(APP_LAST_CLOUD_REMINDER_TIME, value).commit();
    }

    /**
     * -1 is returned when no reminder time is stored; a stored -1 cannot be told apart from that
     * case.
     */
    public int getAppLastCloudReminderTime() {
        return m_spfs.getInt(APP_LAST_CLOUD_REMINDER_TIME, -1);
    }

    public void setAppIsLogin(boolean value) {
        m_spfs.edit().putBoolean(CLOUD_IS_USER_LOGIN, value).commit();
    }

    /**
     * false until setAppIsLogin(true) is stored; logoutClearConfigs does not reset this flag.
     */
    public boolean getAppIsLogin() {
        return m_spfs.getBoolean(CLOUD_IS_USER_LOGIN, false);
    }

    public void setForceLogout(boolean value) {
        m_spfs.edit().putBoolean(CLOUD_FORCE_LOGOUT, value).commit();
    }

    public boolean getForceLogout() {
        return m_spfs.getBoolean(CLOUD_FORCE_LOGOUT, false);
    }

    public void setAppLastLoginTime(long value) {
        m_spfs.edit().putLong(APP_LAST_LOGIN_TIME, value).commit();
    }

    public void setUserAgreePrivacyVersion(int version) {
        m_spfs.edit().putInt(USER_AGREE_PRIVACY_VERSION, version).commit();
    }

    public int getUserAgreePrivacyVersion() {
        // 0 until a privacy version has been stored; the Strava privacy version below follows the
        // same rule under its own key.
        return m_spfs.getInt(USER_AGREE_PRIVACY_VERSION, 0);
    }

    public void setStravaUserAgreePrivacyVersion(int version) {
        m_spfs.edit().putInt(STRAVA_USER_AGREE_PRIVACY_VERSION, version).commit();
    }

    public int getStravaUserAgreePrivacyVersion() {
        return m_spfs.getInt(STRAVA_USER_AGREE_PRIVACY_VERSION, 0);
    }

    public void setStravaUserAgreePrivacySuccess(boolean result) {
        m_spfs.edit().putBoolean(STRAVA_SET_USER_AGREE_PRIVACY_SUCCESS, result).commit();
    }

    public boolean getStravaUserAgreePrivacySuccess() {
        // false until a Strava privacy agreement result has been stored; kept apart from the
        // agreed version number.
        return m_spfs.getBoolean(STRAVA_SET_USER_AGREE_PRIVACY_SUCCESS, false);
    }

    public long getAppLastLoginTime() {
        // Long.MIN_VALUE is returned when no login time is stored, so any real stored time
        // compares greater than it.
        return m_spfs.getLong(APP_LAST_LOGIN_TIME, Long.MIN_VALUE);
    }

    public void setCNAreaEnableTestVersion(boolean value) {
        m_spfs.edit().putBoolean(CN_AREA_ENABLE_TEST_VERSION, value).commit();
    }

    public boolean getCNAreaEnableTestVersion() {
        return m_spfs.getBoolean(CN_AREA_ENABLE_TEST_VERSION, false);
    }

    public void setUserCusId(String cusId) {
        m_spfs.edit().putString(LOGIN_USER_CUS_ID, cusId).commit();
    }

    public String getUserCudId() {
        // Pairs with setUserCusId and returns an empty string when no id is stored.
        return m_spfs.getString(LOGIN_USER_CUS_ID, "");
    }

    public void setUserTicket(String ticket) {
        m_spfs.edit().putString(LOGIN_USER_TICKET, ticket).commit();
    }

    /**
     * Returns an empty string both when no ticket is stored and after logoutClearConfigs.
     */
    public String getUserTicket() {
        return m_spfs.getString(LOGIN_USER_TICKET, "");
    }

    public void setUserAccount(String account) {
        m_spfs.edit().putString(LOGIN_USER_ACCOUNT, account).commit();
    }

    public String getUserAccount() {
        return m_spfs.getString(LOGIN_USER_ACCOUNT, "");
    }

    public void setUserAccountRememberSwitch(boolean state) {
        m_spfs.edit().putBoolean(LOGIN_USER_ACCOUNT_REMEMBER_SWITCH, state).commit();
    }

    public boolean getUserAccountRememberSwitch() {
        // The remember-account switch defaults to on and reads true until it is explicitly
        // switched off.
        return m_spfs.getBoolean(LOGIN_USER_ACCOUNT_REMEMBER_SWITCH, true);
    }

    public void setWeixinOpenId(String weixinOpenId) {
        m_spfs.edit().putString(WEIXIN_OPEN_ID, weixinOpenId).commit();
    }

    public String getWeixinOpenId() {
        // The Weixin getters fall back to the literal "none" instead of an empty string, so a
        // check for a missing value has to compare against that text.
        return m_spfs.getString(WEIXIN_OPEN_ID, "none");
    }

    public void setWeixinAccessToken(String weixinAccessToken) {
        m_spfs.edit().putString(WEIXIN_ACCESS_TOKEN, weixinAccessToken).commit();
    }

    public String getWeixinAccessToken() {
        return m_spfs.getString(WEIXIN_ACCESS_TOKEN, "none");
    }

    public void setWeixinRefreshToken(String weixinRefreshToken) {
        m_spfs.edit().putString(WEIXIN_REFRESH_TOKEN, weixinRefreshToken).commit();
    }

    public String getWeixinRefreshToken() {
        return m_spfs.getString(WEIXIN_REFRESH_TOKEN, "none");
    }

    @Deprecated
    public void setUserProfileImagePath(String imagePath) {
        m_spfs.edit().putString(USER_PROFILE_IMAGE_PATH, imagePath).commit();
    }

    @Deprecated
    public String getUserprofileImagePath() {
        return m_spfs.getString(USER_PROFILE_IMAGE_PATH, "");
    }

    public void setUserProfileName(String name) {
        m_spfs.edit().putString(USER_PROFILE_NAME, name).commit();
    }

    public String getUserProfileName() {
        return m_spfs.getString(USER_PROFILE_NAME, "");
    }

    /**
     * A null birthday is logged as an error and nothing is written, and the stored age is left
     * unchanged as well.
     */
    public void setUserProfileBirthday(String birth) {
        if (null == birth) {
            Log.e(TAG, "[setBirth] Null param.");
            return;
        }
        // The birthday must be committed before the age is calculated, because
        // calculateUserProfileAge reads it back from the preferences, not from the argument.
        m_spfs.edit().putString(USER_PROFILE_BIRTHDAY, birth).commit();
        //also update age
        int age = calculateUserProfileAge();
        // An age of 0 leaves the previously stored age in place. That happens on a parse failure,
        // on a birthday less than a year back, or on a string too short to parse. A birthday in
        // the future gives a negative age, which is stored.
        if (age != 0) {
            setUserProfileAge(age);
        }
    }

    public String getUserProfileBirthday() {
        // The fallback "1980/01/01" is parsed by calculateUserProfileAge just like a stored value.
        return m_spfs.getString(USER_PROFILE_BIRTHDAY, "1980/01/01");
    }

    /**
     * Private: the age is written only from setUserProfileBirthday, so no caller outside this
     * class can set it.
     */
    private void setUserProfileAge(int age) {
        m_spfs.edit().putInt(USER_PROFILE_AGE, age).commit();
    }

    public int getUserProfileAge() {
        // Reads 18 until a birthday has produced a non-zero age.
        return m_spfs.getInt(USER_PROFILE_AGE, 18);
    }

    public void setUserProfileGender(int gender) {
        m_spfs.edit().putInt(USER_PROFILE_GENDER, gender).commit();
    }

    public int getUserProfileGender() {
        return m_spfs.getInt(USER_PROFILE_GENDER, 1);
    }

    /**
     * Value and unit go under separate keys and are read back through getUserProfileHeight and
     * getUserProfileHeightUnit. The value is stored as given, and nothing converts it when the
     * unit changes.
     */
    public void setUserProfileHeight(float value, int unit) {
        m_spfs.edit().putFloat(USER_PROFILE_HEIGHT, value).commit();
        m_spfs.edit().putInt(USER_PROFILE_HEIGHT_UNIT, unit).commit();
    }

    public float getUserProfileHeight() {
        // 170 is returned with unit 0 when no height is stored.
        return m_spfs.getFloat(USER_PROFILE_HEIGHT, 170);
    }

    public int getUserProfileHeightUnit() {
        return m_spfs.getInt(USER_PROFILE_HEIGHT_UNIT, 0);
    }

    /**
     * Same pattern as the height: value and unit are kept in separate keys and stored as given,
     * with defaults 65 and unit 0.
     */
    public void setUserProfileWeight(float value, int unit) {
        m_spfs.edit().putFloat(USER_PROFILE_WEIGHT, value).commit();
        m_spfs.edit().putInt(USER_PROFILE_WEIGHT_UNIT, unit).commit();
    }

    public float getUserProfileWeight() {
        return m_spfs.getFloat(USER_PROFILE_WEIGHT, 65);
    }

    public int getUserProfileWeightUnit() {
        return m_spfs.getInt(USER_PROFILE_WEIGHT_UNIT, 0);
    }

    public void setUserProfileWearingHand(int hand) {
        m_spfs.edit().putInt(USER_PROFILE_WEARING_HAND, hand).commit();
    }

    public int getUserProfileWearingHand() {
        return m_spfs.getInt(USER_PROFILE_WEARING_HAND, 0);
    }

    public void setUserProfileUnit(int value) {
        m_spfs.edit().putInt(USER_PROFILE_UNIT, value).commit();
    }

    public int getUserProfileUnit() {
        // This general unit defaults to 1, unlike the height and weight units, which default to 0.
        return m_spfs.getInt(USER_PROFILE_UNIT, 1);
    }

    public void setUserProfileOOBESetDone(boolean value) {
        m_spfs.edit().putBoolean(USER_PROFILE_OOBE_SET_DONE, value).commit();
    }

    public boolean getUserProfileOOBESetDone() {
        // false until the setup flow stores true; loginOtherUser resets it to false.
        return m_spfs.getBoolean(USER_PROFILE_OOBE_SET_DONE, false);
    }

    /**
     * putBoolean takes a primitive, so the Boolean argument is auto-unboxed, and passing null
     * throws a NullPointerException instead of writing.
     */
    public void setPairedWatchServiceDiscovered(Boolean value) {
        m_spfs.edit().putBoolean(PAIRED_WATCH_SERVICE_DISCOVERED, value).commit();
    }

    public Boolean getPairedWatchServiceDiscovered() {
        // The primitive read is boxed on return, so this never returns null.
        return m_spfs.getBoolean(PAIRED_WATCH_SERVICE_DISCOVERED, false);
    }

    @Deprecated
    public void setPairedWatchAuthKey(String key) {
        // A null key is logged and ignored, leaving any stored key in place.
        if (null == key) {
            Log.e(TAG, "[setKey] Null param.");
            return;
        }
        m_spfs.edit().putString(PAIRED_WATCH_AUTH_KEY, key).commit();
    }

    @Deprecated
    public String getPairedWatchAuthKey() {
        return m_spfs.getString(PAIRED_WATCH_AUTH_KEY, "");
    }

    public void setPairedWatchLanguage(int languageId) {
        m_spfs.edit().putInt(PAIRED_WATCH_LANGUAGE, languageId).commit();
    }

    public int getPairedWatchLanguage() {
        return m_spfs.getInt(PAIRED_WATCH_LANGUAGE, 0);
    }

    public void setPairedWatchMacAddress(String addr) {
        // A null address is logged and skipped, so the previous address stays stored.
        if (null == addr) {
            Log.e(TAG, "[setAddr] Null param.");
            return;
        }
        m_spfs.edit().putString(PAIRED_WATCH_MAC_ADDRESS, addr).commit();
    }

    public String getPairedWatchMacAddress() {
        return m_spfs.getString(PAIRED_WATCH_MAC_ADDRESS, "");
    }

    /**
     * Keeps one address per serial number by appending the serial to the base key; serial "SN01"
     * is stored under "PairedWatchMacAddressSN01". A null serial is appended as the text "null";
     * only a null address is rejected.
     */
    public void setPairedWatchMacAddressBySerialNum(String serialNum, String addr) {
        if (null == addr) {
            Log.e(TAG, "[setAddr] Null param.");
            return;
        }
        m_spfs.edit().putString(PAIRED_WATCH_MAC_ADDRESS + serialNum, addr).commit();
    }

    public String getPairedWatchMacAddressBySerialNum(String serialNum) {
        // Returns an empty string for a serial that has no entry.
        return m_spfs.getString(PAIRED_WATCH_MAC_ADDRESS + serialNum, "");
    }

    public void setPairedWatchName(String name) {
        m_spfs.edit().putString(PAIRED_WATCH_NAME, name).commit();
    }

    public String getPairedWatchName() {
        return m_spfs.getString(PAIRED_WATCH_NAME, "");
    }

    public void setPairedWatchSerialNumber(String serial) {
        m_spfs.edit().putString(PAIRED_WATCH_SERIAL_NUMBER, serial).commit();
    }

    public String getPairedWatchSerialNumber() {
        return m_spfs.getString(PAIRED_WATCH_SERIAL_NUMBER, "");
    }

    public void setPairedWatchModelId(String id) {
        m_spfs.edit().putString(PAIRED_WATCH_MODEL_ID, id).commit();
    }

    public String getPairedWatchModelId() {
        return m_spfs.getString(PAIRED_WATCH_MODEL_ID, "");
    }

    @Deprecated
    public void setPairedWatchHandwritingNumber(String number) {
        m_spfs.edit().putString(PAIRED_WATCH_HANDWRITING_NUMBER, number).commit();
    }

    public String getPairedWatchHandwritingNumber() {
        // The fallback is the literal "HANDWRITE" rather than an empty string.
        return m_spfs.getString(PAIRED_WATCH_HANDWRITING_NUMBER, "HANDWRITE");
    }

    public void setPairedWatchBattery(int battery) {
        m_spfs.edit().putInt(PAIRED_WATCH_BATTERY, battery).commit();
    }

    public int getPairedWatchBattery() {
        // Reads 0 both when nothing is stored and when a battery level of 0 was stored.
        return m_spfs.getInt(PAIRED_WATCH_BATTERY, 0);
    }

    public void setPairedWatchFwVersion(String version) {
        m_spfs.edit().putString(PAIRED_WATCH_FW_VERSION, version).commit();
    }

    public String getPairedWatchFwVersion() {
        return m_spfs.getString(PAIRED_WATCH_FW_VERSION, "");
    }

    public void setTimeAhead(int hours) {
        m_spfs.edit().putInt(PAIRED_WATCH_AHEAD_TIME, hours).commit();
    }

    public int getTimeAhead() {
        return m_spfs.getInt(PAIRED_WATCH_AHEAD_TIME, 0);
    }

    public void setPairedWatchUpdateTime(long value) {
        m_spfs.edit().putLong(PAIRED_WATCH_UPDATE_TIME, value).commit();
    }

    public long getPairedWatchUpdateTime() {
        // This time and the other sync times below return 0 when nothing is stored, so a 0 here
        // means no time has been recorded.
        return m_spfs.getLong(PAIRED_WATCH_UPDATE_TIME, 0);
    }

    public void setLastSyncHealthDataTime(long value) {
        m_spfs.edit().putLong(PAIRED_WATCH_HEALTH_DATA_UPDATE_TIME, value).commit();
    }

    public long getLastSyncHealthDataTime() {
        return m_spfs.getLong(PAIRED_WATCH_HEALTH_DATA_UPDATE_TIME, 0);
    }

    public void setOldestHealthDataTime(long value) {
        m_spfs.edit().putLong(PAIRED_WATCH_OLDEST_HEALTH_DATA_TIME, value).commit();
    }

    public long getOldestHealthDataTime() {
        return m_spfs.getLong(PAIRED_WATCH_OLDEST_HEALTH_DATA_TIME, 0);
    }

    public void setCloudLastSyncTime(long value) {
        m_spfs.edit().putLong(CLOUD_LAST_SYNC_TIME, value).commit();
    }

    public long getCloudLastSyncTime() {
        return m_spfs.getLong(CLOUD_LAST_SYNC_TIME, 0);
    }

    public void setLastDaySteps(int steps) {
        // Storing a new last-day count does not copy the old one into the previous-day key; the
        // two keys are written independently.
        m_spfs.edit().putInt(PAIRED_WATCH_LAST_DAY_STEPS, steps).commit();
    }

    public int getLastDaySteps() {
        return m_spfs.getInt(PAIRED_WATCH_LAST_DAY_STEPS, 0);
    }

    public void setLastDayCalories(int value) {
        m_spfs.edit().putInt(PAIRED_WATCH_LAST_DAY_CALORIES, value).commit();
    }

    public int getLastDayTotalCalories() {
        return m_spfs.getInt(PAIRED_WATCH_LAST_DAY_CALORIES, 0);
    }

    public void setPreviousLastDaySteps(int steps) {

        m_spfs.edit().putInt(PAIRED_WATCH_PREVIOUS_LAST_DAY_STEPS, steps).commit();
    }

    public int getPreviousLastDaySteps() {

        return m_spfs.getInt(PAIRED_WATCH_PREVIOUS_LAST_DAY_STEPS, 0);
    }

    /**
     * Stores the list as a count under the base key plus one key per entry, base key followed by
     * the index. ["1.0","2.0"] writes count 2, "PairedWatchDeviceVersion0"="1.0" and
     * "PairedWatchDeviceVersion1"="2.0". A null list stores a count of 0 and no entries. Entries
     * past the new count, left by an earlier longer list, stay in the file, but the getter reads
     * only up to the stored count.
     */
    public void setPairedWatchDeviceVersion(List<String> value) {
        int versionKeyLength = 0;
        if (value != null) {
            versionKeyLength = value.size();
        }
        // The count is committed before the entries, and each entry is committed on its own.
        m_spfs.edit().putInt(PAIRED_WATCH_DEVICE_VERSION, versionKeyLength).commit();
        for (int i = 0; i < versionKeyLength; ++i) {
            m_spfs.edit().putString(PAIRED_WATCH_DEVICE_VERSION + i, value.get(i)).commit();
        }
        // Only a non-empty list is examined, and only when the stored model id is "HC-A04", so the
        // model id must be saved before this call for the check to take effect.
        if (versionKeyLength > 0) {

            // Special dealing for watch_02
            if (getPairedWatchModelId().equals("HC-A04")) {
                // Only the first entry of the list is compared.
                final String sp_version = value.get(0);
                // Qualifies from version 2.21 on, compared part by part, so "2.21", "3.05" and
                // "2.21.1" qualify; "2.20" and "2.5" do not. Spaces around each part are trimmed,
                // and a part that is not an integer, such as "2.1a", counts as 0.
                if (DeviceState.isVersionAtLeast(sp_version, 2.21f)) {
                    // Writes a static field shared with Watch02BleAPI; nothing in this class sets
                    // it back when a lower version is stored later.
                    Watch02BleAPI.dailyDataCommandPayload = 74;
                }
            }
        }
    }

    /**
     * Rebuilds the list stored by setPairedWatchDeviceVersion, filling each missing entry from
     * DeviceVersion's default array at the same index. Any exception is logged, and the entries
     * collected so far are returned, so the list can be shorter than the count or empty but is
     * never null.
     */
    public List<String> getPairedWatchDeviceVersion() {
        final List<String> versionList = new ArrayList<>();
        try {
            // 10 entries are assumed only when no count has ever been stored; a stored count of 0
            // gives an empty list.
            int length = m_spfs.getInt(PAIRED_WATCH_DEVICE_VERSION, 10);

            for (int i = 0; i < length; ++i) {
                // The default array is indexed for every entry, even for entries that are stored.
                // An index past the end of that array throws, and the catch below then ends the
                // loop.
                String result = m_spfs.getString(PAIRED_WATCH_DEVICE_VERSION + i, DeviceVersion.Companion.getDefaultVersion()[i]);
                versionList.add(result);
            }
        } catch (Exception ex) {
            Log.e(TAG, "[getPairedWatchDeviceVersion] ex: " + ex.toString());
        }
        return versionList;
    }

    /**
     * Resets both model-specific firmware versions to "0;0;0", the same value the getter falls
     * back to. The && stops after a failed first commit, so the SP key is reset only if the BP
     * reset succeeded; true means both were written.
     */
    public boolean clearCloudFWVersion() {
        return m_spfs.edit().putString(CLOUD_FIRMWARE_VERSION_BP, "0;0;0").commit()
                && m_spfs.edit().putString(CLOUD_FIRMWARE_VERSION_SP, "0;0;0").commit();
    }

    /**
     * Joins the parts with a trailing separator, so {"1","2","3"} becomes "1;2;3;". A null array
     * throws, and an empty array stores an empty string.
     */
    public boolean setCloudFwVersion(String[] value) {
        StringBuilder con = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            con.append(value[i]);
            con.append(";");
        }

        // The key comes from the stored model id: the BP key when it equals VIVOWATCH_BP's model
        // string, the SP key otherwise. Storing a different model id later sends reads to the
        // other key. The result of commit is returned.
        return getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_BP.getModel()) ? m_spfs.edit().putString(CLOUD_FIRMWARE_VERSION_BP, con.toString()).commit() :
                m_spfs.edit().putString(CLOUD_FIRMWARE_VERSION_SP, con.toString()).commit();
    }

    public String[] getCloudFwVersion() {
        // Uses the same model-id rule as setCloudFwVersion to choose the key; a missing key gives
        // "0;0;0".
        String version = getPairedWatchModelId().equals(DeviceModel.VIVOWATCH_BP.getModel()) ? m_spfs.getString(CLOUD_FIRMWARE_VERSION_BP, "0;0;0") : m_spfs.getString(CLOUD_FIRMWARE_VERSION_SP, "0;0;0");
        Log.d(TAG, "getCloudFwVersion");
        // split drops trailing empty strings, so "1;2;3;" comes back as three parts. A stored
        // empty string comes back as a single empty part.
        String[] version_array = version.split(";");
        for (int i = 0; i < version_array.length; i++) {
            Log.d(TAG, "version[" + i + "]:" + version_array[i]);
        }
        Log.d(TAG, "version length:" + version_array.length);
        return version_array;
    }

    @Deprecated
    public void setPairedWatchFace(int id) {
        m_spfs.edit().putInt(PAIRED_WATCH_FACE, id).commit();
    }

    @Deprecated
    public int getPairedWatchFace() {
        return m_spfs.getInt(PAIRED_WATCH_FACE, 0);
    }

    public void setWatchParamWarningHeartRate(int value) {
        m_spfs.edit().putInt(WATCH_PARAM_WARNING_HEART_RATE, value).commit();
    }

    public int getWatchParamWarningHeartRate() {
        // Defaults apply until a value is stored: 150 for the heart-rate warning, 60 for the
        // stride length with unit 0, and 110 for the distance ratio.
        return m_spfs.getInt(WATCH_PARAM_WARNING_HEART_RATE, 150);
    }

    public void setWatchParamStrideLength(float value, int unit) {
        m_spfs.edit().putFloat(WATCH_PARAM_STRIDE_LENGTH, value).commit();
        m_spfs.edit().putInt(WATCH_PARAM_STRIDE_LENGTH_UNIT, unit).commit();
    }

    public float getWatchParamStrideLength() {
        return m_spfs.getFloat(WATCH_PARAM_STRIDE_LENGTH, 60);
    }

    public int getWatchParamStrideLengthUnit() {
        return m_spfs.getInt(WATCH_PARAM_STRIDE_LENGTH_UNIT, 0);
    }

    public void setWatchParamRunDistanceAdjustRatio(int value) {
        m_spfs.edit().putInt(WATCH_PARAM_RUN_DIST_ADJUST_RATIO, value).commit();
    }

    public int getWatchParamRunDistanceAdjustRatio() {
        return m_spfs.getInt(WATCH_PARAM_RUN_DIST_ADJUST_RATIO, 110);
    }

    /**
     * The blood-pressure bounds are four independent keys with defaults 90/130 for systolic and
     * 60/90 for diastolic; nothing here checks that a minimum stays below its maximum.
     */
    public void setWatchParamBloodPressureSysRange_Min(int value) {
        m_spfs.edit().putInt(WATCH_PARAM_BLOOD_PRESSURE_SYS_MIN, value).commit();
    }

    public int getWatchParamBloodPressureSysRange_Min() {
        return m_spfs.getInt(WATCH_PARAM_BLOOD_PRESSURE_SYS_MIN, 90);
    }

    public void setWatchParamBloodPressureSysRange_Max(int value) {
        m_spfs.edit().putInt(WATCH_PARAM_BLOOD_PRESSURE_SYS_MAX, value).commit();
    }

    public int getWatchParamBloodPressureSysRange_Max() {
        return m_spfs.getInt(WATCH_PARAM_BLOOD_PRESSURE_SYS_MAX, 130);
    }

    public void setWatchParamBloodPressureDiaRange_Min(int value) {
        m_spfs.edit().putInt(WATCH_PARAM_BLOOD_PRESSURE_DIA_MIN, value).commit();
    }

    public int getWatchParamBloodPressureDiaRange_Min() {
        return m_spfs.getInt(WATCH_PARAM_BLOOD_PRESSURE_DIA_MIN, 60);
    }

    public void setWatchParamBloodPressureDiaRange_Max(int value) {
        m_spfs.edit().putInt(WATCH_PARAM_BLOOD_PRESSURE_DIA_MAX, value).commit();
    }

    public int getWatchParamBloodPressureDiaRange_Max() {
        return m_spfs.getInt(WATCH_PARAM_BLOOD_PRESSURE_DIA_MAX, 90);
    }

    public void setWatchParamGpsSwitch(boolean value) {
        m_spfs.edit().putBoolean(WATCH_PARAM_GPS_SWITCH, value).commit();
    }

    public boolean getWatchParamGpsSwitch() {
        return m_spfs.getBoolean(WATCH_PARAM_GPS_SWITCH, false);
    }

    public void setWatchParamAutoSyncSwitch(boolean state) {
        m_spfs.edit().putBoolean(WATCH_PARAM_AUTO_SYNC_SWITCH, state).commit();
    }

    public boolean getWatchParamAutoSyncSwitch() {
        // Auto sync defaults to on, while the GPS and Weixin switches around it default to off.
        return m_spfs.getBoolean(WATCH_PARAM_AUTO_SYNC_SWITCH, true);
    }

    public void setWatchParamWeixinSwitch(boolean value) {
        m_spfs.edit().putBoolean(WATCH_PARAM_WEIXIN_SWITCH, value).commit();
    }

    public boolean getWatchParamWeixinSwitch() {
        return m_spfs.getBoolean(WATCH_PARAM_WEIXIN_SWITCH, false);
    }

    public void setWatchTargetStepsPerDay(int value) {
        m_spfs.edit().putInt(WATCH_TARGET_STEPS_PER_DAY, value).commit();
    }

    public int getWatchTargetStepsPerDay() {
        // Daily targets fall back to 8000 steps and 400 calories until they are set.
        return m_spfs.getInt(WATCH_TARGET_STEPS_PER_DAY, 8000);
    }

    public void setWatchTargetCaloriesPerDay(int value) {
        m_spfs.edit().putInt(WATCH_TARGET_CALORIES_PER_DAY, value).commit();
    }

    public int getWatchTargetCaloriesPerDay() {
        return m_spfs.getInt(WATCH_TARGET_CALORIES_PER_DAY, 400);
    }

    @Deprecated
    public void setAlarmWeekState(int activeWeekDays, int num) {
        // The alarm number is appended to the base key, so each alarm number has its own status
        // and time entries; an alarm that was never stored reads back as 0.
        m_spfs.edit().putInt(WATCH_ALARM_STATUS + num, activeWeekDays).commit();
    }

    @Deprecated
    public int getAlarmWeekState(int num) {
        return m_spfs.getInt(WATCH_ALARM_STATUS + num, 0);
    }

    @Deprecated
    public void setAlarmTime(long value, int num) {
        m_spfs.edit().putLong(WATCH_ALARM_TIME + num, value).commit();
    }

    public void setCheckNewFWDateTime(long dateTime) {
        m_spfs.edit().putLong(LAST_FW_AVAILABLE_TIME, dateTime).commit();
    }

    public long getCheckNewFWDateTime() {
        // Both firmware-check times return 0 when nothing is stored.
        return m_spfs.getLong(LAST_FW_AVAILABLE_TIME, 0);
    }

    public void setShowFWUGDialogTime(long dateTime) {
        m_spfs.edit().putLong(SHOW_FW_UPGRADE_DIALG_TIME, dateTime).commit();
    }

    public long getShowFWUGDialogDateTime() {
        return m_spfs.getLong(SHOW_FW_UPGRADE_DIALG_TIME, 0);
    }

    public void setGpsEphemerisAutoUpdate(boolean state) {
        m_spfs.edit().putBoolean(GPS_EPHEMERIS_AUTO_UPDATE, state).commit();
    }

    // Always enabled; the stored value is ignored
    public boolean getGpsEphemerisAutoUpdate() {
        return true;
    }

    public void setBackgroundMeasureSwitch_BP(boolean value) {
        m_spfs.edit().putBoolean(MORE_BACKGROUND_MEASURE_SWITCH_BP, value).commit();
    }

    public boolean getBackgroundMeasureSwitch_BP() {
        // Background measuring defaults to on, with a default value of 60.
        return m_spfs.getBoolean(MORE_BACKGROUND_MEASURE_SWITCH_BP, true);
    }

    public void setBackgroundMeasureValue_BP(int value) {
        m_spfs.edit().putInt(MORE_BACKGROUND_MEASURE_VALUE_BP, value).commit();
    }

    public int getBackgroundMeasureValue_BP() {
        return m_spfs.getInt(MORE_BACKGROUND_MEASURE_VALUE_BP, 60);
    }


    /**
     * Reads the per-alarm time written by setAlarmTime and returns 0 when that alarm number has no
     * stored time.
     */
    public long getAlarmTime(int num) {
        return m_spfs.getLong(WATCH_ALARM_TIME + num, 0);
    }

    public void setNotificationMessageEnabled(boolean enable) {
        m_spfs.edit().putBoolean(NOTIFICATION_MESSAGE_ENABLED, enable).commit();
    }

    public boolean getNotificationMessageEnabled() {
        // Message notifications default to on, as do vibration, calls, SMS, movement reminders and
        // target alerts below.
        return m_spfs.getBoolean(NOTIFICATION_MESSAGE_ENABLED, true);
    }

    /**
     * Builds a new insertion-ordered set on each call; used only as the fallback of the deprecated
     * support-app list.
     */
    private Set<String> defaultSupportAppList() {
        Set<String> list = new LinkedHashSet<>();
        list.add("jp.naver.line.android");
        list.add("com.google.android.talk");
        list.add("com.whatsapp");
        list.add("com.tencent.mm");
        list.add("com.facebook.katana");
        list.add("com.facebook.orca");
        list.add("com.twitter.android");
        list.add("com.instagram.android");
        list.add("com.linkedin.android");
        return list;
    }

    /**
     * Builds a new insertion-ordered set on each call, used as the fallback of
     * getNotificationAppBlackList while no set is stored.
     */
    private Set<String> getNotificationDefaultBlackList() {
        Set<String> list = new LinkedHashSet<>();
        list.add("com.google.android.inputmethod.latin");
        list.add("com.google.android.apps.gcs");
        list.add("com.google.android.gms.setup");
        list.add("com.google.vr.apps.ornament");
        list.add("com.google.vr.vrcore");
        list.add("com.google.android.apps.turbo");
        list.add("com.google.android.apps.pixelmigrate");
        list.add("com.google.android.tts");
        list.add("com.google.android.gms");
        list.add("com.google.android.apps.cloudprint");
        list.add("com.google.android.imaging.easel.service");
        list.add("com.google.android.apps.maps");
        list.add("com.google.android.marvin.talkback");
        return list;
    }

    @Deprecated
    private void setNotificationSupportAppList(Set<String> list) {
        // A null set is logged and ignored, keeping any stored list.
        if (null == list) {
            Log.e(TAG, "[setAppList] Null param.");
            return;
        }
        m_spfs.edit().putStringSet(NOTIFICATION_SUPPORT_APP_LIST, list).commit();
    }

    @Deprecated
    private Set<String> getNotificationSupportAppList() {
        return m_spfs.getStringSet(NOTIFICATION_SUPPORT_APP_LIST, defaultSupportAppList());
    }

    public void setNotificationAppBlackList(Set<String> list) {
        // A null set is logged as a warning and ignored. An empty set is stored as given, after
        // which the getter returns it instead of the defaults.
        if (null == list) {
            Log.w(TAG, "[setNotificationAppBlackList] Null param.");
            return;
        }
        m_spfs.edit().putStringSet(NOTIFICATION_APP_BLACK_LIST, list).commit();
    }

    public Set<String> getNotificationAppBlackList() {
        // The defaults are used only while no set is stored; once any set is stored, even an empty
        // one, they are not used.
        return m_spfs.getStringSet(NOTIFICATION_APP_BLACK_LIST, getNotificationDefaultBlackList());
    }

    public void setVibrationEnabled(boolean enable) {
        m_spfs.edit().putBoolean(NOTIFICATION_VIBRATION_ENABLED, enable).commit();
    }

    public boolean getVibrationEnabled() {
        return m_spfs.getBoolean(NOTIFICATION_VIBRATION_ENABLED, true);
    }

    public void setIncomingCallEnabled(boolean enable) {
        m_spfs.edit().putBoolean(NOTIFICATION_INCOMING_CALL_ENABLED, enable).commit();
    }

    public boolean getIncomingCallEnabled() {
        return m_spfs.getBoolean(NOTIFICATION_INCOMING_CALL_ENABLED, true);
    }

    public void setSMSEnabled(boolean enable) {
        m_spfs.edit().putBoolean(NOTIFICATION_SMS_ENABLED, enable).commit();
    }

    public boolean getSMSEnabled() {
        return m_spfs.getBoolean(NOTIFICATION_SMS_ENABLED, true);
    }

    public void setMovementReminderEnabled(boolean enable) {
        m_spfs.edit().putBoolean(NOTIFICATION_MOVEMENT_REMIDER_ENABLED, enable).commit();
    }

    public boolean getMovementReminderEnabled() {
        return m_spfs.getBoolean(NOTIFICATION_MOVEMENT_REMIDER_ENABLED, true);
    }

    public void setTargetAchieveEnabled(boolean enable) {
        m_spfs.edit().putBoolean(NOTIFICATION_TARGT_ACHIEVE_ENABLED, enable).commit();
    }

    public boolean getTargetAchieveEnabled() {
        return m_spfs.getBoolean(NOTIFICATION_TARGT_ACHIEVE_ENABLED, true);
    }

    public void setGoogleFitConnectEnable(boolean enable) {
        m_spfs.edit().putBoolean(GOOGLE_FIT_CONNECT_ENABLE, enable).commit();
    }

    public boolean getGoogleFitConnectEnable() {
        // Google Fit is off by default, and its connect time reads 0 until one is stored.
        return m_spfs.getBoolean(GOOGLE_FIT_CONNECT_ENABLE, false);
    }

    public void setGoogleFitConnectTime(long timeInMills) {
        m_spfs.edit().putLong(GOOGLE_FIT_CONNECT_TIME, timeInMills).commit();
    }

    public long getGoogleFitConnectTime() {
        return m_spfs.getLong(GOOGLE_FIT_CONNECT_TIME, 0);
    }

    public void setPTTGraphSetting(int value) {
        m_spfs.edit().putInt(PTT_GRAPH_SETTING, value).commit();
    }

    public String getCorrectionData() {
        // Returns an empty string when no correction data is stored.
        return m_spfs.getString(CORRECTION_DATA, "");
    }

    public void setCorrectionData(String value) {
        m_spfs.edit().putString(CORRECTION_DATA, value).commit();
    }

    public int getPTTGraphSetting() {
        // Returns 0 when no graph setting is stored.
        return m_spfs.getInt(PTT_GRAPH_SETTING, 0);
    }

    public void setUpdateEpoTime(String value) {
        // Uses apply, unlike the other setters: the disk write is queued in the background, so
        // nothing reports success. A read in this process right after still sees the new value.
        m_spfs.edit().putString(EPO_UPDATE_TIME, value).apply();
    }

    public String getUpdateEpoTime() {
        // The fallback is the text "0", not an empty string; the time is kept as a string.
        return m_spfs.getString(EPO_UPDATE_TIME, "0");
    }

    public void setCloudBackupWay(int way) {
        m_spfs.edit().putInt(CLOUD_BACKUP_WAY, way).commit();
    }

    public int getCloudBackupWay() {
        // The backup way defaults to 1.
        return m_spfs.getInt(CLOUD_BACKUP_WAY, 1);
    }

    public void setHandwritingCloudDataUpgrade(boolean state) {
        m_spfs.edit().putBoolean(CLOUD_HANDWRITING_UPGRADE, state).commit();
    }

    public boolean getHandwritingCloudDataUpgrade() {
        // false until a handwriting cloud upgrade is recorded.
        return m_spfs.getBoolean(CLOUD_HANDWRITING_UPGRADE, false);
    }

    public void setLoginUserEmail(String email) {
        m_spfs.edit().putString(LOGIN_USER_EMAIL, email).commit();
    }

    public String getLoginUserEmail() {
        // The fallback is a fixed placeholder address, so an unset email cannot be detected with
        // an emptiness check.
        return m_spfs.getString(LOGIN_USER_EMAIL, "tester@mail.example");
    }

    /**
     * The paired-device keys are separate from the paired-watch keys; writing one set leaves the
     * other unchanged.
     */
    public void setPairedDeviceMacAddress(String mac) {
        m_spfs.edit().putString(PAIRED_DEVICE_MAC_ADDRESS, mac).commit();
    }

    public String getPairedDeviceMacAddress() {
        return m_spfs.getString(PAIRED_DEVICE_MAC_ADDRESS, "");
    }

    public void setPairedDeviceName(String name) {
        m_spfs.edit().putString(PAIRED_DEVICE_NAME, name).commit();
    }

    public String getPairedDeviceName() {
        return m_spfs.getString(PAIRED_DEVICE_NAME, "");
    }

    public void setPairedDeviceBattery(int battery) {
        m_spfs.edit().putInt(PAIRED_DEVICE_BATTERY, battery).commit();
    }

    public int getPairedDeviceBattery() {
        return m_spfs.getInt(PAIRED_DEVICE_BATTERY, 0);
    }

    public void setCleanSyncdateTimezone(int timezone) {
        m_spfs.edit().putInt(CLEAN_SYNCDATE_TIMEZONE, timezone).commit();
    }

    public int getCleanSyncdateTimezone() {
        // Returns 0 when no timezone is stored.
        return m_spfs.getInt(CLEAN_SYNCDATE_TIMEZONE, 0);
    }

    public void setPreviousTimezone(int timezone) {
        m_spfs.edit().putInt(PREVIOUS_TIMEZONE_OFFSET, timezone).commit();
    }

    public int getPreviousTimezone() {
        // Returns -1 when no previous timezone is stored, unlike the clean-sync timezone above,
        // which falls back to 0.
        return m_spfs.getInt(PREVIOUS_TIMEZONE_OFFSET, -1);
    }

    /**
     * Computes whole years between the stored birthday and today, minus one if today's month and
     * day are still before the birthday's. Example: born on 20 July 30 years back, with today on
     * 10 April, gives 30 - 1 = 29. It returns 0 when parsing throws, because age is assigned
     * only after the parse.
     */
    private int calculateUserProfileAge() {
        int age = 0;
        try {
            Calendar today = Calendar.getInstance();
            Calendar birth = Calendar.getInstance();
            String strBirth = getUserProfileBirthday();
            // A string shorter than 5 characters is not parsed, which leaves birth at the current
            // moment, so the age comes out as 0. The parser is lenient by default, so an
            // out-of-range date such as "2000/13/01" rolls over to 2001/01/01 instead of failing.
            if (strBirth != null && strBirth.length() >= 5) {
                birth.setTime(SDF_BIRTHDAY.parse(strBirth));
            }
            age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // In the same month, born on the 15th with today on the 10th, the decrement applies;
            // on the 15th itself it does not.
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                //still not our birthday so be age decrease 1
                age--;
            }
        } catch (Exception e) {
            Log.e(TAG, "[calculateUserProfileAge] error " + e.toString());
        }
        return age;
    }

    public void setFamilyList(String familyList) {
        // The family list is kept as one string, stored and returned as given, and reads as an
        // empty string when none is stored; the authorization list below works the same way.
        m_spfs.edit().putString(FAMILY_LIST, familyList).commit();
    }

    public String getFamilyList() {
        return m_spfs.getString(FAMILY_LIST, "");
    }

    public String getAuthorizationList() {
        return m_spfs.getString(AUTHORIZATION_LIST, "");
    }

    public void setAuthorizationList(String authorizationList) {
        m_spfs.edit().putString(AUTHORIZATION_LIST, authorizationList).commit();
    }

    public float getGpsLatitude() {
        // Coordinates are kept as float and default to 0, which cannot be told apart from a stored
        // 0. A float holds about seven significant digits, so a longitude like 121.5654321 keeps
        // roughly five decimals.
        return m_spfs.getFloat(GPS_LATITUDE, 0);
    }

    public void setGpsLatitude(float value) {
        m_spfs.edit().putFloat(GPS_LATITUDE, value).commit();
    }

    public float getGpsLongitude() {
        return m_spfs.getFloat(GPS_LONGITUDE, 0);
    }

    public void setGpsLongitude(float value) {
        m_spfs.edit().putFloat(GPS_LONGITUDE, value).commit();
    }

    public String getBarcode() {
        // Returns an empty string when no barcode is stored.
        return m_spfs.getString(BARCODE, "");
    }

    public void setBarcode(String barcode) {
        m_spfs.edit().putString(BARCODE, barcode).commit();
    }

    public boolean getWomanIsFirstSave() {
        // Reads true until setWomanIsFirstSave(false) is stored.
        return m_spfs.getBoolean(WOMAN_IS_FIRST_SAVE, true);
    }

    public void setWomanIsFirstSave(boolean isFirstSave) {
        m_spfs.edit().putBoolean(WOMAN_IS_FIRST_SAVE, isFirstSave).commit();
    }

    public void setFaceVersion(int version) {
        m_spfs.edit().putInt(APP_FACE_VERSION, version).commit();
    }

    public int getFaceVersion() {
        // Returns -1 when no face version is stored.
        return m_spfs.getInt(APP_FACE_VERSION, -1);
    }

    public void setHasNewDefaultFace(Boolean value) {
        // As with setPairedWatchServiceDiscovered, a null argument throws a NullPointerException
        // on unboxing.
        m_spfs.edit().putBoolean(HAS_NEW_DEFAULT_FACE, value).commit();
    }

    public Boolean getHasNewDefaultFace() {
        return m_spfs.getBoolean(HAS_NEW_DEFAULT_FACE, false);
    }

    public String getServerWatchFaceList() {
        // Returns an empty string when no server list is stored; the list is kept as one string.
        return m_spfs.getString(SERVER_WATCH_FACE_LIST, "");
    }

    public void setServerWatchFaceList(String list) {
        m_spfs.edit().putString(SERVER_WATCH_FACE_LIST, list).commit();
    }

    public int getWatchFaceSlotId() {
        // Slot 0 is returned when no slot id is stored.
        return m_spfs.getInt(WATCH_FACE_SLOT_ID, 0);
    }

    public void setWatchFaceSlotId(int slotId) {
        m_spfs.edit().putInt(WATCH_FACE_SLOT_ID, slotId).commit();
    }

    public boolean getIsUpdateDefaultWatchFace() {
        // false until a default-face update is recorded.
        return m_spfs.getBoolean(IS_UPDATE_DEFAULT_WATCH_FACE, false);
    }

    public void setIsUpdateDefaultWatchFace(boolean success) {
        m_spfs.edit().putBoolean(IS_UPDATE_DEFAULT_WATCH_FACE, success).commit();
    }


    public Boolean getStravaLogin() {
        // The primitive read is boxed on return, so this never returns null; the setter below
        // throws on a null argument.
        return m_spfs.getBoolean(STRAVA_LOGIN, false);
    }

    public void setStravaLogin(Boolean value) {
        m_spfs.edit().putBoolean(STRAVA_LOGIN, value).commit();
    }


    public void setHealthEduInfoUpdateVersion(int version) {
        m_spfs.edit().putInt(HEALTH_EDU_INFO_UPDATE_VERSION, version).commit();
    }

    public int getHealthEduInfoUpdateVersion() {
        // Both health education counters return 0 until they are stored.
        return m_spfs.getInt(HEALTH_EDU_INFO_UPDATE_VERSION, 0);
    }

    public void setHealthEduInfoUpdateViewTimes(int times) {
        m_spfs.edit().putInt(HEALTH_EDU_INFO_UPDATE_VIEW_TIMES, times).commit();
    }

    public int getHealthEduInfoUpdateViewTimes() {
        return m_spfs.getInt(HEALTH_EDU_INFO_UPDATE_VIEW_TIMES, 0);
    }


}
