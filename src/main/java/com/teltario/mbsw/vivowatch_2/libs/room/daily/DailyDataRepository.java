/*
 * Wraps eleven Room DAOs from one DailyDataRoomDatabase behind blocking methods that insert, read,
 * update and delete raw historic, raw exercise, raw sleep, alarm, user, device, sync-date, diary,
 * exercise, cache and sync-time-check records. Every DAO call except the one in
 * queryCacheDataByTypeAndTimeRangeOrderById goes through a newly built private AsyncTask. That
 * task runs on AsyncTask.THREAD_POOL_EXECUTOR while the caller waits on get(). Each task unpacks
 * its varargs by position, casts them back, turns boolean flags into 1 or 0 and, for most array
 * reads, turns an empty array into null, catching DAO exceptions into null, false or a fallback
 * number. The only shared state is mCacheDataEntity, which several cache-query tasks fill from
 * onPostExecute on the main thread, apart from the value get() has already handed back to the
 * caller.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Each instance owns its own mCacheDataEntity, and only tasks started by that instance publish
 * into it. Apart from that LiveData, an instance holds nothing but the DAO handles taken in the
 * constructor, so all record state lives in the database itself.
 */
public class DailyDataRepository
{
    /**
     * Log tag built by appending the simple class name to the header from Tag. The static nested
     * task classes can read this private static field directly, which is how every onPostExecute
     * below logs under the same tag.
     */
    private static final String TAG = Tag.Companion.getHEADER() + DailyDataRepository.class.getSimpleName();

    /**
     * DAO handles are fetched once in the constructor and not reassigned afterwards. Each public
     * method passes one of them into a task constructor, so the pool thread calls the DAO directly
     * and never goes back through the repository object.
     */
    private RawHistoricDao mRawHistoricDao;
    private RawExerciseDao mRawExerciseDao;
    private AlarmDao mAlarmDao;
    private UserInfoDao mUserInfoDao;
    private DeviceInfoDao mDeviceInfoDao;
    private SyncDateDao mSyncDateDao;
    private DiaryDataDao mDiaryDataDao;
    private ExerciseDataDao mExerciseDataDao;
    private CacheDataDao mCacheDataDao;
    private SyncTimeCheckDao mSyncTimeCheckDao;
    private RawSleepDao mRawSleepDao;

    /**
     * Shared output for cache queries. The by-type-and-range, by-type-range-and-id,
     * by-type-end-range-and-id and both more-type tasks call setValue on it from onPostExecute,
     * which AsyncTask runs on the main thread, where setValue must be called. Four of those five
     * publish a zero-length array when nothing matches. The by-type-and-range task publishes
     * nothing in that case, so the previous value stays.
     */
    private MutableLiveData<CacheDataEntity[]> mCacheDataEntity = new MutableLiveData<>();

    /**
     * Opens the database through DailyDataRoomDatabase.getDatabase and caches one DAO per record
     * family; no query runs here. Most getters match their field by name. mDeviceInfoDao comes
     * from getDeviceDao and mSyncTimeCheckDao from getSyncDateHourStatusDao.
     */
    public DailyDataRepository(Context application)
    {
        DailyDataRoomDatabase db = DailyDataRoomDatabase.getDatabase(application);
        mRawHistoricDao = db.getRawHistoricDao();
        mRawExerciseDao = db.getRawExerciseDao();
        mAlarmDao = db.getAlarmDao();
        mUserInfoDao = db.getUserInfoDao();
        mDeviceInfoDao = db.getDeviceDao();
        mSyncDateDao = db.getSyncDateDao();
        mDiaryDataDao = db.getDiaryDataDao();
        mExerciseDataDao = db.getExerciseDataDao();
        mCacheDataDao = db.getCacheDataDao();
        mSyncTimeCheckDao = db.getSyncDateHourStatusDao();
        mRawSleepDao = db.getRawSleepDao();
    }

    /**
     * Hands back the same LiveData instance on every call. An observer attached once therefore
     * keeps receiving every later cache result that this repository's tasks publish. The log line
     * fires on each call to this getter, not on each update of the value.
     */
    public MutableLiveData<CacheDataEntity[]> getCacheDataEntity()
    {
        Log.d(TAG, "return getCacheDataEntity: ");
        return mCacheDataEntity;
    }

    /**
     * Blocks until the insert has run on the pool thread. The task catches DAO failures itself and
     * returns false, so the catch here only sees errors from waiting on get(), such as
     * interruption. In either case the outcome is not passed on, since this method returns
     * nothing.
     */
    public void insertRawHistoricEntity(RawHistoric rawHistoricEntities)
    {
        try
        {
            new InsertRawHistoricEntityAsyncTask(this, mRawHistoricDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rawHistoricEntities)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns every raw historic row for all devices, or null when the table is empty, when the
     * DAO throws or when the wait fails. A caller receiving null therefore cannot tell an empty
     * table from a failure. The task is started with no parameters.
     */
    public RawHistoric[] queryAllRawHistoricEntity()
    {
        try
        {
            return new QueryAllRawHistoricEntityAsyncTask(this, mRawHistoricDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Argument order matters: deviceId, startTime and endTime reach the task at indexes 0, 1 and 2
     * and are cast back to String, long and long. Because the two times are primitive longs here,
     * they autobox to Long, which is what the (long) casts need. An Integer in those slots would
     * throw ClassCastException inside the task, be caught there, and come back as null.
     */
    public RawHistoric[] queryRawHistoricEntityByTimeAndId(String deviceId, long startTime, long endTime)
    {
        try
        {
            return new QueryRawHistoricEntityByTimeAndIdAsyncTask(this, mRawHistoricDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime, endTime).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Same range query without a device filter: only startTime and endTime travel, at indexes 0
     * and 1, to queryDataByTime on the raw historic DAO. No match gives null, not an empty array.
     */
    public RawHistoric[] queryRawHistoricEntityByTime(long startTime, long endTime)
    {
        try
        {
            return new QueryRawHistoricEntityByTimeAsyncTask(this, mRawHistoricDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, startTime, endTime).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * isUpload is turned into 1 for true or 0 for false inside the task before it reaches
     * queryDataByTimeAndGoogleFitUpload. For example, isUpload=false sends 0 as the fourth DAO
     * argument, after deviceId, startTime and endTime. Null is returned both when no row matches
     * and when anything fails.
     */
    public RawHistoric[] queryRawHistoricEntityByTimeAndGoogleFitSyncFlag(String deviceId,
                                                                          long startTime,
                                                                          long endTime,
                                                                          boolean isUpload)
    {
        try
        {
            return new QueryRawHistoricEntityByTimeAndGoogleFitSyncFlagAsyncTask(this, mRawHistoricDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime, endTime, isUpload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Filters one device's raw historic rows by the upload flag, sent as 1 or 0. deviceId must
     * stay at index 0 and upload at index 1: swapping them would fail the String cast in the task,
     * which would then return null.
     */
    public RawHistoric[] queryRawHistoricEntityByUploadCondition(String deviceId, boolean upload)
    {
        try
        {
            return new QueryRawHistoricByUploadConditionAsyncTask(this, mRawHistoricDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, upload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The task returns a boxed Long that is null when the DAO throws. Unboxing that null into this
     * method's long return type happens inside the try. It raises NullPointerException and lands
     * in the catch, so a DAO failure and a wait failure both come back as 0. selectFilterType
     * passes through unchanged as an int at index 1.
     */
    public long queryTimeByFirstLastRawHistoricUpload(String deviceId, int selectFilterType, boolean upload) {

        try
        {
            return new QueryRawHistoricTimeByFirstLastUploadAsyncTask(this, mRawHistoricDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, selectFilterType, upload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Sets the upload flag on every raw historic row of every device to 1 when b is true or 0 when
     * false. Because the call waits for the update to finish, a query issued right after it
     * already sees the new flags.
     */
    public void updateAllUploadFromRawHistoricDbData(boolean b)
    {
        try
        {
            new UpdateAllUploadFromRawHistoricDbDataAsyncTask(this, mRawHistoricDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Changes the raw historic flag only for rows of deviceId whose times appear in startTimeList,
     * again 1 for true and 0 for false. The list reference itself goes to the task and is cast
     * back to ArrayList<Long> there. Since this method blocks until the update ends, the list is
     * no longer read once it returns.
     */
    public void updateUploadByTimeArrayRawHistoricDbData(String deviceId, ArrayList<Long> startTimeList, boolean b)
    {
        try
        {
            new UpdateUploadByTimeArrayRawHistoricDbDataAsyncTask(this, mRawHistoricDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTimeList, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes deviceId and a single time to queryHourDataByDayTime; any turning of that time into a
     * day boundary happens in the DAO, not here. Null covers both no matching rows and a failure.
     */
    public RawHistoric[] queryRawHistoricHourEntityByDayTime(String deviceId, long time)
    {
        try
        {
            return new QueryRawHistoricHourEntityByDayTimeAsyncTask(this, mRawHistoricDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, time)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts one raw exercise row and waits for it. The task reads only the first element of its
     * varargs, which is the single entity passed here.
     */
    public void insertRawExerciseEntity(RawExercise rawExerciseEntities)
    {
        try
        {
            new InsertRawExerciseEntityAsyncTask(this, mRawExerciseDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rawExerciseEntities)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Raw exercise counterpart of the raw historic upload filter: deviceId at index 0, upload at
     * index 1 and converted to 1 or 0. An empty result, a DAO exception and a wait failure all
     * return null.
     */
    public RawExercise[] queryRawExerciseEntityByUploadCondition(String deviceId, boolean upload)
    {
        try
        {
            return new QueryRawExerciseByUploadConditionAsyncTask(this, mRawExerciseDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, upload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns raw exercise rows for deviceId between start and end, with the bounds compared by
     * the DAO query. Null when nothing matches, the DAO throws, or the wait fails.
     */
    public RawExercise[] queryRawExerciseEntityByTimeRange(String deviceId, long start, long end)
    {
        try
        {
            return new QueryRawExerciseByTimeRangeAsyncTask(this, mRawExerciseDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, start, end).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the upload flag on every raw exercise row to 1 or 0 and blocks until done. Only the raw
     * exercise table changes; the raw historic, raw sleep and diary tables each have their own
     * update-all method in this class.
     */
    public void updateAllUploadFromRawExerciseDbData(boolean b)
    {
        try
        {
            new UpdateAllUploadFromRawExerciseDbDataAsyncTask(this, mRawExerciseDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Updates the raw exercise upload flag only for deviceId rows whose start times appear in
     * startTimeList. The list is passed through as given, empty or not; what an empty list selects
     * is up to the DAO query.
     */
    public void updateUploadByTimeArrayRawExerciseDbData(String deviceId, ArrayList<Long> startTimeList, boolean b)
    {
        try
        {
            new UpdateUploadByTimeArrayRawExerciseDbDataAsyncTask(this, mRawExerciseDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTimeList, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores one alarm setting and blocks until the write completes. What happens on a duplicate
     * key is decided by AlarmDao.insert, not by this method or its task.
     */
    public void insertAlarmEntity(AlarmSettings entity)
    {
        try
        {
            new InsertAlarmSettingsEntityAsyncTask(this, mAlarmDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entity)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns all alarm settings for deviceId, or null when there are none. Here the null fallback
     * after a failed wait sits after the try block rather than inside the catch; the caller sees
     * the same null either way.
     */
    public AlarmSettings[] queryAlarmEntityByDeviceId(String deviceId)
    {
        try
        {
            return new QueryAlarmSettingsEntityByDeviceIdAsyncTask(this, mAlarmDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes one user record and waits for completion. A DAO failure is logged by the task's
     * printStackTrace and otherwise does not reach the caller.
     */
    public void insertUserInfoEntity(UserInfo02 entity)
    {
        try
        {
            new InsertUserInfoEntityAsyncTask(this, mUserInfoDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entity)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns a single user record for deviceId rather than an array, so there is no empty-to-null
     * step. Null comes from the DAO when nothing matches, from the task when the DAO throws, or
     * from the final return when the wait fails.
     */
    public UserInfo02 queryUserInfoEntityByDeviceId(String deviceId)
    {
        try
        {
            return new QueryUserInfoEntityByDeviceIdAsyncTask(this, mUserInfoDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes one device record and waits. As with the other inserts, the task's true or false
     * result is dropped because this method returns void.
     */
    public void insertDeviceInfoEntity(DeviceInfo02 entity)
    {
        try
        {
            new InsertDeviceInfoEntityAsyncTask(this, mDeviceInfoDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entity)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Single-record lookup like the user query; the task's onPostExecute logs the found record's
     * device ID, or a null message when there is none.
     */
    public DeviceInfo02 queryDeviceInfoEntityByDeviceId(String deviceId)
    {
        try
        {
            return new QueryDeviceInfoEntityByDeviceIdAsyncTask(this, mDeviceInfoDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Logs once on the calling thread and again in doInBackground on the pool thread, which makes
     * the two threads visible in a log trace. This read has no empty-to-null step, so an empty
     * device table returns whatever queryAllDevices returns for no rows.
     */
    public DeviceInfo02[] queryAllDevice()
    {
        Log.d(TAG, "queryAllDevices");
        try
        {
            return new QueryAllDeviceAsyncTask(this, mDeviceInfoDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores one sync-date record and blocks until the insert has run.
     */
    public void insertSyncDateEntity(SyncDate02 entity)
    {
        try
        {
            new InsertSyncDateEntityAsyncTask(this, mSyncDateDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entity)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * status is an int and reaches the task at index 1, where it is cast with (int). That cast
     * needs an autoboxed Integer, which the int parameter guarantees. Null is returned for no rows
     * or any failure.
     */
    public SyncDate02[] querySyncDateEntityByStatus(String deviceId, int status)
    {
        try
        {
            return new QuerySyncDateEntityByStatusAsyncTask(this, mSyncDateDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, status)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only deviceId. Any ordering of the returned records comes from
     * queryLastTimeToFirstTime itself; this method adds none. An empty result becomes null.
     */
    public SyncDate02[] queryLastTimeToFirstTimeFromSyncDateDB(String deviceId)
    {
        try
        {
            return new QueryLastTimeToFirstTimeFromSyncDateDBAsyncTask(this, mSyncDateDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * deviceId and one startTime reach the task at indexes 0 and 1 and go to queryDataByTime on
     * the sync-date DAO. Null when nothing matches.
     */
    public SyncDate02[] querySyncDateDataByTime(String deviceId, long startTime)
    {
        try
        {
            return new QuerySyncDateDataByTimeAsyncTask(this, mSyncDateDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime)
                    .get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts one diary record through mDiaryDataDao and waits. Every method from here down to
     * queryDailyDataLastUploadTime, whatever its name, works on that same DAO.
     */
    public void insertDiaryData(DiaryData02 diaryDataEntity)
    {
        try
        {
            new InsertDiaryEntityAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, diaryDataEntity)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the upload flag on every diary row of every device to 1 for true or 0 for false,
     * and blocks until the update finishes.
     */
    public void updateAllUploadFromDailyData(boolean b)
    {
        try
        {
            new UpdateAllUploadFromDailyDataAsyncTask(this, mDiaryDataDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Single-time form of the diary flag update: one startTime for deviceId, with b sent as 1 or 0
     * at index 2.
     */
    public void updateUploadByTimeFromDailyData(String deviceId, long startTime, boolean b)
    {
        try
        {
            new UpdateUploadByTimeFromDailyDataAsyncTask(this, mDiaryDataDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Array form of the diary flag update: every start time in startTimeList is handed to
     * updateUploadFlagByArray together with deviceId and the converted flag.
     */
    public void updateUploadByTimeArrayDailyData(String deviceId, ArrayList<Long> startTimeList, boolean b)
    {
        try
        {
            new UpdateUploadByTimeArrayDailyDataAsyncTask(this, mDiaryDataDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTimeList, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns diary rows for deviceId between start and end, or null when nothing matches or
     * anything fails.
     */
    public DiaryData02[] queryDailyDataByTimeRange(String deviceId, long start, long end)
    {
        try
        {
            return new QueryDailyDataByTimeRangeAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, start, end).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * type is an int that travels at index 1, between deviceId and the range, and is cast back
     * with (int) in the task. The two range bounds follow at indexes 2 and 3.
     */
    public DiaryData02[] queryDailyDataByType(String deviceId, int type, long start, long end)
    {
        try
        {
            return new QueryDailyDataByTypeAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, start, end).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No time range: every diary row of deviceId whose flag matches upload, which is sent as 1 for
     * true or 0 for false.
     */
    public DiaryData02[] queryAllDailyDataByUpload(String deviceId, boolean upload)
    {
        try
        {
            return new QueryAllDailyDataByUploadAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, upload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Five positional values reach the task: deviceId, type, start, end and upload, in that order.
     * The flag goes last and is converted to 1 or 0. Changing the order here without changing the
     * task's indexes would break its casts, and the method would then return null.
     */
    public DiaryData02[] queryDailyDataByTypeAndUpload(String deviceId,
                                                       int type,
                                                       long start,
                                                       long end,
                                                       boolean upload)
    {
        try
        {
            return new QueryDailyDataByTypeAndUploadAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            deviceId, type, start, end, upload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like the typed diary query but without a time range: deviceId, type and the converted flag
     * only.
     */
    public DiaryData02[] queryAllDailyDataByTypeAndUpload(String deviceId, int type, boolean upload)
    {
        try
        {
            return new QueryAllDailyDataByTypeAndUploadAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, upload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same arguments as queryAllDailyDataByTypeAndUpload but sent to
     * queryAllDataByNotTypeAndUpload; how type selects rows there is defined in that DAO method.
     */
    public DiaryData02[] queryAllDailyDataByNotTypeAndUpload(String deviceId, int type, boolean upload)
    {
        try
        {
            return new QueryAllDailyDataByNotTypeAndUploadAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, upload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 0 both when the wait fails and when the DAO throws, since the task also starts from
     * 0. A genuine 0 from the DAO therefore looks the same as a failure.
     */
    public long queryDailyDataLastTime(String deviceId)
    {
        // clear() comes first so that hour, minute, second and millisecond are zero. Without it,
        // the lower bound would carry the current time of day. Both calendars use the default time
        // zone, so the start is local midnight. greg2 is simply the current moment, taken when the
        // method is called.
        Calendar greg1 = Calendar.getInstance();
        Calendar greg2 = Calendar.getInstance();

        // Range: 1 July 2018 until now
        greg1.clear();
        greg1.set(2018, Calendar.JULY, 1);
        // Both bounds are epoch milliseconds. They follow deviceId into the task at indexes 1 and
        // 2, which is the order queryLastTime receives them.
        long startTime = greg1.getTimeInMillis();
        long endTime = greg2.getTimeInMillis();

        try
        {
            return new QueryDailyDataLastTimeAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime, endTime)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Device IDs are read through mDiaryDataDao, so they come from the diary table rather than
     * from mDeviceInfoDao. There is no empty-to-null step, so an empty result is passed on as
     * returned. Null means a failure.
     */
    public String[] queryAllDeviceId()
    {
        try
        {
            return new QueryAllDeviceIdAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Long.MIN_VALUE (-9223372036854775808) is the failure marker at both layers. The task starts
     * from it and keeps it if the DAO throws, and this method returns it if the wait fails.
     * Callers can compare against Long.MIN_VALUE directly, since an epoch time in the queried
     * window cannot equal it.
     */
    public long queryDailyDataFirstUploadTimeByDeviceId(String deviceId, boolean upload) {

        Calendar greg1 = Calendar.getInstance();
        Calendar greg2 = Calendar.getInstance();

        // Range: 1 July 2018 until now
        greg1.clear();
        greg1.set(2018, Calendar.JULY, 1);
        long startTime = greg1.getTimeInMillis();
        // greg2 captured the current time when it was created at method entry, so endTime is that
        // moment, not the moment of this line. deviceId, startTime, endTime and the converted
        // upload flag then go to the task at indexes 0 to 3.
        long endTime = greg2.getTimeInMillis();

        try
        {
            return new QueryDailyDataFirstUploadTimeByDeviceIdAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime, endTime, upload)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * Same window and Long.MIN_VALUE failure marker as the first-upload-time query, but the task
     * calls queryLastUploadTimeByDeviceId.
     */
    public long queryDailyDataLastUploadTimeByDeviceId(String deviceId, boolean upload) {

        Calendar greg1 = Calendar.getInstance();
        Calendar greg2 = Calendar.getInstance();

        // Range: 1 July 2018 until now
        greg1.clear();
        greg1.set(2018, Calendar.JULY, 1);
        long startTime = greg1.getTimeInMillis();
        // As above, endTime is the instant greg2 was created, and upload reaches the DAO as 1 for
        // true or 0 for false.
        long endTime = greg2.getTimeInMillis();

        try
        {
            return new QueryDailyDataLastUploadTimeByDeviceIdAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime, endTime, upload)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * Device-independent form: only startTime, endTime and the converted flag reach the task, at
     * indexes 0 to 2, and rows of all devices are considered by queryFirstUploadTime.
     * Long.MIN_VALUE signals failure.
     */
    public long queryDailyDataFirstUploadTime(boolean upload) {

        Calendar greg1 = Calendar.getInstance();
        Calendar greg2 = Calendar.getInstance();

        // Range: 1 July 2018 until now
        greg1.clear();
        greg1.set(2018, Calendar.JULY, 1);
        long startTime = greg1.getTimeInMillis();
        long endTime = greg2.getTimeInMillis();

        try
        {
            return new QueryDailyDataFirstUploadTimeAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, startTime, endTime, upload)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }

    /**
     * Device-independent last-upload form with the same window and the same Long.MIN_VALUE failure
     * value; the task calls queryLastUploadTime.
     */
    public long queryDailyDataLastUploadTime(boolean upload) {

        Calendar greg1 = Calendar.getInstance();
        Calendar greg2 = Calendar.getInstance();

        // Range: 1 July 2018 until now
        greg1.clear();
        greg1.set(2018, Calendar.JULY, 1);
        long startTime = greg1.getTimeInMillis();
        long endTime = greg2.getTimeInMillis();

        try
        {
            return new QueryDailyDataLastUploadTimeAsyncTask(this, mDiaryDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, startTime, endTime, upload)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return Long.MIN_VALUE;
        }
    }


    /**
     * Inserts one exercise record through mExerciseDataDao and waits for the write to finish.
     */
    public void insertExerciseData(ExerciseData exerciseData)
    {
        try
        {
            new InsertExerciseEntityAsyncTask(this, mExerciseDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, exerciseData)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns exercise records for deviceId of one int type between start and end, or null for no
     * match or failure.
     */
    public ExerciseData[] queryExerciseDataByType(String deviceId, int type, long start, long end)
    {
        try
        {
            return new QueryExerciseDataByTypeAsyncTask(this, mExerciseDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, start, end)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Inserts a single cache row and blocks. Nothing is published to mCacheDataEntity afterwards.
     */
    public void insertCacheData(CacheDataEntity data)
    {
        try
        {
            new InsertCacheDataEntityAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The whole ArrayList is the task's single varargs element and reaches CacheDataDao.insert in
     * one call, so the DAO receives the batch together. Nothing is published to mCacheDataEntity;
     * insertMultipleCacheDataAndQuery is the variant that publishes.
     */
    public void insertMultipleCacheData(ArrayList<CacheDataEntity> data)
    {
        try
        {
            new InsertMultipleCacheDataEntityAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Blocks only for the insert. The query that publishes fresh cache rows is started later from
     * the insert task's onPostExecute on the main thread, and nothing waits for it. Observers of
     * mCacheDataEntity therefore see the result after this method has returned. deviceId, type,
     * startTime and endTime are stored in the task until then.
     */
    public void insertMultipleCacheDataAndQuery(ArrayList<CacheDataEntity> data,
                                                String deviceId,
                                                String type,
                                                long startTime,
                                                long endTime)
    {
        try
        {
            new InsertMultipleCacheDataEntityAndQueryAsyncTask(this, mCacheDataDao, deviceId, type, startTime, endTime)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns cache rows of any type and device between start and end. This task does not publish
     * to mCacheDataEntity; the returned array is the only result.
     */
    public CacheDataEntity[] queryCacheDataByTimeRange(long start, long end)
    {
        try
        {
            return new QueryCacheDataByTimeRangeAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start, end)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the rows and, when there are any, also publishes them to mCacheDataEntity from the
     * main thread. With no rows, this returns null and the LiveData keeps its previous value.
     */
    public CacheDataEntity[] queryCacheDataByTypeAndTimeRange(String type, long start, long end)
    {
        try
        {
            return new QueryCacheDataByTypeAndTimeRangeAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, start, end)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The one DAO read that runs on the calling thread, with no task and no try block, so any
     * exception from the DAO reaches the caller. Both a null and an empty result are returned as
     * null. Nothing is published to mCacheDataEntity.
     */
    public CacheDataEntity[] queryCacheDataByTypeAndTimeRangeOrderById(String type, long start, long end)
    {
        CacheDataEntity[] list = mCacheDataDao.queryDataByTypeAndTimeRangeOrderById(type, start, end);
        if (list == null || list.length == 0)
            return null;
        return list;
    }

    /**
     * Arguments go to the task as type then id, the reverse of this method's parameter order, and
     * the task passes them to the DAO in that same order. Found rows are both returned and
     * published. No rows returns null but publishes a zero-length array, so observers still get an
     * update while the repository is reachable.
     */
    public CacheDataEntity[] queryCacheDataByTypeAndTimeRangeAndId(String id, String type, long start, long end)
    {
        try
        {
            return new QueryCacheDataByTypeAndTimeRangeAndIdAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, id, start, end)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same shape as queryCacheDataByTypeAndTimeRangeAndId, with type again ahead of id, but the
     * task calls queryDataByTypeAndEndTimeRangeAndId. Publishing follows the same rule: rows, or a
     * zero-length array.
     */
    public CacheDataEntity[] queryCacheDataByTypeAndEndTimeRangeAndId(String id, String type, long start, long end)
    {
        try
        {
            return new QueryCacheDataByTypeAndEndTimeRangeAndIdAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, id, start, end)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Here deviceId comes first, then type and moreType, then the range, which is also the order
     * the DAO receives. Rows are returned and published, with a zero-length array published when
     * nothing matches.
     */
    public CacheDataEntity[] queryCacheDataByMoreTypeAndTimeRangeAndId(String deviceId, String type, String moreType, long start, long end)
    {
        try
        {
            return new QueryCacheDataByMoreTypeAndTimeRangeAndIdAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, moreType, start, end)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No device filter: type, moreType, start and end reach the task at indexes 0 to 3. As with
     * the device variant, an empty result returns null to the caller but publishes a zero-length
     * array.
     */
    public CacheDataEntity[] queryCacheDataByMoreTypeAndTimeRange(String type, String moreType, long start, long end)
    {
        try
        {
            return new QueryCacheDataByMoreTypeAndTimeRangeAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, moreType, start, end)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Empties the whole cache table and waits. mCacheDataEntity keeps whatever value it last held;
     * the delete itself publishes nothing.
     */
    public void deleteAllCacheData()
    {
        try
        {
            new DeleteAllCacheDataEntityAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by id, type and one time, passed in that order. time must arrive boxed as Long for
     * the task's (long) cast, which the long parameter guarantees.
     */
    public void deleteCacheDataByIdTypeAndTime(String id, String type, long time)
    {
        try
        {
            new DeleteCacheDataEntityByIdTypeAndTimeAsyncTask(this, mCacheDataDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, type, time).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores one sync-time-check record and blocks until the insert has run.
     */
    public void insertSyncTimeCheck(SyncTimeCheckEntity data)
    {
        try
        {
            new InsertSyncTimeCheckEntityAsyncTask(this, mSyncTimeCheckDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: type first, then deviceId. Both are Strings, so a swap would pass every cast
     * and query with the values exchanged, with no exception to signal it.
     */
    public SyncTimeCheckEntity[] queryAllSyncTimeCheckEntityByTypeDescTime(String type, String deviceId)
    {
        try
        {
            return new QueryAllSyncTimeCheckEntityByTypeDescTimeAsyncTask(this, mSyncTimeCheckDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, deviceId).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * startTime here is an int, unlike the long times elsewhere in this class, and the task casts
     * it back with (int). One entity or null is returned; there is no array.
     */
    public SyncTimeCheckEntity querySyncTimeCheckEntityByStartTime(String type, int startTime)
    {
        try
        {
            return new QuerySyncTimeCheckEntityByDayStartTimeAsyncTask(this, mSyncTimeCheckDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, startTime).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * int endTime form of the single sync-time-check lookup; same index layout, with type at 0 and
     * endTime at 1.
     */
    public SyncTimeCheckEntity querySyncTimeCheckEntityByEndTime(String type, int endTime)
    {
        try
        {
            return new QuerySyncTimeCheckEntityByDayEndTimeAsyncTask(this, mSyncTimeCheckDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type, endTime).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Seven positional values go through in the order deviceId, type, newStartTime, newEndTime,
     * startTime, endTime, entryTime. The task passes them to updateTimeInterval in that same
     * order. Which rows are matched and which values are written is defined by that DAO method.
     */
    public void updateSyncTimeCheckTimeInterval(String deviceId,
                                                String type,
                                                long newStartTime,
                                                long newEndTime,
                                                long startTime,
                                                long endTime,
                                                long entryTime)
    {
        try
        {
            new UpdateSyncTimeCheckTimeIntervalAsyncTask(this, mSyncTimeCheckDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, newStartTime, newEndTime, startTime, endTime, entryTime)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes every sync-time-check row for all devices and types. It overloads the four-argument
     * deleteSyncTimeCheck below, which deletes by device, type and range.
     */
    public void deleteSyncTimeCheck()
    {
        try
        {
            new DeleteSyncTimeCheckTimeAsyncTask(this, mSyncTimeCheckDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Calls deleteIfStartOverEnd with no arguments, so it applies across all devices and types in
     * one DAO call, and waits for it.
     */
    public void deleteSyncTimeCheckStartOverEnd()
    {
        try
        {
            new DeleteSyncTimeCheckTimeStartOverEndAsyncTask(this, mSyncTimeCheckDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes deviceId, type, newStartTime and newEndTime to deleteRedundantEndTime. Which rows
     * count as redundant is decided in that DAO method.
     */
    public void deleteSyncTimeCheckRedundantEndTime(String deviceId,
                                                    String type,
                                                    long newStartTime,
                                                    long newEndTime)
    {
        try
        {
            new DeleteSyncTimeCheckTimeRedundantEndTimeAsyncTask(this, mSyncTimeCheckDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, newStartTime, newEndTime).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Start-time twin of the redundant end-time delete, with the same four arguments in the same
     * order, sent to deleteRedundantStartTime.
     */
    public void deleteSyncTimeCheckRedundantStartTime(String deviceId,
                                                      String type,
                                                      long newStartTime,
                                                      long newEndTime)
    {
        try
        {
            new DeleteSyncTimeCheckTimeRedundantStartTimeAsyncTask(this, mSyncTimeCheckDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, newStartTime, newEndTime).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes sync-time-check rows for deviceId and type between startTime and endTime through
     * SyncTimeCheckDao.delete, and waits.
     */
    public void deleteSyncTimeCheck(String deviceId,
                                    String type,
                                    long startTime,
                                    long endTime)
    {
        try
        {
            new DeleteSyncTimeCheckAsyncTask(this, mSyncTimeCheckDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, type, startTime, endTime).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one raw sleep record through mRawSleepDao and blocks until done.
     */
    public void insertRawSleepEntity(RawSleepEntity rawSleepEntity)
    {
        try
        {
            new InsertRawSleepEntityAsyncTask(this, mRawSleepDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rawSleepEntity)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns raw sleep rows for deviceId selected by queryDataByTime on the given bounds, or null
     * when nothing matches or anything fails.
     */
    public RawSleepEntity[] queryRawSleepByTime(String deviceId, long startTime, long endTime)
    {
        try
        {
            return new QueryRawSleepByTimeAsyncTask(this, mRawSleepDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime, endTime)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocks like every other reader here. It selects through queryDataByEndTime rather than
     * queryDataByTime, with the same three arguments.
     */
    public RawSleepEntity[] queryRawSleepByEndTimeAsyncTask(String deviceId, long startTime, long endTime)
    {
        try
        {
            return new QueryRawSleepByEndTimeAsyncTask(this, mRawSleepDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, startTime, endTime)
                    .get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters one device's raw sleep rows by upload flag, sent as 1 for true or 0 for false. An
     * empty result becomes null.
     */
    public RawSleepEntity[] queryRawSleepEntityByUploadCondition(String deviceId, boolean upload) {

        try
        {
            return new QueryRawSleepByUploadConditionAsyncTask(this, mRawSleepDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, deviceId, upload).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the upload flag of every raw sleep row to 1 or 0 and waits for the update.
     */
    public void updateAllUploadFromRawSleepDbData(boolean b) {
        try
        {
            new UpdateAllUploadFromRawSleepDbDataAsyncTask(this, mRawSleepDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Raw sleep rows are picked by the times in endTimeList rather than start times. The list
     * still travels at index 1 to the updateUploadFlagByArray method on RawSleepDao.
     */
    public void updateUploadByTimeArrayRawSleepDbData(String deviceId, ArrayList<Long> endTimeList, boolean b) {
        try
        {
            new UpdateUploadByTimeArrayRawSleepDbDataAsyncTask(this, mRawSleepDao).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, deviceId, endTimeList, b).get();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Background half of updateUploadByTimeArrayRawSleepDbData. The cast to ArrayList<Long> at
     * index 1 is unchecked because generics are erased at run time, so the element type is not
     * verified here.
     */
    private static class UpdateUploadByTimeArrayRawSleepDbDataAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private RawSleepDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateUploadByTimeArrayRawSleepDbDataAsyncTask(DailyDataRepository repository, RawSleepDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        /**
         * Returns true once the DAO call returns without throwing, false otherwise. true means the
         * statement ran, not that any row changed.
         */
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.updateUploadFlagByArray((String) objects[0], (ArrayList<Long>) objects[1],
                        (boolean) objects[2] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateUploadByTimeArrayRawSleepDbDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Reads only bs[0], turning true into 1 and false into 0. Starting it with no Boolean would
     * throw ArrayIndexOutOfBoundsException inside the try, giving false.
     */
    private static class UpdateAllUploadFromRawSleepDbDataAsyncTask extends AsyncTask<Boolean, Void, Boolean>
    {
        private RawSleepDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateAllUploadFromRawSleepDbDataAsyncTask(DailyDataRepository repository, RawSleepDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Boolean... bs) {
            try
            {
                mAsyncTaskDao.updateAllUploadFlag(bs[0] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateAllUploadFromRawSleepDbDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Produces the array for queryRawSleepEntityByUploadCondition. The length check turns an empty
     * array into null, so the repository method's null covers no rows as well as errors.
     */
    private static class QueryRawSleepByUploadConditionAsyncTask extends AsyncTask<Object, Void, RawSleepEntity[]>
    {
        private RawSleepDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawSleepByUploadConditionAsyncTask(DailyDataRepository repository, RawSleepDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        /**
         * If the DAO throws, list is still null and is returned. If the DAO returned null instead
         * of an array, reading length would throw, the catch would run, and null would be returned
         * the same way.
         */
        @Override
        protected RawSleepEntity[] doInBackground(final Object... objects) {
            RawSleepEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByUploadCondition((String) objects[0], (boolean) objects[1] ? 1 : 0);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(ArrayList<RawSleepEntity> rawSleepList)
        {
            if (rawSleepList != null)
                Log.d(TAG, "onPostExecute: QueryRawSleepByUploadConditionAsyncTask rawSleepList length = " + rawSleepList.size());
            else
                Log.d(TAG, "onPostExecute: QueryRawSleepByUploadConditionAsyncTask rawSleepList == null");
        }
    }

    /**
     * Reads deviceId, start and end from indexes 0 to 2 and sends them to queryDataByEndTime on
     * the raw sleep DAO.
     */
    private static class QueryRawSleepByEndTimeAsyncTask extends AsyncTask<Object, Void, RawSleepEntity[]>
    {
        private RawSleepDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawSleepByEndTimeAsyncTask(DailyDataRepository repository, RawSleepDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawSleepEntity[] doInBackground(final Object... objects) {
            RawSleepEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByEndTime((String) objects[0], (long) objects[1], (long) objects[2]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Logs the array length or a null message on the main thread. The repository method
         * already has the same array from get(), so this logging does not affect the returned
         * value.
         */
        @Override
        protected void onPostExecute(RawSleepEntity[] cacheDataArray)
        {
            if (cacheDataArray != null)
                Log.d(TAG, "onPostExecute: QueryRawSleepByTimeAsyncTask cacheDataArray length = " + cacheDataArray.length);
            else
                Log.d(TAG, "onPostExecute: QueryRawSleepByTimeAsyncTask cacheDataArray == null");
        }
    }

    /**
     * Background half of queryRawSleepByTime: same index layout as the end-time task, but it calls
     * queryDataByTime.
     */
    private static class QueryRawSleepByTimeAsyncTask extends AsyncTask<Object, Void, RawSleepEntity[]>
    {
        private RawSleepDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawSleepByTimeAsyncTask(DailyDataRepository repository, RawSleepDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        /**
         * Empty results are mapped to null right after the DAO call, before the return, so an
         * empty array never leaves this task.
         */
        @Override
        protected RawSleepEntity[] doInBackground(final Object... objects) {
            RawSleepEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByTime((String) objects[0], (long) objects[1], (long) objects[2]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(RawSleepEntity[] cacheDataArray)
        {
            if (cacheDataArray != null)
                Log.d(TAG, "onPostExecute: QueryRawSleepByTimeAsyncTask cacheDataArray length = " + cacheDataArray.length);
            else
                Log.d(TAG, "onPostExecute: QueryRawSleepByTimeAsyncTask cacheDataArray == null");
        }
    }

    /**
     * Inserts only rawSleepEntities[0]; any further varargs elements are ignored.
     */
    private static class InsertRawSleepEntityAsyncTask extends AsyncTask<RawSleepEntity, Void, Boolean>
    {
        private RawSleepDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertRawSleepEntityAsyncTask(DailyDataRepository repository, RawSleepDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final RawSleepEntity... rawSleepEntities) {
            try
            {
                mAsyncTaskDao.insert(rawSleepEntities[0]);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: InsertRawSleepEntityAsyncTask result = " + reuslt);
        }
    }

    /**
     * Four positional values, two Strings then two longs, map onto SyncTimeCheckDao.delete in that
     * order. true means the delete ran, not that a row was removed.
     */
    private static class DeleteSyncTimeCheckAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        DeleteSyncTimeCheckAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.delete((String) objects[0], (String) objects[1], (long) objects[2], (long) objects[3]);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: DeleteSyncTimeCheckTimeRedundantStartTimeAsyncTask result = " + reuslt);
        }
    }

    /**
     * Passes deviceId, type and the two new bounds to deleteRedundantStartTime, casting indexes 2
     * and 3 to long.
     */
    private static class DeleteSyncTimeCheckTimeRedundantStartTimeAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        DeleteSyncTimeCheckTimeRedundantStartTimeAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.deleteRedundantStartTime((String) objects[0], (String) objects[1], (long) objects[2], (long) objects[3]);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: DeleteSyncTimeCheckTimeRedundantStartTimeAsyncTask result = " + reuslt);
        }
    }

    /**
     * Same casts and order as the start-time task, sent to deleteRedundantEndTime instead.
     */
    private static class DeleteSyncTimeCheckTimeRedundantEndTimeAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        DeleteSyncTimeCheckTimeRedundantEndTimeAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.deleteRedundantEndTime((String) objects[0], (String) objects[1], (long) objects[2], (long) objects[3]);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: DeleteSyncTimeCheckTimeRedundantEndTimeAsyncTask result = " + reuslt);
        }
    }

    /**
     * Takes no input, as its Void varargs show. Success means deleteIfStartOverEnd finished
     * without an exception, whatever number of rows it removed.
     */
    private static class DeleteSyncTimeCheckTimeStartOverEndAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        DeleteSyncTimeCheckTimeStartOverEndAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Void... objects) {
            try
            {
                mAsyncTaskDao.deleteIfStartOverEnd();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: DeleteSyncTimeCheckTimeStartOverEndAsyncTask result = " + reuslt);
        }
    }

    /**
     * Calls deleteAll on the sync-time-check DAO; the repository method that starts it passes no
     * arguments.
     */
    private static class DeleteSyncTimeCheckTimeAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        DeleteSyncTimeCheckTimeAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Void... voids) {
            try
            {
                mAsyncTaskDao.deleteAll();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: DeleteSyncTimeCheckTimeAsyncTask result = " + reuslt);
        }
    }

    /**
     * Seven casts in a row: indexes 0 and 1 as String, 2 to 6 as long. A mismatch at any index
     * throws ClassCastException before the DAO runs, and the task returns false.
     */
    private static class UpdateSyncTimeCheckTimeIntervalAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateSyncTimeCheckTimeIntervalAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.updateTimeInterval(
                        (String) objects[0],
                        (String) objects[1],
                        (long) objects[2],
                        (long) objects[3],
                        (long) objects[4],
                        (long) objects[5],
                        (long) objects[6]);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateSyncTimeCheckTimeIntervalAsyncTask result = " + reuslt);
        }
    }

    /**
     * Single-entity result, so there is no length check. The variable named list holds one entity
     * or null.
     */
    private static class QuerySyncTimeCheckEntityByDayEndTimeAsyncTask extends AsyncTask<Object, Void, SyncTimeCheckEntity>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QuerySyncTimeCheckEntityByDayEndTimeAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected SyncTimeCheckEntity doInBackground(final Object... objects)
        {
            SyncTimeCheckEntity list = null;
            try {
                list = mAsyncTaskDao.queryDataByEndTime((String) objects[0], (int) objects[1]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Logs only the miss case; a found entity produces no log line.
         */
        @Override
        protected void onPostExecute(SyncTimeCheckEntity list)
        {
            if (list == null)
                Log.d(TAG, "onPostExecute: QuerySyncTimeCheckEntityByDayEndTimeAsyncTask list == null");
        }
    }

    /**
     * Start-time counterpart of the end-time lookup: type at index 0 and an int at index 1 go to
     * queryDataByStartTime.
     */
    private static class QuerySyncTimeCheckEntityByDayStartTimeAsyncTask extends AsyncTask<Object, Void, SyncTimeCheckEntity>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QuerySyncTimeCheckEntityByDayStartTimeAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected SyncTimeCheckEntity doInBackground(final Object... objects)
        {
            SyncTimeCheckEntity list = null;
            try {
                list = mAsyncTaskDao.queryDataByStartTime((String) objects[0], (int) objects[1]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(SyncTimeCheckEntity list)
        {
            if (list == null)
                Log.d(TAG, "onPostExecute: QuerySyncDateHourStatusEntityByDayTimeAsyncTask list == null");
        }
    }

    /**
     * Reads two Strings, type then deviceId, and calls queryAllDataByTypeDescTime. Any row order
     * comes from that DAO method, and an empty array becomes null.
     */
    private static class QueryAllSyncTimeCheckEntityByTypeDescTimeAsyncTask extends AsyncTask<Object, Void, SyncTimeCheckEntity[]>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryAllSyncTimeCheckEntityByTypeDescTimeAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected SyncTimeCheckEntity[] doInBackground(final Object... objects) {
            SyncTimeCheckEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryAllDataByTypeDescTime((String) objects[0], (String) objects[1]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(SyncTimeCheckEntity[] list)
        {
            if (list != null)
                Log.d(TAG, "onPostExecute: QueryAllSyncTimeCheckEntityByTypeDescTimeAsyncTask list length = " + list.length);
            else
                Log.d(TAG, "onPostExecute: QueryAllSyncTimeCheckEntityByTypeDescTimeAsyncTask list == null");
        }
    }

    /**
     * Inserts only datas[0] through the sync-time-check DAO.
     */
    private static class InsertSyncTimeCheckEntityAsyncTask extends AsyncTask<SyncTimeCheckEntity, Void, Boolean>
    {
        private SyncTimeCheckDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertSyncTimeCheckEntityAsyncTask(DailyDataRepository repository, SyncTimeCheckDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final SyncTimeCheckEntity... datas) {
            try
            {
                mAsyncTaskDao.insert(datas[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: InsertSyncTimeCheckEntityAsyncTask result = " + reuslt);
        }
    }

    /**
     * Unpacks id, type and a long time and calls deleteByIdTypeAndTime in that order.
     */
    private static class DeleteCacheDataEntityByIdTypeAndTimeAsyncTask extends AsyncTask<Object, Object, Boolean>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        DeleteCacheDataEntityByIdTypeAndTimeAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.deleteByIdTypeAndTime((String) objects[0], (String) objects[1], (long) objects[2]);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: DeleteCacheDataEntityByIdTypeAndTimeAsyncTask result = " + reuslt);
        }
    }

    /**
     * Clears the cache table in one DAO call. mCacheDataEntity is not touched, either here or in
     * onPostExecute.
     */
    private static class DeleteAllCacheDataEntityAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        DeleteAllCacheDataEntityAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Void... voids) {
            try {
                mAsyncTaskDao.deleteAll();
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: DeleteAllCacheDataEntityAsyncTask result = " + reuslt);
        }
    }

    /**
     * One of the publishing cache tasks: rows found by queryDataByMoreTypeAndTimeRange are both
     * returned through get() and later set on the repository's LiveData.
     */
    private static class QueryCacheDataByMoreTypeAndTimeRangeAsyncTask extends AsyncTask<Object, Void, CacheDataEntity[]>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryCacheDataByMoreTypeAndTimeRangeAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected CacheDataEntity[] doInBackground(final Object... objects)
        {
            CacheDataEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByMoreTypeAndTimeRange((String) objects[0], (String) objects[1], (long) objects[2], (long) objects[3]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Runs on the main thread, where setValue must be called. The weak reference is read
         * first: if the repository has been collected since the task started, the result is only
         * logged. Otherwise the rows, or a new zero-length array in place of null, become the
         * LiveData value, so this path never publishes null.
         */
        @Override
        protected void onPostExecute(CacheDataEntity[] cacheDataArray)
        {
            if (cacheDataArray != null)
                Log.d(TAG, "onPostExecute: QueryCacheDataByMoreTypeAndTimeRangeAsyncTask cacheDataArray length = " + cacheDataArray.length);
            else
                Log.d(TAG, "onPostExecute: QueryCacheDataByMoreTypeAndTimeRangeAsyncTask cacheDataArray == null");
            DailyDataRepository repository = mWeakRepository.get();
            if (repository == null)
                return;

            if (cacheDataArray != null)
                repository.mCacheDataEntity.setValue(cacheDataArray);
            else
            {
                CacheDataEntity[] entitys = new CacheDataEntity[0];
                repository.mCacheDataEntity.setValue(entitys);
            }
        }
    }

    /**
     * Publishing task for the device-scoped more-type query. Indexes 0 to 2 are Strings (deviceId,
     * type, moreType) and 3 to 4 are longs.
     */
    private static class QueryCacheDataByMoreTypeAndTimeRangeAndIdAsyncTask extends AsyncTask<Object, Void, CacheDataEntity[]>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryCacheDataByMoreTypeAndTimeRangeAndIdAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected CacheDataEntity[] doInBackground(final Object... objects)
        {
            CacheDataEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByMoreTypeAndTimeRangeAndId(
                        (String) objects[0],
                        (String) objects[1],
                        (String) objects[2],
                        (long) objects[3],
                        (long) objects[4]
                );
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(CacheDataEntity[] cacheDataArray)
        {
            if (cacheDataArray != null)
                Log.d(TAG, "onPostExecute: QueryCacheDataByMoreTypeAndTimeRangeAndIdAsyncTask cacheDataArray length = " + cacheDataArray.length);
            else
                Log.d(TAG, "onPostExecute: QueryCacheDataByMoreTypeAndTimeRangeAndIdAsyncTask cacheDataArray == null");
            // A null here means no strong reference to the repository remains, so there is no
            // LiveData left to update and the method stops.
            DailyDataRepository repository = mWeakRepository.get();
            if (repository == null)
                return;

            if (cacheDataArray != null)
                repository.mCacheDataEntity.setValue(cacheDataArray);
            else
            {
                CacheDataEntity[] entitys = new CacheDataEntity[0];
                repository.mCacheDataEntity.setValue(entitys);
            }
        }
    }

    /**
     * Publishing task for the end-time cache query. It takes type and id at indexes 0 and 1 in the
     * order the repository method sends them.
     */
    private static class QueryCacheDataByTypeAndEndTimeRangeAndIdAsyncTask extends AsyncTask<Object, Void, CacheDataEntity[]>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryCacheDataByTypeAndEndTimeRangeAndIdAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected CacheDataEntity[] doInBackground(final Object... objects)
        {
            CacheDataEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByTypeAndEndTimeRangeAndId(
                        (String) objects[0],
                        (String) objects[1],
                        (long) objects[2],
                        (long) objects[3]
                );
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(CacheDataEntity[] cacheDataArray)
        {
            if (cacheDataArray != null)
                Log.d(TAG, "onPostExecute: QueryCacheDataByTypeAndTimeRangeAndIdAsyncTask cacheDataArray length = " + cacheDataArray.length);
            else
                Log.d(TAG, "onPostExecute: QueryCacheDataByTypeAndTimeRangeAndIdAsyncTask cacheDataArray == null");
            // Same guard as the other publishing tasks: the repository is read once from the weak
            // reference and its LiveData is set only if it is still reachable.
            DailyDataRepository repository = mWeakRepository.get();
            if (repository == null)
                return;

            if (cacheDataArray != null)
                repository.mCacheDataEntity.setValue(cacheDataArray);
            else
            {
                CacheDataEntity[] entitys = new CacheDataEntity[0];
                repository.mCacheDataEntity.setValue(entitys);
            }
        }
    }

    /**
     * Publishing task shared by queryCacheDataByTypeAndTimeRangeAndId and the follow-up step of
     * InsertMultipleCacheDataEntityAndQueryAsyncTask. Both start it with type at index 0 and id at
     * index 1.
     */
    private static class QueryCacheDataByTypeAndTimeRangeAndIdAsyncTask extends AsyncTask<Object, Void, CacheDataEntity[]>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryCacheDataByTypeAndTimeRangeAndIdAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected CacheDataEntity[] doInBackground(final Object... objects)
        {
            CacheDataEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByTypeAndTimeRangeAndId(
                        (String) objects[0],
                        (String) objects[1],
                        (long) objects[2],
                        (long) objects[3]
                );
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Publishes the rows, or a zero-length array when doInBackground returned null. So both an
         * empty table and a DAO exception reach observers as an empty array.
         */
        @Override
        protected void onPostExecute(CacheDataEntity[] cacheDataArray)
        {
            if (cacheDataArray != null)
                Log.d(TAG, "onPostExecute: QueryCacheDataByTypeAndTimeRangeAndIdAsyncTask cacheDataArray length = " + cacheDataArray.length);
            else
                Log.d(TAG, "onPostExecute: QueryCacheDataByTypeAndTimeRangeAndIdAsyncTask cacheDataArray == null");
            DailyDataRepository repository = mWeakRepository.get();
            if (repository == null)
                return;

            if (cacheDataArray != null)
                repository.mCacheDataEntity.setValue(cacheDataArray);
            else
            {
                CacheDataEntity[] entitys = new CacheDataEntity[0];
                repository.mCacheDataEntity.setValue(entitys);
            }
        }
    }

    /**
     * Publishing task for queryCacheDataByTypeAndTimeRange: type at index 0, then the two bounds.
     */
    private static class QueryCacheDataByTypeAndTimeRangeAsyncTask extends AsyncTask<Object, Void, CacheDataEntity[]>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryCacheDataByTypeAndTimeRangeAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected CacheDataEntity[] doInBackground(final Object... objects)
        {
            CacheDataEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByTypeAndTimeRange((String) objects[0], (long) objects[1], (long) objects[2]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        /**
         * Unlike the other publishing tasks, a null result leaves mCacheDataEntity untouched
         * rather than setting an empty array, so observers see no change when nothing matched.
         */
        @Override
        protected void onPostExecute(CacheDataEntity[] cacheDataArray)
        {
            if (cacheDataArray != null)
                Log.d(TAG, "onPostExecute: QueryCacheDataByTypeAndTimeRangeAsyncTask cacheDataArray length = " + cacheDataArray.length);
            else
                Log.d(TAG, "onPostExecute: QueryCacheDataByTypeAndTimeRangeAsyncTask cacheDataArray == null");
            DailyDataRepository repository = mWeakRepository.get();
            if (repository == null)
                return;

            if (cacheDataArray != null)
                repository.mCacheDataEntity.setValue(cacheDataArray);
        }
    }

    /**
     * Reads start and end from indexes 0 and 1. onPostExecute only logs here; this task does not
     * publish to the repository's LiveData.
     */
    private static class QueryCacheDataByTimeRangeAsyncTask extends AsyncTask<Object, Void, CacheDataEntity[]>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryCacheDataByTimeRangeAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected CacheDataEntity[] doInBackground(final Object... objects)
        {
            CacheDataEntity[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByTimeRange((long) objects[0], (long) objects[1]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(CacheDataEntity[] cacheDataArray)
        {
            if (cacheDataArray != null)
                Log.d(TAG, "onPostExecute: QueryCacheDataByTimeRangeAsyncTask cacheDataArray length = " + cacheDataArray.length);
            else
                Log.d(TAG, "onPostExecute: QueryCacheDataByTimeRangeAsyncTask cacheDataArray == null");
        }
    }

    /**
     * Chains an insert with a publishing query. The query's parameters are stored in fields at
     * construction because onPostExecute receives only the Boolean result of the insert.
     */
    private static class InsertMultipleCacheDataEntityAndQueryAsyncTask extends AsyncTask<ArrayList<CacheDataEntity>, Void, Boolean>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        private String mDeviceId;
        private String mType;
        private long mStartTime;
        private long mEndTime;
        InsertMultipleCacheDataEntityAndQueryAsyncTask(DailyDataRepository repository, CacheDataDao dao, String deviceId, String type, long startTime, long endTime)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
            mDeviceId = deviceId;
            mType = type;
            mStartTime = startTime;
            mEndTime = endTime;
        }
        @Override
        protected Boolean doInBackground(final ArrayList<CacheDataEntity>... cacheEntitys)
        {
            try
            {
                mAsyncTaskDao.insert(cacheEntitys[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * The follow-up query starts whatever the insert result was. When the insert returned
         * false, observers still receive whatever rows the query then finds.
         */
        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: InsertMultipleCacheDataEntityAndQueryAsyncTask result = " + reuslt);
            // If the repository has been collected, no follow-up query runs and nothing is
            // published.
            DailyDataRepository repository = mWeakRepository.get();
            if (repository == null)
                return;

            // This follow-up query is started from the main thread, because onPostExecute runs
            // there, but it reads the rows on the pool without waiting here. Through its own
            // onPostExecute it then publishes the rows to mCacheDataEntity, or a zero-length array
            // when nothing comes back. The four values passed are the ones captured in the
            // constructor, and they go in as they were stored.
            new QueryCacheDataByTypeAndTimeRangeAndIdAsyncTask(repository, mAsyncTaskDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mType, mDeviceId, mStartTime, mEndTime);
        }
    }

    /**
     * Batch insert: the single ArrayList element is handed whole to CacheDataDao.insert.
     */
    private static class InsertMultipleCacheDataEntityAsyncTask extends AsyncTask<ArrayList<CacheDataEntity>, Void, Boolean>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertMultipleCacheDataEntityAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final ArrayList<CacheDataEntity>... cacheEntitys)
        {
            try
            {
                mAsyncTaskDao.insert(cacheEntitys[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: InsertMultipleCacheDataEntityAsyncTask result = " + reuslt);
        }
    }

    /**
     * Inserts cacheEntitys[0] only; it backs insertCacheData.
     */
    private static class InsertCacheDataEntityAsyncTask extends AsyncTask<CacheDataEntity, Void, Boolean>
    {
        private CacheDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertCacheDataEntityAsyncTask(DailyDataRepository repository, CacheDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final CacheDataEntity... cacheEntitys)
        {
            try
            {
                mAsyncTaskDao.insert(cacheEntitys[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: InsertCacheDataEntityAsyncTask result = " + reuslt);
        }
    }

    /**
     * Backs queryExerciseDataByType. An empty result becomes null before the return.
     */
    private static class QueryExerciseDataByTypeAsyncTask extends AsyncTask<Object, Void, ExerciseData[]>
    {
        private ExerciseDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryExerciseDataByTypeAsyncTask(DailyDataRepository repository, ExerciseDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected ExerciseData[] doInBackground(final Object... params)
        {
            ExerciseData[] list = null;
            try
            {
                // The varargs array holds deviceId, type, start and end at indexes 0 to 3.
                list = mAsyncTaskDao.queryDataByType((String) params[0], (int) params[1], (long) params[2], (long) params[3]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ExerciseData[] exerciseDataList)
        {
            if (exerciseDataList != null)
                Log.d(TAG, "onPostExecute: QueryExerciseDataByTypeAsyncTask exerciseDataList length = " + exerciseDataList.length);
            else
                Log.d(TAG, "onPostExecute: QueryExerciseDataByTypeAsyncTask exerciseDataList == null");
        }
    }

    /**
     * Inserts exerciseData[0] through the exercise DAO.
     */
    private static class InsertExerciseEntityAsyncTask extends AsyncTask<ExerciseData, Void, Boolean>
    {
        private ExerciseDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertExerciseEntityAsyncTask(DailyDataRepository repository, ExerciseDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final ExerciseData... exerciseData)
        {
            try
            {
                mAsyncTaskDao.insert(exerciseData[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: InsertExerciseEntityAsyncTask result = " + reuslt);
        }
    }

    /**
     * Sends startTime, endTime and the flag (1 for true, 0 for false) from indexes 0 to 2 to
     * queryLastUploadTime. The local starts at Long.MIN_VALUE, so a DAO exception returns that
     * marker.
     */
    private static class QueryDailyDataLastUploadTimeAsyncTask extends AsyncTask<Object, Void, Long>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDailyDataLastUploadTimeAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Long doInBackground(final Object... params)
        {
            long time = Long.MIN_VALUE;
            try
            {
                time = mAsyncTaskDao.queryLastUploadTime((long) params[0], (long) params[1], (boolean) params[2] ? 1 : 0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return time;
        }

        /**
         * Runs after the result is already available to the waiting caller and only logs the boxed
         * value.
         */
        @Override
        protected void onPostExecute(Long time)
        {
            if (time != null)
                Log.d(TAG, "onPostExecute: QueryDailyDataLastUploadTimeAsyncTask time" + time);
            else
                Log.d(TAG, "onPostExecute: QueryDailyDataLastUploadTimeAsyncTask time == null");
        }
    }
    /**
     * Same layout and Long.MIN_VALUE default as the last-upload task, but calls
     * queryFirstUploadTime.
     */
    private static class QueryDailyDataFirstUploadTimeAsyncTask extends AsyncTask<Object, Void, Long>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDailyDataFirstUploadTimeAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Long doInBackground(final Object... params)
        {
            long time = Long.MIN_VALUE;
            try
            {
                time = mAsyncTaskDao.queryFirstUploadTime((long) params[0], (long) params[1], (boolean) params[2] ? 1 : 0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return time;
        }

        @Override
        protected void onPostExecute(Long time)
        {
            if (time != null)
                Log.d(TAG, "onPostExecute: QueryDailyDataFirstUploadTimeAsyncTask time" + time);
            else
                Log.d(TAG, "onPostExecute: QueryDailyDataFirstUploadTimeAsyncTask time == null");
        }
    }

    /**
     * Device-scoped last-upload time: deviceId at index 0, the bounds at 1 and 2, the converted
     * flag at 3.
     */
    private static class QueryDailyDataLastUploadTimeByDeviceIdAsyncTask extends AsyncTask<Object, Void, Long>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDailyDataLastUploadTimeByDeviceIdAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Long doInBackground(final Object... params)
        {
            long time = Long.MIN_VALUE;
            try
            {
                time = mAsyncTaskDao.queryLastUploadTimeByDeviceId((String) params[0], (long) params[1], (long) params[2],
                        (boolean) params[3] ? 1 : 0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return time;
        }

        @Override
        protected void onPostExecute(Long time)
        {
            if (time != null)
                Log.d(TAG, "onPostExecute: QueryDailyDataLastUploadTimeByDeviceIdAsyncTask time" + time);
            else
                Log.d(TAG, "onPostExecute: QueryDailyDataLastUploadTimeByDeviceIdAsyncTask time == null");
        }
    }

    /**
     * Device-scoped first-upload time with the same four-slot layout, sent to
     * queryFirstUploadTimeByDeviceId.
     */
    private static class QueryDailyDataFirstUploadTimeByDeviceIdAsyncTask extends AsyncTask<Object, Void, Long>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDailyDataFirstUploadTimeByDeviceIdAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Long doInBackground(final Object... params)
        {
            long time = Long.MIN_VALUE;
            try
            {
                time = mAsyncTaskDao.queryFirstUploadTimeByDeviceId((String) params[0], (long) params[1], (long) params[2],
                        (boolean) params[3] ? 1 : 0);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return time;
        }

        @Override
        protected void onPostExecute(Long time)
        {
            if (time != null)
                Log.d(TAG, "onPostExecute: QueryDailyDataFirstUploadTimeByDeviceIdAsyncTask time" + time);
            else
                Log.d(TAG, "onPostExecute: QueryDailyDataFirstUploadTimeByDeviceIdAsyncTask time == null");
        }
    }

    /**
     * Runs with no parameters despite its Object varargs. It returns the DAO's array as given,
     * with no empty-to-null step, and null only after an exception.
     */
    private static class QueryAllDeviceIdAsyncTask extends AsyncTask<Object, Void, String[]>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryAllDeviceIdAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected String[] doInBackground(final Object... params)
        {
            String[] deviceIds = null;
            try
            {
                deviceIds = mAsyncTaskDao.queryAllDeviceId();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return deviceIds;
        }

        @Override
        protected void onPostExecute(String[] deviceIdList)
        {
            if (deviceIdList != null)
                Log.d(TAG, "onPostExecute: QueryAllDeviceIdAsyncTask deviceIdList length = " + deviceIdList.length);
            else
                Log.d(TAG, "onPostExecute: QueryAllDeviceIdAsyncTask deviceIdList == null");
        }
    }

    /**
     * Starts from 0, so a DAO exception yields 0, the same value queryDailyDataLastTime returns
     * after a failed wait.
     */
    private static class QueryDailyDataLastTimeAsyncTask extends AsyncTask<Object, Void, Long>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDailyDataLastTimeAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Long doInBackground(final Object... params)
        {
            long time = 0;
            try
            {
                time = mAsyncTaskDao.queryLastTime((String) params[0], (long) params[1], (long) params[2]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return time;
        }

        protected void onPostExecute(DiaryData02[] diaryDataList)
        {
            if (diaryDataList != null)
                Log.d(TAG, "onPostExecute: QueryDailyDataLastTimeAsyncTask diaryDataList length = " + diaryDataList.length);
            else
                Log.d(TAG, "onPostExecute: QueryDailyDataLastTimeAsyncTask diaryDataList == null");
        }
    }

    /**
     * Unpacks deviceId, an int type and the flag as 1 or 0 for queryAllDataByNotTypeAndUpload. An
     * empty array becomes null.
     */
    private static class QueryAllDailyDataByNotTypeAndUploadAsyncTask extends AsyncTask<Object, Void, DiaryData02[]>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryAllDailyDataByNotTypeAndUploadAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected DiaryData02[] doInBackground(final Object... params)
        {
            DiaryData02[] list = null;
            try
            {
                list = mAsyncTaskDao.queryAllDataByNotTypeAndUpload((String) params[0], (int) params[1], (boolean) params[2] ? 1 : 0);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(DiaryData02[] diaryDataList)
        {
            if (diaryDataList != null)
                Log.d(TAG, "onPostExecute: QueryAllDailyDataByNotTypeAndUploadAsyncTask diaryDataList length = " + diaryDataList.length);
            else
                Log.d(TAG, "onPostExecute: QueryAllDailyDataByNotTypeAndUploadAsyncTask diaryDataList == null");
        }
    }

    /**
     * Same three slots as the not-type task, sent to queryAllDataByTypeAndUpload.
     */
    private static class QueryAllDailyDataByTypeAndUploadAsyncTask extends AsyncTask<Object, Void, DiaryData02[]>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryAllDailyDataByTypeAndUploadAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected DiaryData02[] doInBackground(final Object... params)
        {
            DiaryData02[] list = null;
            try
            {
                list = mAsyncTaskDao.queryAllDataByTypeAndUpload((String) params[0], (int) params[1], (boolean) params[2] ? 1 : 0);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(DiaryData02[] diaryDataList)
        {
            if (diaryDataList != null)
                Log.d(TAG, "onPostExecute: QueryAllDailyDataByTypeAndUploadAsyncTask diaryDataList length = " + diaryDataList.length);
            else
                Log.d(TAG, "onPostExecute: QueryAllDailyDataByTypeAndUploadAsyncTask diaryDataList == null");
        }
    }

    /**
     * Reads five slots: deviceId, int type, two long bounds and the flag at index 4, converted to
     * 1 or 0. No match becomes null.
     */
    private static class QueryDailyDataByTypeAndUploadAsyncTask extends AsyncTask<Object, Void, DiaryData02[]>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDailyDataByTypeAndUploadAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected DiaryData02[] doInBackground(final Object... params)
        {
            DiaryData02[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByTypeAndUpload((String) params[0], (int) params[1], (long) params[2], (long) params[3],
                        (boolean) params[4] ? 1 : 0);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(DiaryData02[] diaryDataList)
        {
            if (diaryDataList != null)
                Log.d(TAG, "onPostExecute: QueryDailyDataByTypeAndUploadAsyncTask diaryDataList length = " + diaryDataList.length);
            else
                Log.d(TAG, "onPostExecute: QueryDailyDataByTypeAndUploadAsyncTask diaryDataList == null");
        }
    }

    /**
     * Two slots only, deviceId and the flag, for queryAllDataByUpload.
     */
    private static class QueryAllDailyDataByUploadAsyncTask extends AsyncTask<Object, Void, DiaryData02[]>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryAllDailyDataByUploadAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected DiaryData02[] doInBackground(final Object... params)
        {
            DiaryData02[] list = null;
            try
            {
                list = mAsyncTaskDao.queryAllDataByUpload((String) params[0], (boolean) params[1] ? 1 : 0);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(DiaryData02[] diaryDataList)
        {
            if (diaryDataList != null)
                Log.d(TAG, "onPostExecute: QueryAllDailyDataByUploadAsyncTask diaryDataList length = " + diaryDataList.length);
            else
                Log.d(TAG, "onPostExecute: QueryAllDailyDataByUploadAsyncTask diaryDataList == null");
        }
    }

    /**
     * Reads deviceId, an int type and two long bounds for queryDataByType on the diary DAO.
     */
    private static class QueryDailyDataByTypeAsyncTask extends AsyncTask<Object, Void, DiaryData02[]>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDailyDataByTypeAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected DiaryData02[] doInBackground(final Object... params)
        {
            DiaryData02[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByType((String) params[0], (int) params[1], (long) params[2], (long) params[3]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(DiaryData02[] diaryDataList)
        {
            if (diaryDataList != null)
                Log.d(TAG, "onPostExecute: QueryDailyDataByTypeAsyncTask diaryDataList length = " + diaryDataList.length);
            else
                Log.d(TAG, "onPostExecute: QueryDailyDataByTypeAsyncTask diaryDataList == null");
        }
    }

    /**
     * Reads deviceId and two long bounds for queryDataByTimeRange on the diary DAO. An empty array
     * becomes null.
     */
    private static class QueryDailyDataByTimeRangeAsyncTask extends AsyncTask<Object, Void, DiaryData02[]>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDailyDataByTimeRangeAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected DiaryData02[] doInBackground(final Object... params)
        {
            DiaryData02[] list = null;
            try
            {
                list = mAsyncTaskDao.queryDataByTimeRange((String) params[0], (long) params[1], (long) params[2]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(DiaryData02[] diaryDataList)
        {
            if (diaryDataList != null)
                Log.d(TAG, "onPostExecute: QueryDailyDataByTimeRangeAsyncTask diaryDataList length = " + diaryDataList.length);
            else
                Log.d(TAG, "onPostExecute: QueryDailyDataByTimeRangeAsyncTask diaryDataList == null");
        }
    }

    /**
     * Diary array update: the unchecked ArrayList<Long> cast at index 1 is followed by the flag at
     * index 2, converted to 1 or 0.
     */
    private static class UpdateUploadByTimeArrayDailyDataAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateUploadByTimeArrayDailyDataAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.updateUploadFlagByArray((String) objects[0], (ArrayList<Long>) objects[1],
                        (boolean) objects[2] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateUploadByTimeArrayDailyDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Single-time diary update: deviceId, one long start time and the converted flag go to
     * updateUploadFlagByTime.
     */
    private static class UpdateUploadByTimeFromDailyDataAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateUploadByTimeFromDailyDataAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.updateUploadFlagByTime((String) objects[0], (long) objects[1], (boolean) objects[2] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateUploadByTimeFromDailyDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Reads only bs[0] and calls updateAllUploadFlag on the diary DAO with 1 or 0.
     */
    private static class UpdateAllUploadFromDailyDataAsyncTask extends AsyncTask<Boolean, Void, Boolean>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateAllUploadFromDailyDataAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Boolean... bs) {
            try
            {
                mAsyncTaskDao.updateAllUploadFlag(bs[0] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateAllUploadFromDailyDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Inserts diaryDataEntities[0]. The onPostExecute parameter named uploadStatusMap is the
     * Boolean insert result.
     */
    private static class InsertDiaryEntityAsyncTask extends AsyncTask<DiaryData02, Void, Boolean>
    {
        private DiaryDataDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertDiaryEntityAsyncTask(DailyDataRepository repository, DiaryDataDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final DiaryData02... diaryDataEntities) {
            try
            {
                mAsyncTaskDao.insert(diaryDataEntities[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploadStatusMap)
        {
            Log.d(TAG, "onPostExecute: InsertDiaryEntityAsyncTask result = " + uploadStatusMap);
        }
    }

    /**
     * Reads deviceId and a long time for queryDataByTime on the sync-date DAO. An empty array
     * becomes null.
     */
    private static class QuerySyncDateDataByTimeAsyncTask extends AsyncTask<Object, Void, SyncDate02[]>
    {
        private SyncDateDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QuerySyncDateDataByTimeAsyncTask(DailyDataRepository repository, SyncDateDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected SyncDate02[] doInBackground(final Object... params)
        {
            SyncDate02[] list = null;
            try {
                list = mAsyncTaskDao.queryDataByTime((String) params[0],(long) params[1]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(SyncDate02[] syncDateList)
        {
            if (syncDateList != null)
                Log.d(TAG, "onPostExecute: QuerySyncDateDataByTimeAsyncTask syncDateList length = " + syncDateList.length);
            else
                Log.d(TAG, "onPostExecute: QuerySyncDateDataByTimeAsyncTask syncDateList == null");
        }
    }

    /**
     * Typed on String varargs, so deviceId[0] needs no cast. An empty result becomes null.
     */
    private static class QueryLastTimeToFirstTimeFromSyncDateDBAsyncTask extends AsyncTask<String, Void, SyncDate02[]>
    {
        private SyncDateDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryLastTimeToFirstTimeFromSyncDateDBAsyncTask(DailyDataRepository repository, SyncDateDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected SyncDate02[] doInBackground(final String... deviceId)
        {
            SyncDate02[] list = null;
            try {
                list = mAsyncTaskDao.queryLastTimeToFirstTime(deviceId[0]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(SyncDate02[] syncDateList)
        {
            if (syncDateList != null)
                Log.d(TAG, "onPostExecute: QueryLastTimeToFirstTimeFromSyncDateDBAsyncTask syncDateList length = " + syncDateList.length);
            else
                Log.d(TAG, "onPostExecute: QueryLastTimeToFirstTimeFromSyncDateDBAsyncTask syncDateList == null");
        }
    }

    /**
     * Reads deviceId and an int status for querySyncDateDBDataByStatus. Null means no rows or an
     * exception.
     */
    private static class QuerySyncDateEntityByStatusAsyncTask extends AsyncTask<Object, Void, SyncDate02[]>
    {
        private SyncDateDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QuerySyncDateEntityByStatusAsyncTask(DailyDataRepository repository, SyncDateDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected SyncDate02[] doInBackground(final Object... params)
        {
            SyncDate02[] list = null;
            try {
                list = mAsyncTaskDao.querySyncDateDBDataByStatus((String) params[0], (int) params[1]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(SyncDate02[] syncDateList)
        {
            if (syncDateList != null)
                Log.d(TAG, "onPostExecute: QuerySyncDateEntityByStatusAsyncTask syncDateList length = " + syncDateList.length);
            else
                Log.d(TAG, "onPostExecute: QuerySyncDateEntityByStatusAsyncTask syncDateList == null");
        }
    }

    /**
     * Inserts syncDateEntity[0] through the sync-date DAO.
     */
    private static class InsertSyncDateEntityAsyncTask extends AsyncTask<SyncDate02, Void, Boolean>
    {
        private SyncDateDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertSyncDateEntityAsyncTask(DailyDataRepository repository, SyncDateDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final SyncDate02... syncDateEntity) {
            try
            {
                mAsyncTaskDao.insert(syncDateEntity[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploadStatusMap)
        {
            Log.d(TAG, "onPostExecute: InsertSyncDateEntityAsyncTask result = " + uploadStatusMap);
        }
    }

    /**
     * Started with no arguments; it logs on the pool thread before calling queryAllDevices. There
     * is no length check, so an empty array is returned as the DAO gives it.
     */
    private static class QueryAllDeviceAsyncTask extends AsyncTask<String, Void, DeviceInfo02[]>
    {
        private DeviceInfoDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryAllDeviceAsyncTask(DailyDataRepository repository, DeviceInfoDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected DeviceInfo02[] doInBackground(final String... params)
        {
            Log.d(TAG, "doInBackground: QueryAllDeviceAsyncTask");
            DeviceInfo02[] deviceInfoEntity = null;
            try {
                deviceInfoEntity = mAsyncTaskDao.queryAllDevices();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return deviceInfoEntity;
        }

        @Override
        protected void onPostExecute(DeviceInfo02[] deviceInfoEntity)
        {
            if (deviceInfoEntity != null)
                Log.d(TAG, "onPostExecute: QueryAllDeviceAsyncTask, the length of device list is " + deviceInfoEntity.length);
            else
                Log.d(TAG, "onPostExecute: QueryAllDeviceAsyncTask, the device list is null.");
        }
    }

    /**
     * Single device record by deviceId[0]. onPostExecute reads getDeviceId only after checking for
     * null.
     */
    private static class QueryDeviceInfoEntityByDeviceIdAsyncTask extends AsyncTask<String, Void, DeviceInfo02>
    {
        private DeviceInfoDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryDeviceInfoEntityByDeviceIdAsyncTask(DailyDataRepository repository, DeviceInfoDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected DeviceInfo02 doInBackground(final String... deviceId)
        {
            DeviceInfo02 deviceInfoEntity = null;
            try {
                deviceInfoEntity = mAsyncTaskDao.queryDataByDeviceId(deviceId[0]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return deviceInfoEntity;
        }

        @Override
        protected void onPostExecute(DeviceInfo02 deviceInfoEntity)
        {
            if (deviceInfoEntity != null)
                Log.d(TAG, "onPostExecute: QueryDeviceInfoEntityByDeviceIdAsyncTask deviceInfo deviceId = " + deviceInfoEntity.getDeviceId());
            else
                Log.d(TAG, "onPostExecute: QueryDeviceInfoEntityByDeviceIdAsyncTask deviceInfo == null");
        }
    }

    /**
     * Inserts deviceInfoEntity[0] through the device DAO.
     */
    private static class InsertDeviceInfoEntityAsyncTask extends AsyncTask<DeviceInfo02, Void, Boolean>
    {
        private DeviceInfoDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertDeviceInfoEntityAsyncTask(DailyDataRepository repository, DeviceInfoDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final DeviceInfo02... deviceInfoEntity) {
            try
            {
                mAsyncTaskDao.insert(deviceInfoEntity[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploadStatusMap)
        {
            Log.d(TAG, "onPostExecute: InsertDeviceInfoEntityAsyncTask result = " + uploadStatusMap);
        }
    }

    /**
     * Single user record by deviceId[0] from the user DAO. The local is named deviceInfoEntity but
     * holds a UserInfo02.
     */
    private static class QueryUserInfoEntityByDeviceIdAsyncTask extends AsyncTask<String, Void, UserInfo02>
    {
        private UserInfoDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryUserInfoEntityByDeviceIdAsyncTask(DailyDataRepository repository, UserInfoDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected UserInfo02 doInBackground(final String... deviceId)
        {
            UserInfo02 deviceInfoEntity = null;
            try {
                deviceInfoEntity = mAsyncTaskDao.queryDataByDeviceId(deviceId[0]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return deviceInfoEntity;
        }

        @Override
        protected void onPostExecute(UserInfo02 deviceInfoEntity)
        {
            if (deviceInfoEntity != null)
                Log.d(TAG, "onPostExecute: QueryUserInfoEntityByDeviceIdAsyncTask userInfo " +
                        " deivce id = " + deviceInfoEntity.getDeviceId());
            else
                Log.d(TAG, "onPostExecute: QueryUserInfoEntityByDeviceIdAsyncTask userInfo == null");
        }
    }

    /**
     * Inserts userInfoEntity[0] through the user DAO.
     */
    private static class InsertUserInfoEntityAsyncTask extends AsyncTask<UserInfo02, Void, Boolean>
    {
        private UserInfoDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertUserInfoEntityAsyncTask(DailyDataRepository repository, UserInfoDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final UserInfo02... userInfoEntity) {
            try
            {
                mAsyncTaskDao.insert(userInfoEntity[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploadStatusMap)
        {
            Log.d(TAG, "onPostExecute: InsertUserInfoEntityAsyncTask result = " + uploadStatusMap);
        }
    }

    /**
     * Reads the first String, named userId here, and passes it to queryDataByDeviceId on the alarm
     * DAO. An empty array becomes null.
     */
    private static class  QueryAlarmSettingsEntityByDeviceIdAsyncTask extends AsyncTask<String, Void, AlarmSettings[]>
    {
        private AlarmDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryAlarmSettingsEntityByDeviceIdAsyncTask(DailyDataRepository repository, AlarmDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected AlarmSettings[] doInBackground(final String... userId)
        {
            AlarmSettings[] entitys = null;
            try {
                entitys = mAsyncTaskDao.queryDataByDeviceId(userId[0]);
                if (entitys.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return entitys;
        }

        @Override
        protected void onPostExecute(AlarmSettings[] alarmSettingsEntityList)
        {
            if (alarmSettingsEntityList != null)
                Log.d(TAG, "onPostExecute: QueryAlarmSettingsEntityByDeviceIdAsyncTask alarmSettingsEntityList length = " + alarmSettingsEntityList.length);
            else
                Log.d(TAG, "onPostExecute: QueryAlarmSettingsEntityByDeviceIdAsyncTask alarmSettingsEntityList == null");
        }
    }

    /**
     * Inserts alarmSettingsEntity[0] through the alarm DAO.
     */
    private static class  InsertAlarmSettingsEntityAsyncTask extends AsyncTask<AlarmSettings, Void, Boolean>
    {
        private AlarmDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertAlarmSettingsEntityAsyncTask(DailyDataRepository repository, AlarmDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final AlarmSettings... alarmSettingsEntity)
        {
            try {
                mAsyncTaskDao.insert(alarmSettingsEntity[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploadSuccess)
        {
            Log.d(TAG, "onPostExecute: InsertAlarmSettingsEntityAsyncTask result = " + uploadSuccess);
        }
    }

    /**
     * Raw exercise array update: deviceId, the unchecked ArrayList<Long> and the flag as 1 or 0,
     * in slots 0 to 2.
     */
    private static class UpdateUploadByTimeArrayRawExerciseDbDataAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private RawExerciseDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateUploadByTimeArrayRawExerciseDbDataAsyncTask(DailyDataRepository repository, RawExerciseDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.updateUploadFlagByArray((String) objects[0], (ArrayList<Long>) objects[1],
                        (boolean) objects[2] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateUploadByTimeArrayRawExerciseDbDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Reads bs[0] and calls updateAllUploadFlag on the raw exercise DAO with 1 or 0.
     */
    private static class UpdateAllUploadFromRawExerciseDbDataAsyncTask extends AsyncTask<Boolean, Void, Boolean>
    {
        private RawExerciseDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateAllUploadFromRawExerciseDbDataAsyncTask(DailyDataRepository repository, RawExerciseDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Boolean... bs) {
            try
            {
                mAsyncTaskDao.updateAllUploadFlag(bs[0] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateAllUploadFromRawExerciseDbDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Reads deviceId and two long bounds for queryDataByTimeRange on the raw exercise DAO. An
     * empty array becomes null.
     */
    private static class QueryRawExerciseByTimeRangeAsyncTask extends AsyncTask<Object, Void, RawExercise[]>
    {
        private RawExerciseDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawExerciseByTimeRangeAsyncTask(DailyDataRepository repository, RawExerciseDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawExercise[] doInBackground(final Object... objects)
        {
            RawExercise[] list = null;
            try {
                list = mAsyncTaskDao.queryDataByTimeRange((String) objects[0], (long) objects[1], (long) objects[2]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(RawExercise[] rawHistoricList)
        {
            if (rawHistoricList != null)
                Log.d(TAG, "onPostExecute: QueryRawExerciseByTimeRangeAsyncTask rawHistoricList length = " + rawHistoricList.length);
            else
                Log.d(TAG, "onPostExecute: QueryRawExerciseByTimeRangeAsyncTask rawHistoricList == null");
        }
    }

    /**
     * Reads deviceId and the flag, converted to 1 or 0, for queryDataByUploadCondition on the raw
     * exercise DAO. An empty array becomes null.
     */
    private static class QueryRawExerciseByUploadConditionAsyncTask extends AsyncTask<Object, Void, RawExercise[]>
    {
        private RawExerciseDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawExerciseByUploadConditionAsyncTask(DailyDataRepository repository, RawExerciseDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawExercise[] doInBackground(final Object... objects)
        {
            RawExercise[] list = null;
            try {
                list = mAsyncTaskDao.queryDataByUploadCondition((String) objects[0], (boolean) objects[1] ? 1 : 0);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(ArrayList<RawExercise> rawHistoricList)
        {
            if (rawHistoricList != null)
                Log.d(TAG, "onPostExecute: QueryRawExerciseByUploadConditionAsyncTask rawHistoricList length = " + rawHistoricList.size());
            else
                Log.d(TAG, "onPostExecute: QueryRawExerciseByUploadConditionAsyncTask rawHistoricList == null");
        }
    }

    /**
     * Inserts the first raw exercise element; the varargs parameter is named rawHistoricEntity but
     * holds RawExercise values.
     */
    private static class InsertRawExerciseEntityAsyncTask extends AsyncTask<RawExercise, Void, Boolean>
    {
        private RawExerciseDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertRawExerciseEntityAsyncTask(DailyDataRepository repository, RawExerciseDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final RawExercise... rawHistoricEntity) {
            try
            {
                mAsyncTaskDao.insert(rawHistoricEntity[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploadSuccess)
        {
            Log.d(TAG, "onPostExecute: InsertRawExerciseEntityAsyncTask result = " + uploadSuccess);
        }
    }


    /**
     * Reads deviceId and a single long time for queryHourDataByDayTime. An empty array becomes
     * null.
     */
    private static class QueryRawHistoricHourEntityByDayTimeAsyncTask extends AsyncTask<Object, Void, RawHistoric[]>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawHistoricHourEntityByDayTimeAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawHistoric[] doInBackground(final Object... objects)
        {
            RawHistoric[] list = null;
            try {
                list = mAsyncTaskDao.queryHourDataByDayTime((String) objects[0], (long) objects[1]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(ArrayList<RawHistoric> rawHistoricList)
        {
            if (rawHistoricList != null)
                Log.d(TAG, "onPostExecute: QueryRawHistoricHourEntityByDayTimeAsyncTask rawHistoricList length = " + rawHistoricList.size());
            else
                Log.d(TAG, "onPostExecute: QueryRawHistoricHourEntityByDayTimeAsyncTask rawHistoricList == null");
        }
    }

    /**
     * Raw historic array update with the same slot layout as the raw exercise and raw sleep
     * versions: String, ArrayList<Long>, flag.
     */
    private static class UpdateUploadByTimeArrayRawHistoricDbDataAsyncTask extends AsyncTask<Object, Void, Boolean>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateUploadByTimeArrayRawHistoricDbDataAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Object... objects) {
            try
            {
                mAsyncTaskDao.updateUploadFlagByArray((String) objects[0], (ArrayList<Long>) objects[1],
                        (boolean) objects[2] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateUploadByTimeArrayRawHistoricDbDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Reads bs[0] and calls updateAllUploadFlag on the raw historic DAO with 1 or 0.
     */
    private static class UpdateAllUploadFromRawHistoricDbDataAsyncTask extends AsyncTask<Boolean, Void, Boolean>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        UpdateAllUploadFromRawHistoricDbDataAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final Boolean... bs) {
            try
            {
                mAsyncTaskDao.updateAllUploadFlag(bs[0] ? 1 : 0);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean reuslt)
        {
            Log.d(TAG, "onPostExecute: UpdateAllUploadFromRawHistoricDbDataAsyncTask result = " + reuslt);
        }
    }

    /**
     * Unlike the diary time tasks, which fall back to Long.MIN_VALUE, this one returns null after
     * a DAO exception. queryTimeByFirstLastRawHistoricUpload turns that null into 0 through its
     * own catch.
     */
    private static class QueryRawHistoricTimeByFirstLastUploadAsyncTask extends AsyncTask<Object, Void, Long>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawHistoricTimeByFirstLastUploadAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        /**
         * The DAO result is returned straight from inside the try and boxed to Long, which is what
         * get() hands back. Slot 1 is cast with (int) for the filter type.
         */
        @Override
        protected Long doInBackground(final Object... objects) {
            try
            {
                return mAsyncTaskDao.queryDataByFirstLastUpload((String) objects[0], (int) objects[1],
                        (boolean) objects[2] ? 1 : 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(long resultTime)
        {
            Log.d(TAG, "onPostExecute: QueryRawHistoricTimeByFirstLastUploadAsyncTask resultTime = " + resultTime);
        }
    }

    /**
     * Reads deviceId and the flag, converted to 1 or 0, for queryDataByUploadCondition on the raw
     * historic DAO. An empty array becomes null.
     */
    private static class QueryRawHistoricByUploadConditionAsyncTask extends AsyncTask<Object, Void, RawHistoric[]>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawHistoricByUploadConditionAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawHistoric[] doInBackground(final Object... objects)
        {
            RawHistoric[] list = null;
            try {
                list = mAsyncTaskDao.queryDataByUploadCondition((String) objects[0], (boolean) objects[1] ? 1 : 0);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(ArrayList<RawHistoric> rawHistoricList)
        {
            if (rawHistoricList != null)
                Log.d(TAG, "onPostExecute: QueryRawHistoricByUploadConditionAsyncTask rawHistoricList length = " + rawHistoricList.size());
            else
                Log.d(TAG, "onPostExecute: QueryRawHistoricByUploadConditionAsyncTask rawHistoricList == null");

        }
    }

    /**
     * Reads deviceId and two long bounds for queryDataByTimeAndId. An empty array becomes null.
     */
    private static class QueryRawHistoricEntityByTimeAndIdAsyncTask extends AsyncTask<Object, Void, RawHistoric[]>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawHistoricEntityByTimeAndIdAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawHistoric[] doInBackground(final Object... objects)
        {
            RawHistoric[] list = null;
            try {
                list = mAsyncTaskDao.queryDataByTimeAndId((String) objects[0], (long) objects[1], (long) objects[2]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(ArrayList<RawHistoric> rawHistoricList)
        {
            if (rawHistoricList != null)
                Log.d(TAG, "onPostExecute: QueryRawHistoricEntityByTimeAndIdAsyncTask rawHistoricList length = " + rawHistoricList.size());
            else
                Log.d(TAG, "onPostExecute: QueryRawHistoricEntityByTimeAndIdAsyncTask rawHistoricList == null");

        }
    }

    /**
     * Four slots: deviceId, two long bounds and the flag at index 3, converted to 1 or 0 for
     * queryDataByTimeAndGoogleFitUpload.
     */
    private static class  QueryRawHistoricEntityByTimeAndGoogleFitSyncFlagAsyncTask extends AsyncTask<Object, Void, RawHistoric[]>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawHistoricEntityByTimeAndGoogleFitSyncFlagAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawHistoric[] doInBackground(final Object... objects)
        {
            RawHistoric[] list = null;
            try {
                list = mAsyncTaskDao.queryDataByTimeAndGoogleFitUpload(
                        (String) objects[0],
                        (long) objects[1],
                        (long) objects[2],
                        (boolean) objects[3] ? 1 : 0);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(ArrayList<RawHistoric> rawHistoricList)
        {
            if (rawHistoricList != null)
                Log.d(TAG, "onPostExecute: QueryRawHistoricEntityByTimeAndGoogleFitSyncFlagAsyncTask rawHistoricList length = " + rawHistoricList.size());
            else
                Log.d(TAG, "onPostExecute: QueryRawHistoricEntityByTimeAndGoogleFitSyncFlagAsyncTask rawHistoricList == null");

        }
    }

    /**
     * Two long bounds only, for the device-independent queryDataByTime on the raw historic DAO. An
     * empty array becomes null.
     */
    private static class QueryRawHistoricEntityByTimeAsyncTask extends AsyncTask<Object, Void, RawHistoric[]>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryRawHistoricEntityByTimeAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawHistoric[] doInBackground(final Object... objects)
        {
            RawHistoric[] list = null;
            try {
                list = mAsyncTaskDao.queryDataByTime((long) objects[0], (long) objects[1]);
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        protected void onPostExecute(ArrayList<RawHistoric> rawHistoricList)
        {
            if (rawHistoricList != null)
                Log.d(TAG, "onPostExecute: QueryRawHistoricEntityByTimeAsyncTask rawHistoricList length = " + rawHistoricList.size());
            else
                Log.d(TAG, "onPostExecute: QueryRawHistoricEntityByTimeAsyncTask rawHistoricList == null");

        }
    }

    /**
     * Started with no arguments and calls queryAllData. An empty table becomes null before the
     * return.
     */
    private static class QueryAllRawHistoricEntityAsyncTask extends AsyncTask<String, Void, RawHistoric[]>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        QueryAllRawHistoricEntityAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected RawHistoric[] doInBackground(final String... deviceId)
        {
            RawHistoric[] list = null;
            try {
                list = mAsyncTaskDao.queryAllData();
                if (list.length == 0)
                    return null;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(RawHistoric[] rawHistoricEntityList)
        {
            if ( rawHistoricEntityList != null)
                Log.d(TAG, "onPostExecute: QueryAllRawHistoricEntityAsyncTask rawHistoricEntityList length = " + rawHistoricEntityList.length);
            else
                Log.d(TAG, "onPostExecute: QueryAllRawHistoricEntityAsyncTask rawHistoricEntityList == null");

        }
    }

    /**
     * Inserts rawHistoricEntity[0]. The Boolean it returns is what get() gives back to
     * insertRawHistoricEntity, which does not keep it.
     */
    private static class InsertRawHistoricEntityAsyncTask extends AsyncTask<RawHistoric, Void, Boolean>
    {
        private RawHistoricDao mAsyncTaskDao;
        private final WeakReference<DailyDataRepository> mWeakRepository;
        InsertRawHistoricEntityAsyncTask(DailyDataRepository repository, RawHistoricDao dao)
        {
            mWeakRepository = new WeakReference<>(repository);
            mAsyncTaskDao = dao;
        }
        @Override
        protected Boolean doInBackground(final RawHistoric... rawHistoricEntity) {
            try
            {
                mAsyncTaskDao.insert(rawHistoricEntity[0]);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean uploadStatusMap)
        {
            Log.d(TAG, "onPostExecute: InsertRawHistoricEntityAsyncTask result = true");
        }
    }
}
