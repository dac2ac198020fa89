/*
 * Base for watch BLE managers: healthDataProcess and each operation in the API section do nothing
 * and return a fixed default (false, null or 0), so a subclass supplies real behaviour by
 * overriding only the operations its watch supports. Event keys are getTag() plus a fixed suffix,
 * and TAG is the runtime class's simple name, so each subclass gets its own key namespace while
 * the two static common keys are shared by all. lock() and unlock() guard one operation at a time
 * without waiting, and simpleSleep gives a bounded pause between steps.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch;

import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class BasicBluetoothLeManager {

    /**
     * Overridable, so a subclass can change the prefix of every instance event key; by default a
     * subclass whose simple name is X yields keys such as "X_WriteTime".
     */
    protected String getTag() {
        return TAG;
    }

    private final String TAG = getClass().getSimpleName();
    /**
     * True while an operation holds the guard; volatile so that a clear made by unlock(), which is
     * not synchronized, is seen by the next lock() on another thread.
     */
    private volatile boolean mLockMutex = false;
    /**
     * Prefix for the static keys, so getCommonStateConnectedEventKey() returns
     * "Common_StateConnected" whatever the subclass.
     */
    private static final String mCommonTag = "Common";

    public static final String ACTION_RESULT = "Result";
    public static final String ACTION_DATA_01 = "Data01";
    public static final String ACTION_DATA_02 = "Data02";
    public static final String ACTION_DATA_03 = "Data03";
    public static final String ACTION_DATA_04 = "Data04";
    public static final String ACTION_DATA_05 = "Data05";
    public static final String ACTION_DATA_06 = "Data06";


    public final String getRequestMtuEventKey() {
        return getTag() + "_RequestMtu";
    }

    /**
     * Never waits: the first caller gets true and sets the flag, and every later caller gets false
     * until unlock() runs. Synchronization makes the check and the set one step, so two threads
     * cannot both get true. unlock() clears the flag without checking who set it, so calling it
     * after a false return releases another caller's hold.
     */
    protected synchronized boolean lock() {
        if (mLockMutex) {
            return false;
        } else {
            mLockMutex = true;
            return true;
        }
    }

    protected void unlock() {
        mLockMutex = false;
    }

    /**
     * Zero or a negative time returns at once without sleeping.
     */
    protected void simpleSleep(long iMillTime) {
        // android.os.Handler.postDelay -> only work for android thread
        // java.lang.Thread.sleep -> check the time and be interrupted
        // android.os.SystemClock.sleep -> sleep without check the time and be interrupted

        if (iMillTime <= 0) {
            return;
        }
        // Caps the pause at 5000, e.g. a request of 8000 logs a warning and then sleeps 5000.
        if (5000 < iMillTime) {
            Log.w("BasicBleMgr", "[simpleSleep] Too long (time=" + iMillTime + ").");
            iMillTime = 5000;
        }
        // Any exception, an interrupt included, ends the sleep early and is not passed on, so the
        // caller gets no sign that less than the full time passed.
        try {
            Thread.sleep(iMillTime);
        } catch (Exception e) {
        }
    }


    /**
     * Two managers of the same class produce identical instance keys, while managers of different
     * classes never share one.
     */
    public final String getStateConnectedEventKey() {
        return getTag() + "_StateConnected";
    }

    /**
     * Static, so it can be read without an instance; it gives one key for every manager class,
     * unlike getStateConnectedEventKey().
     */
    public static final String getCommonStateConnectedEventKey() {
        return mCommonTag + "_StateConnected";
    }

    public final String getStateDisconnectedEventKey() {
        return getTag() + "_StateDisconnected";
    }

    public static final String getCommonStateDisconnectedEventKey() {
        return mCommonTag + "_StateDisconnected";
    }

    public final String getDiscoverBleServicesEventKey() {
        return getTag() + "_DiscoverBleServices";
    }

    public final String getEnableBleNotificationEventKey() {
        return getTag() + "_EnableBleNotification";
    }

    public final String getWriteAuthEventKey() {
        return getTag() + "_WriteAuth";
    }

    public final String getSetDeviceSpeedEventKey() {
        return getTag() + "_SetDeviceSpeed";
    }

    public final String getReadSerialNumberEventKey() {
        return getTag() + "_ReadSerialNumber";
    }

    public final String getReadBatteryEventKey() {
        return getTag() + "_ReadBattery";
    }

    public final String getReadFwVersionEventKey() {
        return getTag() + "_ReadFwVersion";
    }

    public final String getGetDeviceVersionEventKey() {
        return getTag() + "_GetDeviceVersion";
    }

    public final String getGetAlarmClockEventKey() {
        return getTag() + "_GetAlarmClock";
    }

    /**
     * The base body is synchronized on the instance and returns false for any arguments, null or
     * empty included.
     */
    public synchronized boolean healthDataProcess(Object... id) {
        return false;
    }

    /**
     * One reminder's begin and end times; the fields hold the Calendar references passed in, so
     * later changes to those objects show through here, and neither order nor null is checked.
     */
    public static class PillReminder {
        public Calendar BeginCalendar;
        public Calendar EndCalendar;

        public PillReminder(Calendar iBegin, Calendar iEnd) {
            BeginCalendar = iBegin;
            EndCalendar = iEnd;
        }
    }

    /**
     * Zero-pads each value to at least two digits, e.g. (7, 5) gives "07:05"; with no range check,
     * (7, 123) gives "07:123".
     */
    public final String getSetMultiAlarmClockTimeString(int iHour, int iMinute) {
        return String.format(Locale.getDefault(), "%02d:%02d", iHour, iMinute);
    }

    public final String getSetAlarmClockEventKey() {
        return getTag() + "_SetAlarmClock";
    }

    public final String getWriteTimeEventKey() {
        return getTag() + "_WriteTime";
    }

    public final String getGetUserInfoEventKey() {
        return getTag() + "_GetUserInfo";
    }

    public final String getSetUserInfoEventKey() {
        return getTag() + "_SetUserInfo";
    }

    public final String getSetCalsStepsPerDayEventKey() {
        return getTag() + "_SetCalsStepsPerDay";
    }

    public final String getSetFeatureParamEventKey() {
        return getTag() + "_SetFeatureParam";
    }

    public final String getGetDeviceParametersEventKey() {
        return getTag() + "_GetDeviceParameters";
    }

    public final String getSetFeatureEnabledEventKey() {
        return getTag() + "_SetFeatureEnabled";
    }

    public final String getGetFeatureEnabledEventKey() {
        return getTag() + "_GetFeatureEnabled";
    }

    public final String getWritePhoneCallEventKey() {
        return getTag() + "_WritePhoneCall";
    }

    public final String getSetCalibrationEventKey() {
        return getTag() + "_SetCalibration";
    }

    public final String getSetPillReminderEventKey() {
        return getTag() + "_SetPillReminder";
    }

    /**
     * Though deprecated, it still returns a key of the same tag-plus-suffix form.
     */
    @Deprecated
    public final String getInitRawDataStageEventKey() {
        return getTag() + "_InitRawDataStage";
    }

    @Deprecated
    public final String getReadRawDataEventKey() {
        return getTag() + "_ReadRawData";
    }

    public final String getHealthDataProcessEventKey() {
        return getTag() + "_HealthDataProcess";
    }

    @Deprecated
    public final String getInitWriteDataStageEventKey() {
        return getTag() + "_InitWriteDataStage";
    }

    @Deprecated
    public final String getWriteNotifyEventKey() {
        return getTag() + "_WriteNotify";
    }

    public final String getSendNotificationProcessEventKey() {
        return getTag() + "_SendNotificationProcess";
    }

    public final String getFwUpdateProcessEventKey() {
        return getTag() + "_FwUpdateProcess";
    }

    // API
    public int getBondState() {
        // A fixed 10 whatever the connection, since the base class holds no device.
        return 10; 
    }

    public boolean needToBond() {
        return false;
    }

    public boolean isBleServiceDiscovered() {
        return false;
    }

    public boolean isBleNotificationEnabled() {
        return false;
    }

    /**
     * An operation the subclass has not overridden returns false with nothing sent, the same
     * result as a refused request.
     */
    public boolean requestMtu() {
        return false;
    }

    public boolean discoverBleServices() {
        return false;
    }

    public boolean enableBleNotification() {
        return false;
    }

    public boolean setAuth(String iName) {
        return false;
    }

    public boolean getSerialNumber() {
        return false;
    }

    public boolean getBattery() {
        return false;
    }

    public boolean getFwVersion() {
        return false;
    }

    public boolean getDeviceVersion(int iVersion) {
        return false;
    }

    public boolean setTime(Calendar iCurCalendar) {
        return false;
    }

    public boolean startBondingProcess() {
        return false;
    }

    public boolean getUserInfo() {
        return false;
    }

    /**
     * Does not call the seven-argument overload, so overriding only that one leaves this form
     * returning false.
     */
    @Deprecated
    public boolean setUserInfo(int iGender, int iAge, int iHeight, int iWeight, int iTargetSteps, int iTargetCalories) {
        return false;
    }

    public boolean setUserInfo(int iGender, int iAge, int iHeight, int iWeight, int iTargetSteps, int iTargetCalories, int iLanguage) {
        return false;
    }

    public boolean setCalsStepsPerDay(int iCals, int iSteps) {
        return false;
    }

    public boolean getDeviceParameters() {
        return false;
    }

    public boolean setFeatureEnabled(int iId, boolean iParams) {
        return false;
    }

    public boolean setLanguage(int ilanguage) {

        return false;
    }

    public boolean setFeatureParam(int iId, int iParams) {
        return false;
    }

    public boolean setWatchFace(int iId) {
        return false;
    }

    public boolean setPhoneCall(int mode, String iId) {
        return false;
    }

    public boolean setBgMeasurePeriod(int iTimes, int iIdleConnInterval) {
        return false;
    }

    /**
     * The base ignores iData entirely, whether it is null, empty or filled.
     */
    public boolean setCalibration(Object... iData) {
        return false;
    }

    public boolean sendNotificationProcess(Object... iData) {
        return false;
    }

    public boolean sendNotificationIsFinished() {
        return false;
    }

    public boolean setSingleAlarmClock(String hhmm, boolean iEnable) {
        return false;
    }

    public boolean setMultiAlarmClock(String[] iTimes, int[] iFlags) {
        return false;
    }

    public boolean getAlarmClock() {
        return false;
    }

    @Deprecated
    public boolean getFirstRawData() {
        return false;
    }

    @Deprecated
    public boolean getNextRawData() {
        return false;
    }

    public boolean setPillReminder(PillReminder[] iPills) {
        return false;
    }


    // ----------------------------
    @Deprecated
    public boolean setInitRawDataStage() {
        return false;
    }
    // ----------------------------

    public boolean healthDataIsFinished() {
        return false;
    }


    // ----------------------------
    @Deprecated
    public boolean setInitWriteNotifyStage(int iSize) {
        return false;
    }

    @Deprecated
    public boolean setNotifyMsg(byte[] iData, int iSize, int iCmd) {
        return false;
    }

    /**
     * Returns null rather than an empty array, as getLastWritePacket() does too.
     */
    @Deprecated
    public byte[] getNotifyPacket(byte bIconNo, String strPackageName, String strTitle, String strSender, String strTime, String strContent) {
        return null;
    }

    public byte[] getLastWritePacket() {
        return null;
    }

    @Deprecated
    public boolean setNotifyEnd() {
        return false;
    }
    // ----------------------------

    public synchronized boolean fwUpdateProcess(Object... iData) {
        return false;
    }

    /**
     * Both byte counts are 0 in the base, so a progress ratio of transmitted over total has a zero
     * denominator here.
     */
    public int fwUpdateGetTransmittedBytes() {
        return 0;
    }

    public int fwUpdateGetTotalBytes() {
        return 0;
    }

    public boolean fwUpdateIsFinished() {
        return false;
    }

    public boolean connect(String strDeviceAddress) {
        return false;
    }

    public boolean disconnect() {
        return false;
    }

    public boolean close() {
        return false;
    }

    public long getConnStateChangeTime() {
        return 0;
    }

    public int getConnectionState() {
        // 0 matches BluetoothProfile.STATE_DISCONNECTED.
        return 0;
    }

    /**
     * null rather than an empty string, since the base has no address.
     */
    public String getDeviceAddress() {
        return null;
    }

    public boolean isAutoConnect() {
        return false;
    }

    /**
     * Ignores bSpeedUp and returns false either way.
     */
    public boolean setDeviceSpeed(boolean bSpeedUp) {
        return false;
    }

}
