/*
 * Shared SQLiteOpenHelper for the handwriting database file, which holds the daily table and the
 * medication-time table. It places the file under external or cache storage, opens it at a version
 * no lower than the file's own, and creates both tables on create or upgrade. Subclasses use the
 * protected handle m_DBInstance between OpenDB and CloseDB. Those two methods share one counter
 * under one lock, so nested calls such as getDataExist inside AddValue reuse one connection, and
 * only the call that brings the count back to zero closes it.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * NOTE: Please Be caution, OpenDB(), and CloseDB() can not in different member function.
 * Recommend: add in-out data buffer in every DBTable_XXXX.java , after reading data from buffer then CloseDB().
 * 1. add data to buffer
 * 2. OpenDB and CloseDB()
 * 3. while reading job operate in buffer.
 */
public abstract class DbTable_HandwritingBase extends SQLiteOpenHelper {
    private final String TAG = DbTable_HandwritingBase.class.getSimpleName();
    private static final int DATABASE_VERSION = 1;

    /**
     * Counts OpenDB calls not yet matched by CloseDB. The handle is fetched when the count goes
     * from 0 to 1, and the helper is closed when it goes from 1 to 0. Each instance has its own
     * counter, so two instances on the same file count separately.
     */
    private Integer mDBOpenCount = 0;
    private final Object mDBOpenLock = new Object();

    /**
     * These names equal those in HandwritingConstantDefine, which the daily-table code uses in its
     * queries; the two sets must stay equal for those queries to reach the tables created here.
     */
    protected final String TABLE_NAME_HANDWRITING = "_TableNameHandwriting_Daily";
    protected final String TABLE_NAME_HANDWRITING_MEDICATION_TIME = "_TableNameHandwriting_MedicationTime";

    Context mContext;
    protected SQLiteDatabase m_DBInstance;

    /**
     * The column order in CREATE_DAILY_TABLE fixes the cursor indexes the readers depend on: id 0,
     * date-time 1, device id 2, device type 3, type 4, data 5, upload flag 6.
     */
    protected static final String KEY_ID = "_id";
    protected static final String KEY_DATE = "_DateTime";

    protected static final String KEY_DATA = "_DATA";
    protected static final String KEY_DEVICE_ID = "_DeviceID";
    protected static final String KEY_DEVICE_TYPE = "_DeviceType";
    protected static final String KEY_TYPE = "_TYPE";
    protected static final String KEY_UPLOAD_DROPBOX = "_uploadDropBox";
    protected static final String KEY_UPLOAD_GOOGLE = "_uploadGoogle";
    protected static final String KEY_UPLOAD_ASUS = "_uploadAsus";

    protected static final String KEY_SAVE_TIME = "_SaveTime";
    protected static final String KEY_SCHEDULE = "_Schedule";
    protected static final String KEY_PERIOD_FROM = "_Period_From";
    protected static final String KEY_PERIOD_TO = "_Period_To";

    /**
     * The name begins with a slash because getDBDirPath appends it directly to a directory path.
     */
    protected static final String DATABASE_NAME_HANDWRITING = "/Handwriting_DailyData.db";

    public static final int TYPE_BLOOD_PRESSURE = 0;
    public static final int TYPE_BLOOD_GLUCOSE = 1;
    public static final int TYPE_WEIGHT = 2;

    public DbTable_HandwritingBase(Context context, String name) {
        // The path and version come from static methods because they are needed in the super call,
        // before the instance exists.
        super(context, getDBDirPath(context, name), null, getOpenVersion(context, name));
        mContext = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Daily Table
        String CREATE_DAILY_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_HANDWRITING +
                "( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_DATE + " BIGINT, " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " + KEY_DEVICE_TYPE + " INTEGER NOT NULL, " +
                KEY_TYPE + " INTEGER NOT NULL, " + KEY_DATA + " TEXT NOT NULL, " +
                KEY_UPLOAD_ASUS + " INTEGER NOT NULL );";

        // The table has no unique constraint on date-time and type; rows stay unique only through
        // AddValue's count-then-insert.
        db.execSQL(CREATE_DAILY_TABLE);

        // Medication Time Table
        String CREATE_MEDICATION_TIME_TABLE = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME_HANDWRITING_MEDICATION_TIME +
                "( " + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_SAVE_TIME + " BIGINT, " +
                KEY_SCHEDULE + " TEXT NOT NULL, " + KEY_PERIOD_FROM + " TEXT NOT NULL, " +
                KEY_PERIOD_TO + " TEXT NOT NULL );";

        db.execSQL(CREATE_MEDICATION_TIME_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrade only reruns onCreate. Because of IF NOT EXISTS, existing tables and rows are
        // kept and only a missing table is added.
        onCreate(db);
    }

    /**
     * The Room database on the same file carries it past this helper's version. Opening at the
     * version the file already has keeps this helper from upgrading or downgrading Room's schema;
     * a new or older file is opened at DATABASE_VERSION as before.
     */
    private static int getOpenVersion(Context context, String dbFileName) {
        File file = new File(getDBDirPath(context, dbFileName));
        if (!file.exists()) {
            return DATABASE_VERSION;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // For example, a file at version 3 opens at 3, so neither onUpgrade nor onDowngrade
            // runs, and a file reporting 0 opens at 1.
            return Math.max(DATABASE_VERSION, db.getVersion());
        } finally {
            db.close();
        }
    }


    /**
     * Uses the external cache directory when external storage is not mounted, or the internal
     * cache directory when that is unavailable too.
     */
    private static String getDBDirPath(Context context, String dbName) {
        String dbDirPath;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // MEDIA_MOUNTED is passed as the subdirectory type, which gives a folder named mounted
            // under the app's external files directory. A change in storage state between runs
            // points the helper at a different file.
            dbDirPath = context.getExternalFilesDir(Environment.MEDIA_MOUNTED)
                    .getAbsolutePath();
        } else {
            File cacheDir = context.getExternalCacheDir();
            dbDirPath = (cacheDir != null ? cacheDir : context.getCacheDir()).getAbsolutePath();
        }
        return dbDirPath + dbName;
    }

    /**
     * Returns true after counting, even when the handle is already open. It returns false only if
     * getWritableDatabase throws, and in that case the count is not raised, so no CloseDB should
     * follow.
     */
    protected boolean OpenDB() {
        try {
            synchronized (mDBOpenLock) {
                if (mDBOpenCount == 0) {
                    m_DBInstance = getWritableDatabase();
                }
                mDBOpenCount++;
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "[OpenDB] error = " + e.toString());
            return false;
        }
    }

    protected boolean CloseDB() {
        try {
            synchronized (mDBOpenLock) {
                if (1 == mDBOpenCount) {
                    // close() closes the helper's cached database, the same object that
                    // getWritableDatabase put in m_DBInstance.
                    close();
                }
                mDBOpenCount--;
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "[CloseDB] error" + e.toString());
            return false;
        }
    }

    /**
     * Counts rows in Table that match the WHERE text Sql, which is inserted as written. It returns
     * 0 when the database cannot be opened or the query fails. Its own OpenDB and CloseDB pair
     * leaves an outer caller's handle open.
     */
    public int getDataExist(String Table, String Sql){
        int nCount = 0;
        if (OpenDB() == false)
            return nCount;

        String countQuery = "SELECT  * FROM " + Table + " WHERE "
                + Sql;
        Cursor cursor = m_DBInstance.rawQuery(countQuery, null);
        try {
            nCount = cursor.getCount();

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            cursor.close();
            CloseDB();
        }
        return nCount;
    }
}
