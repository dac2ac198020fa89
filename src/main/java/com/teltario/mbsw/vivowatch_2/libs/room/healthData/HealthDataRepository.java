/*
 * Wraps the four DAOs of the health-data database and runs each insert, query and delete on a new
 * Thread, so the caller returns at once. Results reach callers only through the four
 * MutableLiveData fields: each query task posts its list with postValue, and the getters hand out
 * those same objects to be observed. Writes chain into reads. An insert task re-queries its table
 * afterwards, and a delete task either re-queries or passes a replacement list to the matching
 * insert method. The two returnQuery methods are the exception, reading synchronously on the
 * caller's thread.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.util.List;

public class HealthDataRepository {

    /**
     * Log tag made of the shared prefix from Tag plus the class name.
     */
    private final static String TAG = Tag.Companion.getHEADER() + HealthDataRepository.class.getSimpleName();

    /**
     * The DAOs are fetched once in the constructor from the shared database instance, and every
     * task uses these fields.
     */
    private SummaryDao mSummaryDao;
    private WomanTrackDao mWomanTrackDao;
    private WomanSettingsDao mWomanSettingsDao;
    private FamilyShareDao mFamilyShareDao;

    /**
     * One LiveData per table, filled by the query tasks. An observer of mSummaryEntity sees
     * whichever of querySummaryEntity or queryAllSummaryEntity posted last.
     */
    private MutableLiveData<List<SummaryEntity>> mSummaryEntity = new MutableLiveData<>();
    private MutableLiveData<List<WomanTrackEntity>> mWomanTrackEntity = new MutableLiveData<>();
    private MutableLiveData<List<WomanSettingsEntity>> mWomanSettingsEntity = new MutableLiveData<>();
    private MutableLiveData<List<FamilyShareEntity>> mFamilyShareEntity = new MutableLiveData<>();

    public HealthDataRepository(Context app) {
        Log.d(TAG, "HealthDataRepository: ");
        // getDatabase returns the process-wide singleton, so repositories built from different
        // contexts share one database.
        HealthDataRoomDatabase db = HealthDataRoomDatabase.getDatabase(app);
        Log.d(TAG, "HealthDataRepository: db = " + db);
        mSummaryDao = db.mSummaryDao();
        mWomanTrackDao = db.mWomanTrackDao();
        mWomanSettingsDao = db.mWomanSettingsDao();
        mFamilyShareDao = db.mFamilyShareDao();
    }

    public void insertSummaryEntity(List<SummaryEntity> entity, String userId, String date) {
        Log.d(TAG, "insertSummaryEntity");
        // Returns immediately. The insert and the follow-up querySummaryEntity(userId, date) run
        // on a background thread, so mSummaryEntity changes later.
        insertSummaryEntityTask(this, mSummaryDao, userId, date, entity);
    }

    public void insertWomanTrackEntity(List<WomanTrackEntity> entity, String userId) {
        Log.d(TAG, "insertWomanTrackEntity");
        // After inserting, the task re-queries every row for userId, not only the dates in entity.
        insertWomanTrackEntityTask(this, mWomanTrackDao, userId, entity);
    }

    public void insertWomanSettingsEntity(List<WomanSettingsEntity> entity, int id) {
        Log.d(TAG, "insertWomanSettingsEntity");
        // id is used only for the follow-up query of settings rows. It plays no part in the
        // insert.
        insertWomanSettingsEntityTask(this, mWomanSettingsDao, id, entity);
    }

    public void insertFamilyShareEntity(List<FamilyShareEntity> entity, String userId) {
        Log.d(TAG, "insertFamilyShareEntity");
        // userId is passed on as the cusid for the follow-up queryFamilyShareEntity, so the list
        // posted afterwards holds only pairs with that cusid.
        insertFamilyShareEntityTask(this, mFamilyShareDao, userId, entity);
    }

    public void querySummaryEntity(String userId, String date) {
        Log.d(TAG, "querytSummaryEntity: ");
        querytSummaryEntityTask(this, mSummaryDao, userId, date);
    }

    public void queryWomanTrackEntity(String userId, String date) {
        Log.d(TAG, "queryWomanTrackEntity: ");
        querytWomanTrackTask(this, mWomanTrackDao, userId, date);
    }

    public void queryWomanSettingsEntity(int id) {
        Log.d(TAG, "queryWomanSettingsEntity: ");
        querytWomanSettingsTask(this, mWomanSettingsDao, id);
    }

    /**
     * Calls the DAO on the caller's thread and returns its list directly. The builder in
     * getDatabase does not allow main-thread queries, so Room throws if this is called from the
     * main thread.
     */
    public List<WomanSettingsEntity> returnQueryWomanSettingsEntity(int id) {
        Log.d(TAG, "returnQueryWomanSettingsEntity: ");
        return mWomanSettingsDao.getWomanSettings(id);
    }

    public void queryFamilyShareEntity(String cusId) {
        Log.d(TAG, "queryFamilyShareEntity: ");
        queryFamilyShareEntityTask(this, mFamilyShareDao, cusId);
    }

    public void queryAllSummaryEntity() {
        Log.d(TAG, "queryAllSummaryEntity: ");
        querytAllSummaryEntityTask(this, mSummaryDao);
    }

    public void queryAllWomanTrackEntity(String userId) {
        Log.d(TAG, "queryAllWomanTrackEntity: ");
        querytAllWomanTrackEntityTask(this, mWomanTrackDao, userId);
    }

    /**
     * Synchronous like returnQueryWomanSettingsEntity, and it does not touch mWomanTrackEntity.
     */
    public List<WomanTrackEntity> returnQueryAllWomanTrackEntity(String userId) {
        Log.d(TAG, "returnQueryAllWomanTrackEntity: ");
        return mWomanTrackDao.getAllWomanTrack(userId);
    }

    /**
     * Replaces the rows for one date. The task deletes by userId and date, then passes list to
     * insertWomanTrackEntity, which inserts it and posts all rows for userId.
     */
    public void deleteWomanTrackEntity(String userId, String date, List<WomanTrackEntity> list) {
        Log.d(TAG, "deleteWomanTrackEntity: ");
        deleteWomanTrackEntityTask(this, mWomanTrackDao, userId, date, list);
    }

    /**
     * Same replace pattern, over the range that deleteWomanTrackRange removes.
     */
    public void deleteWomanTrackRangeEntity(String userId, String startDate, String endDate, List<WomanTrackEntity> list) {
        Log.d(TAG, "deleteWomanTrackRangeEntity: ");
        deleteWomanTrackRangeEntityTask(this, mWomanTrackDao, userId, startDate, endDate, list);
    }

    /**
     * Deletes one pair, then re-queries cusId so that mFamilyShareEntity reflects the removal.
     */
    public void deleteFamilyShareEntity(String cusId, String userCusId) {
        Log.d(TAG, "deleteFamilyShareEntity: ");
        deleteFamilyShareEntityTask(this, mFamilyShareDao, cusId, userCusId);
    }

    /**
     * Replaces every pair for cusId with list. For example, stored (A,B) and (A,C) with list
     * [(A,D)] leaves only (A,D), and [(A,D)] is posted, since the follow-up query selects cusid A.
     */
    public void deleteAllFamilyShareEntity(String cusId, List<FamilyShareEntity> list) {
        Log.d(TAG, "deleteAllFamilyShareEntity: ");
        deleteAllFamilyShareEntityTask(this, mFamilyShareDao, cusId, list);
    }

    /**
     * Returns the same instance on every call, so observers attached here receive every value the
     * query tasks post.
     */
    public MutableLiveData<List<SummaryEntity>> getSummaryEntity() {
        Log.d(TAG, "return getSummaryEntity: ");
        return mSummaryEntity;
    }

    public MutableLiveData<List<WomanTrackEntity>> getWomanTrackEntity() {
        Log.d(TAG, "return getWomanTrackEntity: ");
        return mWomanTrackEntity;
    }

    public MutableLiveData<List<WomanSettingsEntity>> getWomanSettingsEntity() {
        Log.d(TAG, "return getWomanSettingsEntity: ");
        return mWomanSettingsEntity;
    }

    public MutableLiveData<List<FamilyShareEntity>> getFamilyShareEntity() {
        Log.d(TAG, "return getFamilyShareEntity: ");
        return mFamilyShareEntity;
    }

    private static void insertSummaryEntityTask(HealthDataRepository repository, SummaryDao dao, String userId, String date, List<SummaryEntity> entity) {
        Log.d(TAG, "insertSummaryEntityTask: ");

        // Each call starts a fresh thread, so two calls run concurrently with no ordering between
        // them.
        new Thread(() -> {
            dao.insertList(entity);
            if (null == repository)
                return;
            // The re-query starts yet another thread and posts from there.
            repository.querySummaryEntity(userId, date);
        }).start();
    }

    private static void insertWomanTrackEntityTask(HealthDataRepository repository, WomanTrackDao dao, String userId, List<WomanTrackEntity> entity) {
        Log.d(TAG, "insertWomanTrackEntityTask: ");

        new Thread(() -> {
            dao.insertList(entity);
            if (null == repository)
                return;
            repository.queryAllWomanTrackEntity(userId);
        }).start();
    }

    private static void insertWomanSettingsEntityTask(HealthDataRepository repository, WomanSettingsDao dao, int id, List<WomanSettingsEntity> entity) {
        Log.d(TAG, "insertWomanSettingsEntityTask: ");

        new Thread(() -> {
            dao.insertList(entity);
            if (null == repository)
                return;
            repository.queryWomanSettingsEntity(id);
        }).start();
    }

    private static void insertFamilyShareEntityTask(HealthDataRepository repository, FamilyShareDao dao, String cusId, List<FamilyShareEntity> entity) {
        Log.d(TAG, "insertFamilyShareEntityTask: ");

        new Thread(() -> {
            dao.insertList(entity);
            if (null == repository)
                return;
            repository.queryFamilyShareEntity(cusId);
        }).start();
    }

    private static void querytSummaryEntityTask(HealthDataRepository repository, SummaryDao dao, String userId, String date) {
        Log.d(TAG, "querytSummaryEntityTask: ");

        new Thread(() -> {
            // Runs on the background thread. If the DAO returns null, nothing is posted and
            // observers keep the previous value.
            List<SummaryEntity> summaryEntityList = dao.getSummary(userId, date);
            Log.d(TAG, "querytSummaryEntityTask repository = " + repository);
            if (null == repository)
                return;
            Log.d(TAG, "querytSummaryEntityTask summaryEntityList = " + summaryEntityList);
            if (summaryEntityList != null) {
                // postValue hands the list to the main thread. If several posts arrive before it
                // runs, observers get only the last one.
                repository.mSummaryEntity.postValue(summaryEntityList);
            }
        }).start();
    }

    private static void querytWomanTrackTask(HealthDataRepository repository, WomanTrackDao dao, String userId, String date) {
        Log.d(TAG, "querytWomanTrackTask: ");

        new Thread(() -> {
            // Filters by userId and date. The all-rows variant below posts into the same LiveData.
            List<WomanTrackEntity> womanTrackEntityList = dao.getWomanTrack(userId, date);
            Log.d(TAG, "querytWomanTrackTask repository = " + repository);
            if (null == repository)
                return;
            Log.d(TAG, "querytWomanTrackTask womanTrackEntityList = " + womanTrackEntityList);
            if (womanTrackEntityList != null) {
                repository.mWomanTrackEntity.postValue(womanTrackEntityList);
            }
        }).start();
    }

    private static void querytWomanSettingsTask(HealthDataRepository repository, WomanSettingsDao dao, int id) {
        Log.d(TAG, "querytWomanSettingsTask: ");

        new Thread(() -> {
            List<WomanSettingsEntity> womanSettingsEntityList = dao.getWomanSettings(id);
            Log.d(TAG, "querytWomanSettingsTask repository = " + repository);
            if (null == repository)
                return;
            Log.d(TAG, "querytWomanSettingsTask womanSettingsEntityList = " + womanSettingsEntityList);
            if (womanSettingsEntityList != null) {
                repository.mWomanSettingsEntity.postValue(womanSettingsEntityList);
            }
        }).start();
    }

    private static void queryFamilyShareEntityTask(HealthDataRepository repository, FamilyShareDao dao, String cusId) {
        Log.d(TAG, "queryFamilyShareEntityTask: ");

        new Thread(() -> {
            // Only pairs whose cusid equals cusId are posted. An unknown cusId yields an empty
            // list, not null, so the observed value is cleared.
            List<FamilyShareEntity> familyShareEntityList = dao.getFamilyList(cusId);
            Log.d(TAG, "queryFamilyShareEntityTask repository = " + repository);
            if (null == repository)
                return;
            Log.d(TAG, "queryFamilyShareEntityTask familyShareEntityList = " + familyShareEntityList);
            if (familyShareEntityList != null) {
                repository.mFamilyShareEntity.postValue(familyShareEntityList);
            }
        }).start();
    }

    private static void querytAllSummaryEntityTask(HealthDataRepository repository, SummaryDao dao) {
        Log.d(TAG, "querytAllSummaryEntityTask: ");

        new Thread(() -> {
            // Loads all summary rows regardless of user and overwrites any per-user result held in
            // mSummaryEntity.
            List<SummaryEntity> familyShareEntityList = dao.getAllSummary();
            Log.d(TAG, "querytAllSummaryEntityTask repository = " + repository);
            if (null == repository)
                return;
            Log.d(TAG, "querytAllSummaryEntityTask familyShareEntityList = " + familyShareEntityList);
            if (familyShareEntityList != null) {
                repository.mSummaryEntity.postValue(familyShareEntityList);
            }
        }).start();
    }

    private static void querytAllWomanTrackEntityTask(HealthDataRepository repository, WomanTrackDao dao, String userId) {
        Log.d(TAG, "querytAllWomanTrackEntityTask: ");

        new Thread(() -> {
            List<WomanTrackEntity> womanTrackEntityList = dao.getAllWomanTrack(userId);
            Log.d(TAG, "querytAllWomanTrackEntityTask repository = " + repository);
            if (null == repository)
                return;
            Log.d(TAG, "querytAllWomanTrackEntityTask womanTrackEntityList = " + womanTrackEntityList);
            if (womanTrackEntityList != null) {
                repository.mWomanTrackEntity.postValue(womanTrackEntityList);
            }
        }).start();
    }

    private static void deleteWomanTrackEntityTask(HealthDataRepository repository, WomanTrackDao dao, String userId, String date, List<WomanTrackEntity> list) {
        Log.d(TAG, "deleteWomanTrackEntityTask: ");

        new Thread(() -> {
            // The insert starts only after this delete returns, so the delete and the insert keep
            // their order even though each runs on its own thread.
            dao.deleteWomanTrack(userId, date);
            Log.d(TAG, "deleteWomanTrackEntityTask repository = " + repository);
            if (null == repository)
                return;
            repository.insertWomanTrackEntity(list, userId);
        }).start();
    }

    private static void deleteWomanTrackRangeEntityTask(HealthDataRepository repository, WomanTrackDao dao, String userId, String startDate, String endDate, List<WomanTrackEntity> list) {
        Log.d(TAG, "deleteWomanTrackRangeEntityTask: ");

        new Thread(() -> {
            dao.deleteWomanTrackRange(userId, startDate, endDate);
            Log.d(TAG, "deleteWomanTrackRangeEntityTask repository = " + repository);
            if (null == repository)
                return;
            repository.insertWomanTrackEntity(list, userId);
        }).start();
    }

    private static void deleteFamilyShareEntityTask(HealthDataRepository repository, FamilyShareDao dao, String cusId, String userCusId) {
        Log.d(TAG, "deleteFamilyShareEntityTask: ");

        new Thread(() -> {
            dao.deleteOneFamilyShare(cusId, userCusId);
            Log.d(TAG, "deleteFamilyShareEntityTask repository = " + repository);
            if (null == repository)
                return;
            repository.queryFamilyShareEntity(cusId);
        }).start();
    }

    private static void deleteAllFamilyShareEntityTask(HealthDataRepository repository, FamilyShareDao dao, String cusId, List<FamilyShareEntity> list) {
        Log.d(TAG, "deleteAllFamilyShareEntityTask: ");

        new Thread(() -> {
            // Completes before the insert is started. If list is empty, cusId ends with no pairs
            // and the follow-up query posts an empty list.
            dao.deleteFamilyShare(cusId);
            Log.d(TAG, "deleteAllFamilyShareEntityTask repository = " + repository);
            if (null == repository)
                return;
            repository.insertFamilyShareEntity(list, cusId);
        }).start();
    }
}
