/*
 * Gives the app blocking access to two Room DAOs taken from HandwritingRoomDatabase. One DAO holds
 * handwriting records selected by a string, a type and a timestamp; the other holds medication
 * schedule times. Each public method wraps one DAO call in a small AsyncTask, runs it on the
 * shared thread pool and waits on get(), so the caller is held until the work ends while the
 * database access itself runs on a pool thread. Failures are printed and swallowed: writes return
 * nothing, and queries return null, the same value they give for no rows. updateHandwritingData is
 * the one write that does not wait, and queryTodayUnTakeMedicationSchedules turns stored schedule
 * strings into sorted times later than a given clock time.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.handwriting;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.MedicationTimeData;
import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps no state beyond the two DAOs, which are fetched once in the constructor and handed to each
 * task, so the tasks never reach back into the repository for them.
 */
public class HandwritingRepository {

    private final static String TAG = Tag.Companion.getHEADER() + HandwritingRepository.class.getSimpleName();
    private HandwritingDao mHandwritingDao;
    private HandwritingMedicationDao mHandwritingMedicationDao;

    /**
     * getDatabase is called here on the caller's thread; only the later DAO calls are moved to the
     * thread pool.
     */
    public HandwritingRepository(Context context) {
        Log.d(TAG, "HandwritingRepository: ");
        HandwritingRoomDatabase db = HandwritingRoomDatabase.getDatabase(context);
        mHandwritingDao = db.getHandwritingDao();
        mHandwritingMedicationDao = db.getHandwritingMedicationDao();
    }

    /**
     * Blocks on get() until the insert task ends; the task's true or false is discarded, so a
     * failed insert looks the same to the caller as a successful one.
     */
    public void insertHandwritingData(HandwritingData insertData) {
        Log.d(TAG, "insertRawHistoricEntity");
        try {
            // executeOnExecutor with THREAD_POOL_EXECUTOR lets repository calls from different
            // threads run side by side instead of queuing on AsyncTask's serial executor; get()
            // then makes the call blocking for this caller.
            new InsertHandwritingEntityAsyncTask(HandwritingRepository.this, mHandwritingDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, insertData).get();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hands the flag to a task that turns it into 1 or 0 and applies it through the DAO's
     * updateAllUploadFlag in one call.
     */
    public void updateAllUploadFromHandwritingData(boolean needUploadToServer) {
        Log.d(TAG, "updateAllUploadFromHandwritingData: ");
        try {
            new UpdateAllUploadFromHandwritingEntityDataAsyncTask(HandwritingRepository.this, mHandwritingDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, needUploadToServer).get();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passes four values, boxed as String, Integer, Long and String, to the DAO's updateData;
     * their order here must match the indexes cast in the task's doInBackground.
     */
    public void updateDataFromHandwritingData(String oldData, int type, long oldTimeStamp, String newData) {
        Log.d(TAG, "updateDataFromHandwritingData: ");
        try {
            new UpdateDataFromHandwritingEntityDataAsyncTask(HandwritingRepository.this, mHandwritingDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oldData, type, oldTimeStamp, newData).get();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other repository methods, this does not wait for the write to complete. A record
     * moved onto the time of another record of its type replaces that record.
     */
    public void updateHandwritingData(String oldData, int type, long oldTimeStamp, long newTimeStamp, String newData, boolean needUploadToServer) {
        Log.d(TAG, "updateHandwritingData: ");
        // The delete waits on get(), so it has ended before the update thread starts. When the
        // time is unchanged no delete runs, because deleting at newTimeStamp would then target the
        // same oldData, type and time the update looks for.
        if (oldTimeStamp != newTimeStamp) {
            deleteDataFromHandwritingData(oldData, type, newTimeStamp);
        }
        // Runs on a new Thread and returns at once, so a query made right after this call may
        // still see the values from before the update.
        updateHandwritingEntityDataTask(mHandwritingDao, oldData, type, oldTimeStamp, newTimeStamp, newData, needUploadToServer);
    }

    /**
     * Like updateDataFromHandwritingData but also carries the upload flag; this path gives the DAO
     * the flag as a boolean, while the other upload-flag paths convert it to 1 or 0 first.
     */
    public void updateUploadDataFromHandwritingData(String oldData, int type, long oldTimeStamp, String newData, boolean needUploadToServer) {
        Log.d(TAG, "updateDataFromHandwritingData: ");
        try {
            new UpdateUploadFlagFromHandwritingEntityDataAsyncTask(HandwritingRepository.this, mHandwritingDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oldData, type, oldTimeStamp, newData, needUploadToServer).get();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hands id, type, the whole timestamp list and the flag as 1 or 0 to the DAO's
     * updateUploadFlagByArray in a single call, waiting for it to end.
     */
    public void updateUploadByTimeArrayHandwritingData(String id, int type, ArrayList<Long> timestamps, boolean needUploadToServer) {
        try {
            new UpdateUploadByTimeArrayHandwritingDataAsyncTask(HandwritingRepository.this, mHandwritingDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, type, timestamps, needUploadToServer).get();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null in three cases: no matching rows, a DAO exception inside the task, or a failure
     * while waiting on get(). Callers must test for null rather than for an empty array.
     */
    public HandwritingData[] queryHandwritingDataByIdAndTypeAndTimeRange(String id, int type, long startTimeStamp, long endTimeStamp) {
        Log.d(TAG, "queryHandwritingDataByIdAndTypeAndTimeRange: ");
        HandwritingData[] diaryDataList = null;
        try {
            diaryDataList = new QueryHandwritingEntityByIdAndTypeAndTimeRangeAsyncTask(
                    HandwritingRepository.this, mHandwritingDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    id, type, startTimeStamp, endTimeStamp).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diaryDataList;
    }

    /**
     * Same pattern as the id query without the id; the task expects the type as Integer and both
     * bounds as Long, which the parameter types here ensure through autoboxing.
     */
    public HandwritingData[] queryHandwritingDataByTypeAndTimeRange(int type, long startTimeStamp, long endTimeStamp) {
        Log.d(TAG, "queryHandwritingDataByTypeAndTimeRange: ");
        HandwritingData[] diaryDataList = null;
        try {
            diaryDataList = new QueryHandwritingEntityByTypeAndTimeRangeAsyncTask(
                    HandwritingRepository.this, mHandwritingDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type,
                    startTimeStamp, endTimeStamp).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diaryDataList;
    }

    /**
     * The flag is turned into 1 or 0 inside the task before the query; null again stands for both
     * no rows and failure.
     */
    public HandwritingData[] queryHandwritingDataByTypeAndUploadCondition(String id, int type, boolean needUploadToServer) {
        Log.d(TAG, "queryRawHistoricEntityByUploadCondition: ");
        HandwritingData[] dataList = null;
        try {
            dataList = new QueryHandwritingEntityByTypeAndUploadConditionAsyncTask(
                    HandwritingRepository.this, mHandwritingDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, type, needUploadToServer).get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Waits for the delete task to end; updateHandwritingData depends on this to order its delete
     * before its update.
     */
    public void deleteDataFromHandwritingData(String oldData, int type, long oldTimeStamp) {
        Log.d(TAG, "deleteDataFromHandwritingData: ");
        try {
            new DeleteDataFromHandwritingEntityAsyncTask(HandwritingRepository.this, mHandwritingDao)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oldData, type, oldTimeStamp).get();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //
    // 以下為HandwritingMedicationDao
    //

    public void insertHandwritingMedicationTimeData(MedicationTimeData insertData) {
        Log.d(TAG, "insertHandwritingMedicationData");
        try {
            // Same blocking pattern as the handwriting insert, but against the medication DAO; the
            // result of the task is discarded here too.
            new InsertHandwritingMedicationEntityAsyncTask(HandwritingRepository.this, mHandwritingMedicationDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, insertData).get();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored schedule times later than the clock time of today, as ascending
     * milliseconds, or null when nothing is stored, nothing is later, or any step fails.
     */
    public ArrayList<Long> queryTodayUnTakeMedicationSchedules(Calendar today) {
        //當前時間點的最後時間點
        Date date = today.getTime();
        Calendar ca = Calendar.getInstance();
        ca.setTime(date);
        //顯示時間設定23:59:59
        ca.set(Calendar.HOUR_OF_DAY,23); //在24小時制中取得或設定小時欄位
        ca.set(Calendar.MINUTE,59); //取得或設定分鐘欄位
        ca.set(Calendar.SECOND,59); //取得或設定秒數欄位
        String[] medicationScheduleList = null;
        try {
            medicationScheduleList = new QueryMedicationDataByPeriodAsyncTask(
                    HandwritingRepository.this, mHandwritingMedicationDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, today.getTimeInMillis()).get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null here covers both an empty result and a failed query, and either ends the method
        // with null before any parsing.
        if (medicationScheduleList == null || medicationScheduleList.length == 0) {
            return null;
        }

        // Empty strings are skipped, and the array is trimmed to the entries that were written.
        long[] medicationScheduleTimes = new long[medicationScheduleList.length];
        int count = 0;

        try {
            // Each non-empty entry must be a decimal long such as "52500000"; one unparsable or
            // null entry throws, and the catch below then drops the whole list.
            for(int i = 0; i < medicationScheduleList.length; i++) {
                if (!medicationScheduleList[i].equals("")) {
                    String scheduleTime = medicationScheduleList[i];
                    long timeInMillis = Long.parseLong(scheduleTime);
                    medicationScheduleTimes[count++] = timeInMillis;
                }
            }
            // Example: entries {"54000000", "", "50400000"} fill two slots, so count is 2 and
            // copyOf gives {54000000, 50400000}; the sort then makes it {50400000, 54000000}.
            medicationScheduleTimes = Arrays.copyOf(medicationScheduleTimes, count);

            //Sort
            Arrays.sort(medicationScheduleTimes);
        } catch (Exception e) {
            Log.e(TAG, "[sortScheduleByTime] error =" + e.toString());
            // The null array is still passed on; SieveOverTime reads its length inside its own
            // try, and its catch turns that into a null result.
            medicationScheduleTimes = null;
        }
        //篩選當前時間之後的吃藥時間點
        return SieveOverTime(today.getTimeInMillis(), medicationScheduleTimes);
    }

    /**
     * Deletes through the medication DAO by the single timestamp given and waits for the task to
     * end.
     */
    public void deleteDataFromMedicationTimeData(long timestamp) {
        Log.d(TAG, "deleteDataFromHandwritingData: ");
        try {
        new DeleteDataFromMedicationTimeEntityAsyncTask(HandwritingRepository.this, mHandwritingMedicationDao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timestamp).get();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static and given the DAO directly, so the thread holds no reference to the repository;
     * unlike the AsyncTask paths, no catch surrounds the DAO call on this thread.
     */
    private static void updateHandwritingEntityDataTask(HandwritingDao asyncTaskDao, String oldData, int type, long oldTimeStamp, long newTimeStamp, String newData, boolean needUploadToServer) {
        Log.d(TAG, "updateAllUploadFromRawHistoricDbDataTask: ");
        // Both timestamps, the new data and the flag, converted here to 1 or 0, go to
        // updateAllColumn together in one DAO call.
        new Thread(() -> asyncTaskDao.updateAllColumn(oldData, type, oldTimeStamp, newTimeStamp, newData, needUploadToServer ? 1 : 0)).start();
    }

    /**
     * Reports true when the insert returned without throwing; that value only reaches the log in
     * onPostExecute, since the repository ignores what get() returns.
     */
    private static class InsertHandwritingEntityAsyncTask extends AsyncTask<HandwritingData, Void, Boolean> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        InsertHandwritingEntityAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(HandwritingData... model) {
            Log.d(TAG, "doInBackground: InsertHandwritingEntityAsyncTask");
            try {
                // Only model[0] is inserted; the repository always passes exactly one object.
                mAsyncTaskDao.insert(model[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: InsertHandwritingEntityAsyncTask result = " + result);
        }
    }

    /**
     * Returns the rows the DAO matches for id, type and the two bounds, or null when there are
     * none; how the bounds are applied is decided by the DAO query.
     */
    private static class QueryHandwritingEntityByIdAndTypeAndTimeRangeAsyncTask extends AsyncTask<Object, Void, HandwritingData[]> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        QueryHandwritingEntityByIdAndTypeAndTimeRangeAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected HandwritingData[] doInBackground(Object... params) {
            Log.d(TAG, "doInBackground: QueryHandwritingEntityByIdAndTypeAndTimeRangeAsyncTask");
            HandwritingData[] diaryDataList = null;
            try {
                // The casts unbox params by position as String, Integer, Long and Long. An Integer
                // where a Long is expected would throw ClassCastException, which the catch turns
                // into a null result.
                diaryDataList = mAsyncTaskDao.queryDataByIdAndTypeAndTimeRange((String)params[0], (int) params[1], (long) params[2], (long) params[3]);
                // An empty array becomes null so callers have one no-data value; if the DAO
                // returned null, reading length throws and the catch also leaves null.
                if (diaryDataList.length == 0) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diaryDataList;
        }

        /**
         * Runs on the main thread after the background work and only logs; the repository receives
         * the array through get(), not through this method.
         */
        @Override
        protected void onPostExecute(HandwritingData[] diaryDataList) {
            if (diaryDataList != null) {
                Log.d(TAG, "onPostExecute: QueryHandwritingEntityByIdAndTypeAndTimeRangeAsyncTask diaryDataList length = " + diaryDataList.length);
            } else {
                Log.d(TAG, "onPostExecute: QueryHandwritingEntityByIdAndTypeAndTimeRangeAsyncTask diaryDataList == null");
            }
        }
    }

    private static class QueryHandwritingEntityByTypeAndTimeRangeAsyncTask extends AsyncTask<Object, Void, HandwritingData[]> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        QueryHandwritingEntityByTypeAndTimeRangeAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected HandwritingData[] doInBackground(Object... params) {
            Log.d(TAG, "doInBackground: QueryHandwritingEntityByTypeAndTimeRangeAsyncTask");
            HandwritingData[] diaryDataList = null;
            try {
                // params[0] unboxes as Integer and params[1] and params[2] as Long, matching the
                // order the repository passes them.
                diaryDataList = mAsyncTaskDao.queryDataByTypeAndTimeRange((int) params[0], (long) params[1], (long) params[2]);
                if (diaryDataList.length == 0) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diaryDataList;
        }

        @Override
        protected void onPostExecute(HandwritingData[] diaryDataList) {
            if (diaryDataList != null) {
                Log.d(TAG, "onPostExecute: QueryHandwritingEntityByTypeAndTimeRangeAsyncTask diaryDataList length = " + diaryDataList.length);
            } else {
                Log.d(TAG, "onPostExecute: QueryHandwritingEntityByTypeAndTimeRangeAsyncTask diaryDataList == null");
            }
        }
    }

    private static class QueryHandwritingEntityByTypeAndUploadConditionAsyncTask extends AsyncTask<Object, Void, HandwritingData[]> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        QueryHandwritingEntityByTypeAndUploadConditionAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected HandwritingData[] doInBackground(Object... params) {
            Log.d(TAG, "doInBackground: QueryHandwritingEntityByTypeAndUploadConditionAsyncTask");
            HandwritingData[] diaryDataList = null;
            try {
                // params[2] is the Boolean flag, converted to 1 or 0 so the DAO receives an int; a
                // null flag would throw on unboxing and yield a null result.
                diaryDataList = mAsyncTaskDao.queryDataByTypeAndUploadCondition((String)params[0], (int) params[1], (boolean) params[2] ? 1 : 0);
                if (diaryDataList.length == 0) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diaryDataList;
        }

        @Override
        protected void onPostExecute(HandwritingData[] diaryDataList) {
            if (diaryDataList != null) {
                Log.d(TAG, "onPostExecute: QueryHandwritingEntityByTypeAndUploadConditionAsyncTask diaryDataList length = " + diaryDataList.length);
            } else {
                Log.d(TAG, "onPostExecute: QueryHandwritingEntityByTypeAndUploadConditionAsyncTask diaryDataList == null");
            }
        }
    }

    private static class DeleteDataFromHandwritingEntityAsyncTask extends AsyncTask<Object, Void, Boolean> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        DeleteDataFromHandwritingEntityAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(Object... data) {
            Log.d(TAG, "doInBackground: DeleteDataFromHandwritingEntityAsyncTask");
            try {
                // Casts in order String, Integer, Long; a wrong type or null at any index throws,
                // and the task then reports false.
                mAsyncTaskDao.delete((String)data[0], (int)data[1], (long)data[2]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: DeleteDataFromHandwritingEntityAsyncTask result = " + result);
        }
    }

    private static class UpdateAllUploadFromHandwritingEntityDataAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        UpdateAllUploadFromHandwritingEntityDataAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(Boolean... data) {
            Log.d(TAG, "doInBackground: UpdateAllUploadFromHandwritingEntityDataAsyncTask");
            try {
                // data[0] must be non-null; a null Boolean throws on unboxing and the task returns
                // false.
                mAsyncTaskDao.updateAllUploadFlag(data[0] ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: UpdateAllUploadFromHandwritingEntityDataAsyncTask result = " + result);
        }
    }

    private static class UpdateDataFromHandwritingEntityDataAsyncTask extends AsyncTask<Object, Void, Boolean> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        UpdateDataFromHandwritingEntityDataAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(Object... data) {
            Log.d(TAG, "doInBackground: UpdateDataFromHandwritingEntityDataAsyncTask");
            try {
                // All four casts must match the order updateDataFromHandwritingData passes, or the
                // task returns false without touching the database.
                mAsyncTaskDao.updateData((String)data[0], (int)data[1], (long)data[2], (String)data[3]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: UpdateDataFromHandwritingEntityDataAsyncTask result = " + result);
        }
    }

    private static class UpdateUploadFlagFromHandwritingEntityDataAsyncTask extends AsyncTask<Object, Void, Boolean> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        UpdateUploadFlagFromHandwritingEntityDataAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(Object... data) {
            Log.d(TAG, "doInBackground: UpdateUploadFlagFromHandwritingEntityDataAsyncTask");
            try {
                // data[4] goes to the DAO as a boolean, not as 1 or 0 like the flag in the other
                // upload-flag tasks.
                mAsyncTaskDao.updateUploadFlag((String)data[0], (int)data[1], (long)data[2], (String)data[3], (boolean)data[4]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: UpdateUploadFlagFromHandwritingEntityDataAsyncTask result = " + result);
        }
    }

    private static class UpdateUploadByTimeArrayHandwritingDataAsyncTask extends AsyncTask<Object, Void, Boolean> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingDao mAsyncTaskDao;

        UpdateUploadByTimeArrayHandwritingDataAsyncTask(HandwritingRepository repo, HandwritingDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(Object... data) {
            try {
                // The cast checks only that data[2] is an ArrayList; the element type is not
                // checked here, since generic types are erased at run time.
                mAsyncTaskDao.updateUploadFlagByArray((String)data[0], (int)data[1], (ArrayList<Long>)data[2], (boolean)data[3] ? 1  : 0);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: UpdateUploadByTimeArrayDailyDataAsyncTask result = " + result);
        }
    }

    //服藥指示收藥單
    private static class InsertHandwritingMedicationEntityAsyncTask extends AsyncTask<MedicationTimeData, Void, Boolean> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingMedicationDao mAsyncTaskDao;

        InsertHandwritingMedicationEntityAsyncTask(HandwritingRepository repo, HandwritingMedicationDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(MedicationTimeData... model) {
            Log.d(TAG, "doInBackground: InsertHandwritingMedicationEntityAsyncTask");
            try {
                // Inserts one medication schedule row; returns true when the DAO call does not
                // throw, false otherwise.
                mAsyncTaskDao.insert(model[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: InsertHandwritingMedicationEntityAsyncTask result = " + result);
        }
    }

    //服藥指示收藥單
    private static class QueryMedicationDataByPeriodAsyncTask extends AsyncTask<Long, Void, String[]> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingMedicationDao mAsyncTaskDao;

        QueryMedicationDataByPeriodAsyncTask(HandwritingRepository repo, HandwritingMedicationDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected String[] doInBackground(Long... params) {
            Log.d(TAG, "doInBackground: QueryDailyDataByTimeRangeAsyncTask");
            String[] diaryDataList = null;
            try {
                // params[0] is the caller's time in milliseconds, passed as one boxed Long.
                diaryDataList = mAsyncTaskDao.queryScheduleByPeriodTo((long) params[0]);
                // An empty result becomes null, which is the value
                // queryTodayUnTakeMedicationSchedules tests before parsing.
                if (diaryDataList.length == 0) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return diaryDataList;
        }

        protected void onPostExecute(MedicationTimeData[] diaryDataList) {
            if (diaryDataList != null) {
                Log.d(TAG, "onPostExecute: QueryMedicationDataByPeriodAsyncTask diaryDataList length = " + diaryDataList.length);
            } else {
                Log.d(TAG, "onPostExecute: QueryMedicationDataByPeriodAsyncTask diaryDataList == null");
            }
        }
    }

    //服藥指示收藥單
    private static class DeleteDataFromMedicationTimeEntityAsyncTask extends AsyncTask<Long, Void, Boolean> {

        private final WeakReference<HandwritingRepository> mWeakRepository;
        private HandwritingMedicationDao mAsyncTaskDao;

        DeleteDataFromMedicationTimeEntityAsyncTask(HandwritingRepository repo, HandwritingMedicationDao dao) {
            mWeakRepository = new WeakReference<>(repo);
            mAsyncTaskDao = dao;
        }

        @Override
        protected Boolean doInBackground(Long... data) {
            Log.d(TAG, "doInBackground: DeleteDataFromMedicationTimeEntityAsyncTask");
            try {
                // data[0] unboxes the Long timestamp; a null would throw and the task would return
                // false.
                mAsyncTaskDao.delete(data[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(TAG, "onPostExecute: DeleteDataFromMedicationTimeEntityAsyncTask result = " + result);
        }
    }

    /**
     * Keeps the schedule times that are later than the hour and minute of TaketimeInMillis and
     * returns them ascending, or null when none qualify or anything throws, including a null
     * array.
     */
    private ArrayList<Long> SieveOverTime(long TaketimeInMillis, long[] Scheduletime) {
        try {
            Date date = new Date(TaketimeInMillis);
            // Format and parse share this one object, so the localized AM/PM marker written by
            // format is the one parse expects; both use the default time zone.
            SimpleDateFormat dateFormat_time = new SimpleDateFormat("h:mm a", Locale.getDefault());
            //篩選出當前時間之後的吃藥時間點
            ArrayList<Long> tempList = new ArrayList<>();
            // Formatting to "h:mm a" and parsing back drops the day and the seconds, leaving that
            // hour and minute on the epoch day in the default time zone. Example in a UTC zone:
            // 14:35:20 on any day formats as "2:35 PM" and parses to 52,500,000 ms.
            long simpleTimeInMillis = dateFormat_time.parse(dateFormat_time.format(date.getTime())).getTime();
            for (int i = 0; i < Scheduletime.length; i++) {
                long scheduleTimeInMillis = Scheduletime[i];
                String datetimeSchedule_time = dateFormat_time.format(Scheduletime[i]);
                // Only strictly later values are kept: with the example above, 54,000,000 (15:00)
                // is kept, 50,400,000 (14:00) is dropped, and a value of exactly 52,500,000 is
                // dropped too. The comparison is on raw milliseconds, so any value beyond that
                // point passes, whatever day it encodes.
                if (Scheduletime[i] > simpleTimeInMillis) {
                    tempList.add(Scheduletime[i]);
                }
            }
            // An empty result is reported as null, like the method's other no-data cases.
            if (tempList.size() != 0) {
                //Sort時間順序
                Collections.sort(tempList);
                return tempList;
            }
        } catch (Exception e) {
            Log.e(TAG, "[SieveOverTime]" + e.toString());
        }
        return null;
    }
}
