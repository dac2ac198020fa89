/*
 * Manages one SQLite file on device storage: it resolves the file's full path, picks the version
 * to open it at, builds eight tables on a fresh file and migrates older files step by step.
 * getDBDirPath and getOpenVersion run inside the constructor's super call, so the helper opens at
 * the larger of DATABASE_VERSION and the version already stored in the file. onCreate or onUpgrade
 * then runs from the first getWritableDatabase call, which OpenDB makes. OpenDB and CloseDB share
 * a per-instance open count so nested users reuse one handle, and getDataExist shows the required
 * order: open, query through m_DBInstance, then close in a finally block.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.teltario.mbsw.vivowatch_2.utils.Tag;

import java.io.File;


abstract public class DbTableBase extends SQLiteOpenHelper {

    /**
     * Built from DbTableBase.class rather than from the runtime class, so log lines from every
     * subclass carry this same class name after the shared header.
     */
    private final String TAG = Tag.Companion.getHEADER() + DbTableBase.class.getSimpleName();

    /** DB ver*/
    private static final int DATABASE_VERSION = 7;


    /**
     * This handle and the open count below are both kept per instance.
     */
    protected SQLiteDatabase m_DBInstance;
    /**
     * Number of successful OpenDB calls not yet matched by CloseDB; 0 means m_DBInstance is not
     * held open. It is read and changed only while holding this object's monitor.
     */
    private Integer mDBOpenCount = 0;

    /** DB name*/
    protected static final String DATABASE_NAME_DIARY02 = "/Hivivo02_DailyData.db";

    /** Table name*/
    protected final String TABLE_NAME_DAIRY02 = "_TableName02_Daily";

    protected final String TABLE_NAME_GPS02 = "_TableName02_GPS";

    /**
     * Holds at most one row per date and device, as the composite key in onCreate sets; onUpgrade
     * rebuilds it through a copy named with a '_tmep' suffix.
     */
    protected final String TABLE_NAME_SYNCDATE02 = "_TableName02_SyncDate";

    /** Table key*/
    public static final String KEY_ID      = "_id";
    public static final String KEY_DATE    = "_DateTime";
    public static final String KEY_DEVICE_ID = "_DeviceID";
    public static final String KEY_DEVICE_TYPE = "_DeviceType";
    public static final String KEY_TYPE    = "_TYPE";
    public static final String KEY_DATA    = "_DATA";
    /**
     * Integer column, NOT NULL with no default, in the diary, GPS and both raw tables, so every
     * insert into those tables has to supply it.
     */
    public static final String KEY_UPLOAD_ASUS    = "_uploadAsus";
    protected static final String KEY_UPLOAD_GOOGLE    = "_uploadGoogle";
    protected static final String KEY_UPLOAD_DROPBOX    = "_uploadDropBox";
    public static final String KEY_UPLOAD_GOOGLE_FIT    = "_uploadGoogleFit";
    public static final String KEY_STATUS    = "_Status";

    /**
     * Column names from here through KEY_WATCH_FACE_IDS belong to the device_info table, where
     * each is declared NOT NULL.
     */
    public static final String KEY_MCU_FW_VERSION = "mcu_fw_version";
    public static final String KEY_MCU_BOOT_LOADER_VERSION = "mcu_boot_loader_version";
    public static final String KEY_BLE_FW_VERSION = "ble_fw_version";
    public static final String KEY_BLE_BOOT_LOADER_VERSION = "ble_boot_loader_version";
    public static final String KEY_GPS_FW_VERSION = "gps_fw_version";
    public static final String KEY_GPS_EPO_VERSION = "gps_epo_version";
    public static final String KEY_TOUCH_FW_VERSION = "touch_fw_version";
    public static final String KEY_TOUCH_CFG_VERSION = "touch_cfg_version";
    public static final String KEY_FONT_PACKAGE_VERSION = "font_package_version";
    public static final String KEY_DISPLAY_LANGUAGE = "display_language";
    public static final String KEY_HR_MEASUREMENT_PERIOD = "hr_measurement_period";
    public static final String KEY_BP_MEASUREMENT_PERIOD = "bp_measurement_period";
    public static final String KEY_DISPLAY_TIME_OFFSET = "display_time_offset";
    public static final String KEY_NOTIFY_VIBRATION = "notify_vibration";
    public static final String KEY_TIME_TO_MOVE_REMINDER = "time_to_move_reminder";
    public static final String KEY_CALL_NOTIFY = "call_notify";
    public static final String KEY_MESSAGE_NOTIFY = "message_notify";
    public static final String KEY_STEP_REACHED_NOTIFY = "step_reached_notify";
    public static final String KEY_CALORIES_REACHED_NOTIFY = "calories_reached_notify";
    public static final String KEY_WATCH_FACE_IDS = "watch_face_ids";

    /**
     * Columns of user_info; height and weight are FLOAT, the rest INTEGER, all NOT NULL.
     */
    public static final String KEY_GENDER = "gender";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_HAND = "hand";
    public static final String KEY_MAX_HEART_RATE = "max_heart_rate";
    public static final String KEY_TARGET_STEPS = "target_steps";
    public static final String KEY_TARGET_CALORIES = "target_calories";

    /**
     * Timezone is TEXT: nullable in the sync-date table, NOT NULL in both raw tables, where it is
     * also part of the primary key.
     */
    public static final String KEY_TIMEZONE = "timezone";
    public static final String KEY_BP_SYS_MIN = "bp_sys_range_min";
    public static final String KEY_BP_SYS_MAX = "bp_sys_range_max";
    public static final String KEY_BP_DIA_MIN = "bp_dia_range_min";
    public static final String KEY_BP_DIA_MAX = "bp_dia_range_max";
    public static final String KEY_HR_MEASUREMENT_SWITCH = "hr_measurement_switch";
    public static final String KEY_O2_MEASUREMENT_SWITCH = "o2_measurement_switch";
    public static final String KEY_O2_MEASUREMENT_PERIOD = "o2_measurement_period";
    public static final String KEY_BP_MEASUREMENT_SWITCH = "bp_measurement_switch";
    /**
     * Alarm rows are keyed by device id plus alarm id, so a device holds at most one row per alarm
     * id.
     */
    public static final String KEY_ALARM_ID = "alarm_id";
    public static final String KEY_TIME = "time";
    public static final String KEY_WEEKDAY = "weekday";


    /**
     * Columns of the two raw tables; their primary key is model id, device id, start time,
     * timezone and command, so the same command at the same start time is stored once per model,
     * device and timezone.
     */
    public static final String KEY_MODEL_ID = "model_id";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_APP_VERSION = "app_version";
    public static final String KEY_FW_VERSION = "fw_version";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_EXERCISE_SUMMARY = "exercise_summary";
    public static final String KEY_EXERCISE_DETAIL = "exercise_detail";
    public static final String KEY_NOTE = "note";
    public static final String KEY_VALUE = "value";
    public static final String KEY_COMMAND = "command";
    public static final String KEY_END_TIME = "end_time";



    protected final String TABLE_NAME_DEVICE_INFO = "device_info";
    protected final String TABLE_NAME_USER_INFO = "user_info";
    protected final String TABLE_NAME_ALARM_SETTINGS = "alarm_settings";
    protected final String TABLE_NAME_RAW_HISTORIC = "raw_historic";
    protected final String TABLE_NAME_RAW_EXERCISE = "raw_exercise";


    Context mContext;

    /**
     * Both helpers are static because they run inside the super call, before this object exists.
     * The name passed up is an absolute path, so SQLiteOpenHelper uses it as given instead of its
     * default database folder. Apart from the short read-only look in getOpenVersion, the helper's
     * own connection is first opened later by getWritableDatabase in OpenDB.
     */
    public DbTableBase(Context context, String dbFileName) {
        super(context, getDBDirPath(context, dbFileName), null, getOpenVersion(context, dbFileName));

        mContext = context;



    }

    /**
     * Runs when the file has no version yet and builds the current schema in one pass, with the
     * sync-date table already holding the timezone column that onUpgrade adds for version 7. IF
     * NOT EXISTS lets the method run again on a file that already has some tables, adding only the
     * missing ones, as the else branch of onUpgrade relies on.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //**********************************************
        //Create table of diary
        //**********************************************
        String SQLCommand = "";
        // Diary02
        SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DAIRY02 +
                "( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_DATE + " BIGINT, " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " +
                KEY_DEVICE_TYPE + " INTEGER NOT NULL, " +
                KEY_TYPE + " INTEGER NOT NULL, " +
                KEY_DATA + " TEXT NOT NULL, " +
                KEY_UPLOAD_ASUS + " INTEGER NOT NULL " +
                ");";

        // Diary and GPS tables share one column layout; _id uses AUTOINCREMENT, so SQLite never
        // hands out an id again after its row is deleted.
        db.execSQL(SQLCommand);
        //**********************************************
        //Create table of diary GPS
        //**********************************************

        // GPS02
        SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GPS02 +
                "( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_DATE + " BIGINT, " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " +
                KEY_DEVICE_TYPE + " INTEGER NOT NULL, " +
                KEY_TYPE + " INTEGER NOT NULL, " +
                KEY_DATA + " TEXT NOT NULL, " +
                KEY_UPLOAD_ASUS + " INTEGER NOT NULL " +
                ");";

        db.execSQL(SQLCommand);
        //**********************************************
        //Create table of diary sync date
        //**********************************************
        //SyncDate02
        SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SYNCDATE02 +
                "( " +
                KEY_DATE + " INTEGER NOT NULL, " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " +
                KEY_STATUS + " INTEGER NOT NULL, " +
                KEY_TIMEZONE + " TEXT , " +
                "PRIMARY KEY (" +
                KEY_DATE + "," +
                KEY_DEVICE_ID +
                ")" +
                ");";
        // Because of the composite key, a second row for the same date and device is rejected as a
        // constraint conflict unless the insert names a conflict strategy.
        db.execSQL(SQLCommand);


        SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DEVICE_INFO +
                "( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " +
                KEY_MCU_FW_VERSION + " TEXT NOT NULL, " +
                KEY_MCU_BOOT_LOADER_VERSION + " TEXT NOT NULL, " +
                KEY_BLE_FW_VERSION + " TEXT NOT NULL, " +
                KEY_BLE_BOOT_LOADER_VERSION + " TEXT NOT NULL, " +
                KEY_GPS_FW_VERSION + " TEXT NOT NULL, " +
                KEY_GPS_EPO_VERSION + " TEXT NOT NULL, " +
                KEY_TOUCH_FW_VERSION + " TEXT NOT NULL, " +
                KEY_TOUCH_CFG_VERSION + " TEXT NOT NULL, " +
                KEY_FONT_PACKAGE_VERSION + " TEXT NOT NULL, " +
                KEY_DISPLAY_LANGUAGE + " INTEGER NOT NULL, " +
                KEY_HR_MEASUREMENT_PERIOD + " INTEGER NOT NULL, " +
                KEY_BP_MEASUREMENT_PERIOD + " INTEGER NOT NULL, " +
                KEY_DISPLAY_TIME_OFFSET + " INTEGER NOT NULL, " +
                KEY_NOTIFY_VIBRATION + " INTEGER NOT NULL, " +
                KEY_TIME_TO_MOVE_REMINDER + " INTEGER NOT NULL, " +
                KEY_CALL_NOTIFY + " INTEGER NOT NULL, " +
                KEY_MESSAGE_NOTIFY + " INTEGER NOT NULL, " +
                KEY_STEP_REACHED_NOTIFY + " INTEGER NOT NULL, " +
                KEY_CALORIES_REACHED_NOTIFY + " INTEGER NOT NULL, " +
                KEY_WATCH_FACE_IDS + " TEXT NOT NULL " +
                ");";

        db.execSQL(SQLCommand);

        SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER_INFO +
                "( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " +
                KEY_GENDER + " INTEGER NOT NULL, " +
                KEY_BIRTHDAY + " INTEGER NOT NULL, " +
                KEY_HEIGHT + " FLOAT NOT NULL, " +
                KEY_WEIGHT + " FLOAT NOT NULL, " +
                KEY_HAND + " INTEGER NOT NULL, " +
                KEY_MAX_HEART_RATE + " INTEGER NOT NULL, " +
                KEY_TARGET_STEPS + " INTEGER NOT NULL, " +
                KEY_TARGET_CALORIES + " INTEGER NOT NULL " +
                ");";

        db.execSQL(SQLCommand);

        SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ALARM_SETTINGS +
                "( " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " +
                KEY_ALARM_ID + " INTEGER NOT NULL," +
                KEY_TIME + " INTEGER NOT NULL, " +
                KEY_WEEKDAY + " INTEGER NOT NULL, " +
                "PRIMARY KEY (" +
                KEY_DEVICE_ID + "," +
                KEY_ALARM_ID +
                ")" +
                ") WITHOUT ROWID;";

        // WITHOUT ROWID stores rows by the composite key itself, so the table has no hidden rowid
        // and no _id column to read back.
        db.execSQL(SQLCommand);

        // raw data
        SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RAW_HISTORIC +
                "( " +
                KEY_MODEL_ID + " TEXT NOT NULL, " +
                KEY_DISPLAY_NAME + " TEXT NOT NULL, " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " +
                KEY_START_TIME + " INTEGER NOT NULL, " +
                KEY_TIMEZONE + " TEXT NOT NULL, " +
                KEY_VALUE + " TEXT NOT NULL, " +
                KEY_NOTE + " TEXT, " +
                KEY_COMMAND + " TEXT NOT NULL, " +
                KEY_FW_VERSION + " TEXT NOT NULL, " +
                KEY_APP_VERSION + " TEXT NOT NULL, " +
                KEY_UPLOAD_ASUS + " INTEGER NOT NULL, " +
                "PRIMARY KEY (" +
                KEY_MODEL_ID + "," +
                KEY_DEVICE_ID + "," +
                KEY_START_TIME + "," +
                KEY_TIMEZONE + "," +
                KEY_COMMAND +
                ")" +
                ") WITHOUT ROWID;";

        // Raw historic rows keep a nullable note; every other column is required.
        db.execSQL(SQLCommand);

        SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RAW_EXERCISE +
                "( " +
                KEY_MODEL_ID + " TEXT NOT NULL, " +
                KEY_DISPLAY_NAME + " TEXT NOT NULL, " +
                KEY_DEVICE_ID + " TEXT NOT NULL, " +
                KEY_START_TIME + " INTEGER NOT NULL, " +
                KEY_TIMEZONE + " TEXT NOT NULL, " +
                KEY_EXERCISE_SUMMARY + " TEXT NOT NULL, " +
                KEY_EXERCISE_DETAIL + " TEXT NOT NULL, " +
                KEY_NOTE + " TEXT, " +
                KEY_COMMAND + " TEXT NOT NULL, " +
                KEY_FW_VERSION + " TEXT NOT NULL, " +
                KEY_APP_VERSION + " TEXT NOT NULL, " +
                KEY_UPLOAD_ASUS + " INTEGER NOT NULL, " +
                "PRIMARY KEY (" +
                KEY_MODEL_ID + "," +
                KEY_DEVICE_ID + "," +
                KEY_START_TIME + "," +
                KEY_TIMEZONE + "," +
                KEY_COMMAND +
                ")" +
                ") WITHOUT ROWID;";

        // Raw exercise rows mirror raw historic but hold a summary and a detail text in place of
        // the single value column.
        db.execSQL(SQLCommand);
    }

    /**
     * Steps are cumulative: each 'oldVersion < n' block brings the file from below n up to n, and
     * all run in order inside one transaction, so later blocks may rely on tables earlier blocks
     * created or rebuilt. Example: a file at version 3 opened at 7 runs the blocks for 4, 5 and 6
     * and then the version-7 column add.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "sqlite upgrade oldversion = " + oldVersion + " new version = " + newVersion);
        // With getOpenVersion, newVersion is the larger of DATABASE_VERSION and the stored
        // version, so this branch is entered when a file below 7 is opened at 7.
        if (newVersion > oldVersion) {

            db.beginTransaction();

            // Set by whichever step runs; when none does, the transaction ends unmarked and keeps
            // nothing.
            boolean isSuccessful = false;

            if (oldVersion < 2) {
                isSuccessful = true;

                // Version 1 files have no sync-date table; this first form still carries an _id
                // column, which the version-4 step uses to drop duplicates before rebuilding
                // without it.
                String SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SYNCDATE02 +
                        "( " +
                        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        KEY_DATE + " INTEGER NOT NULL, " +
                        KEY_DEVICE_ID + " TEXT NOT NULL, " +
                        KEY_STATUS + " INTEGER NOT NULL " +
                        ")";

                db.execSQL(SQLCommand);

            }
            if (oldVersion < 3) {
                isSuccessful = true;
                // Device info, user info and alarm tables first appear at version 3; the alarm
                // form made here is replaced again by the version-5 step.
                String SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DEVICE_INFO +
                        "( " +
                        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        KEY_DEVICE_ID + " TEXT NOT NULL, " +
                        KEY_MCU_FW_VERSION + " TEXT NOT NULL, " +
                        KEY_MCU_BOOT_LOADER_VERSION + " TEXT NOT NULL, " +
                        KEY_BLE_FW_VERSION + " TEXT NOT NULL, " +
                        KEY_BLE_BOOT_LOADER_VERSION + " TEXT NOT NULL, " +
                        KEY_GPS_FW_VERSION + " TEXT NOT NULL, " +
                        KEY_GPS_EPO_VERSION + " TEXT NOT NULL, " +
                        KEY_TOUCH_FW_VERSION + " TEXT NOT NULL, " +
                        KEY_TOUCH_CFG_VERSION + " TEXT NOT NULL, " +
                        KEY_FONT_PACKAGE_VERSION + " TEXT NOT NULL, " +
                        KEY_DISPLAY_LANGUAGE + " INTEGER NOT NULL, " +
                        KEY_HR_MEASUREMENT_PERIOD + " INTEGER NOT NULL, " +
                        KEY_BP_MEASUREMENT_PERIOD + " INTEGER NOT NULL, " +
                        KEY_DISPLAY_TIME_OFFSET + " INTEGER NOT NULL, " +
                        KEY_NOTIFY_VIBRATION + " INTEGER NOT NULL, " +
                        KEY_TIME_TO_MOVE_REMINDER + " INTEGER NOT NULL, " +
                        KEY_CALL_NOTIFY + " INTEGER NOT NULL, " +
                        KEY_MESSAGE_NOTIFY + " INTEGER NOT NULL, " +
                        KEY_STEP_REACHED_NOTIFY + " INTEGER NOT NULL, " +
                        KEY_CALORIES_REACHED_NOTIFY + " INTEGER NOT NULL " +
                        ")";

                db.execSQL(SQLCommand);

                SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER_INFO +
                        "( " +
                        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        KEY_DEVICE_ID + " TEXT NOT NULL, " +
                        KEY_GENDER + " INTEGER NOT NULL, " +
                        KEY_BIRTHDAY + " INTEGER NOT NULL, " +
                        KEY_HEIGHT + " FLOAT NOT NULL, " +
                        KEY_WEIGHT + " FLOAT NOT NULL, " +
                        KEY_HAND + " INTEGER NOT NULL, " +
                        KEY_MAX_HEART_RATE + " INTEGER NOT NULL, " +
                        KEY_TARGET_STEPS + " INTEGER NOT NULL, " +
                        KEY_TARGET_CALORIES + " INTEGER NOT NULL " +
                        ")";

                db.execSQL(SQLCommand);

                SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ALARM_SETTINGS +
                        "( " +
                        KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        KEY_DEVICE_ID + " TEXT NOT NULL, " +
                        KEY_TIME + " INTEGER NOT NULL, " +
                        KEY_WEEKDAY + " INTEGER NOT NULL " +
                        ")";

                db.execSQL(SQLCommand);
            }

            if (oldVersion < 4) {

                // Example of the cleanup: rows with _id 4 and 9 sharing date D and device A leave
                // only _id 4, the lowest in its group; any duplicate left would make the copy into
                // the keyed table below fail on its primary key.
                isSuccessful = true;

                // remove duplicated sync dates before adding the primary key
                db.execSQL("delete from "+TABLE_NAME_SYNCDATE02+" where "+KEY_ID
                        +" not in (select min("+KEY_ID+") from "+TABLE_NAME_SYNCDATE02
                        +" group by "+KEY_DATE+", "+KEY_DEVICE_ID+")");

                // SQLite cannot add a primary key to an existing table, so the table is rebuilt:
                // move the old one aside, create the keyed form, copy rows across, then drop the
                // moved copy.
                db.execSQL("ALTER TABLE "+TABLE_NAME_SYNCDATE02+" RENAME TO "+TABLE_NAME_SYNCDATE02+"_tmep");

                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SYNCDATE02 +
                        "( " +
                        KEY_DATE + " INTEGER NOT NULL, " +
                        KEY_DEVICE_ID + " TEXT NOT NULL, " +
                        KEY_STATUS + " INTEGER NOT NULL, " +
                        "PRIMARY KEY (" +
                        KEY_DATE + "," +
                        KEY_DEVICE_ID +
                        ")" +
                        ");");

                // Only date, device and status are copied; the old _id values are discarded with
                // the temporary table.
                db.execSQL("INSERT INTO " + TABLE_NAME_SYNCDATE02 + " (" + KEY_DATE + ", " + KEY_DEVICE_ID + "," + KEY_STATUS + ")" +
                        " SELECT " + KEY_DATE + ", " + KEY_DEVICE_ID + "," + KEY_STATUS + " FROM " + TABLE_NAME_SYNCDATE02 + "_tmep");

                db.execSQL("DROP TABLE " +  TABLE_NAME_SYNCDATE02 + "_tmep ");
            }

            if (oldVersion < 5) {
                isSuccessful = true;

                // Dropped without IF EXISTS: at version 3 or 4 the table already exists, and for
                // older files the version-3 block has just created it. Existing alarm rows are
                // lost, since none are copied into the new keyed table.
                db.execSQL("DROP TABLE " +  TABLE_NAME_ALARM_SETTINGS);

                String SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ALARM_SETTINGS +
                        "( " +
                        KEY_DEVICE_ID + " TEXT NOT NULL, " +
                        KEY_ALARM_ID + " INTEGER NOT NULL," +
                        KEY_TIME + " INTEGER NOT NULL, " +
                        KEY_WEEKDAY + " INTEGER NOT NULL, " +
                        "PRIMARY KEY (" +
                        KEY_DEVICE_ID + "," +
                        KEY_ALARM_ID +
                        ")" +
                        ") WITHOUT ROWID;";

                db.execSQL(SQLCommand);
            }
            // Both raw tables are new at version 6 and are created in the same form onCreate uses.
            if (oldVersion < 6) {
                isSuccessful = true;

                // raw data
                String SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RAW_HISTORIC +
                        "( " +
                        KEY_MODEL_ID + " TEXT NOT NULL, " +
                        KEY_DISPLAY_NAME + " TEXT NOT NULL, " +
                        KEY_DEVICE_ID + " TEXT NOT NULL, " +
                        KEY_START_TIME + " INTEGER NOT NULL, " +
                        KEY_TIMEZONE + " TEXT NOT NULL, " +
                        KEY_VALUE + " TEXT NOT NULL, " +
                        KEY_NOTE + " TEXT, " +
                        KEY_COMMAND + " TEXT NOT NULL, " +
                        KEY_FW_VERSION + " TEXT NOT NULL, " +
                        KEY_APP_VERSION + " TEXT NOT NULL, " +
                        KEY_UPLOAD_ASUS + " INTEGER NOT NULL, " +
                        "PRIMARY KEY (" +
                        KEY_MODEL_ID + "," +
                        KEY_DEVICE_ID + "," +
                        KEY_START_TIME + "," +
                        KEY_TIMEZONE + "," +
                        KEY_COMMAND +
                        ")" +
                        ") WITHOUT ROWID;";

                db.execSQL(SQLCommand);

                SQLCommand = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RAW_EXERCISE +
                        "( " +
                        KEY_MODEL_ID + " TEXT NOT NULL, " +
                        KEY_DISPLAY_NAME + " TEXT NOT NULL, " +
                        KEY_DEVICE_ID + " TEXT NOT NULL, " +
                        KEY_START_TIME + " INTEGER NOT NULL, " +
                        KEY_TIMEZONE + " TEXT NOT NULL, " +
                        KEY_EXERCISE_SUMMARY + " TEXT NOT NULL, " +
                        KEY_EXERCISE_DETAIL + " TEXT NOT NULL, " +
                        KEY_NOTE + " TEXT, " +
                        KEY_COMMAND + " TEXT NOT NULL, " +
                        KEY_FW_VERSION + " TEXT NOT NULL, " +
                        KEY_APP_VERSION + " TEXT NOT NULL, " +
                        KEY_UPLOAD_ASUS + " INTEGER NOT NULL, " +
                        "PRIMARY KEY (" +
                        KEY_MODEL_ID + "," +
                        KEY_DEVICE_ID + "," +
                        KEY_START_TIME + "," +
                        KEY_TIMEZONE + "," +
                        KEY_COMMAND +
                        ")" +
                        ") WITHOUT ROWID;";

                db.execSQL(SQLCommand);
            }

            // Keyed to the target being exactly 7 rather than to oldVersion; the sync-date table
            // rebuilt by the version-4 step has no timezone column, so this is where files from
            // before 7 gain it.
            if (newVersion == 7) {
                isSuccessful = true;
                db.execSQL("alter table "+TABLE_NAME_SYNCDATE02+" add column "+KEY_TIMEZONE+" TEXT");
            }

            // Marking success makes endTransaction commit every step; left unmarked,
            // endTransaction rolls the transaction back.
            if(isSuccessful)
                db.setTransactionSuccessful();

            db.endTransaction();
        } else {
            // Reached when newVersion is not above oldVersion; onCreate's IF NOT EXISTS statements
            // add only missing tables and leave existing rows alone.
            onCreate(db);
        }
    }

    /**
     * The Room database on the same file carries it past this helper's version. Opening at the
     * version the file already has keeps this helper from upgrading or downgrading Room's schema;
     * a new or older file is opened at DATABASE_VERSION as before.
     */
    private static int getOpenVersion(Context context, String dbFileName) {
        File file = new File(getDBDirPath(context, dbFileName));
        // A missing file gets DATABASE_VERSION, and SQLiteOpenHelper then creates the file and
        // calls onCreate.
        if (!file.exists()) {
            return DATABASE_VERSION;
        }
        // Opened read-only just to read the stored user version, and closed again before the
        // helper makes its own connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Example: stored 9 gives 9, so the helper finds the versions equal and calls neither
            // onUpgrade nor onDowngrade; stored 5 gives 7 and leads to onUpgrade(5, 7); stored 0
            // gives 7, and the helper treats the file as new and calls onCreate.
            return Math.max(DATABASE_VERSION, db.getVersion());
        } finally {
            db.close();
        }
    }


    /**
     * Returns the storage directory with file appended by plain concatenation, so file must begin
     * with '/'. When external storage is mounted, the result looks like
     * ".../files/mounted/Hivivo02_DailyData.db". Otherwise the external cache directory is used,
     * or the internal cache directory when that is unavailable.
     */
    private static String getDBDirPath(Context context, String file){
        String storageState = Environment.getExternalStorageState();
        String dirPath;

        // The result depends on the storage state at the moment of the call, so a different state
        // on a later run resolves to a different directory and therefore a different file.
        if(storageState.equals(Environment.MEDIA_MOUNTED)){
            dirPath = context.getExternalFilesDir(Environment.MEDIA_MOUNTED).getAbsolutePath();
        }
        else{
            File cacheDir = context.getExternalCacheDir();
            // getExternalCacheDir returns null when shared storage is not available, which is why
            // the internal cache directory backs it up.
            dirPath = (cacheDir != null ? cacheDir : context.getCacheDir()).getAbsolutePath();
        }

        dirPath += file;

        return dirPath;
    }



    /**
     * Reference-counted open: the first caller opens the writable database and later callers reuse
     * m_DBInstance. Each true result has to be matched by exactly one CloseDB. Example: OpenDB,
     * OpenDB, CloseDB, CloseDB opens once, leaves the count at 1 after the first close and closes
     * on the second.
     */
    protected boolean OpenDB()
    {
        boolean lbRet = false;

        try{
            synchronized (this) {

                if ( 0 == mDBOpenCount ) {   // open only on the first call
                    // The first getWritableDatabase call is where SQLiteOpenHelper runs onCreate
                    // or onUpgrade, so schema errors surface here and are caught below.
                    m_DBInstance = this.getWritableDatabase();
                }

                // Raised only after a successful open, so a failed open leaves the count
                // untouched.
                mDBOpenCount++;

                lbRet = true;
            }
        }catch(Exception errMSG){
            // On failure the caller gets false and must skip CloseDB, as getDataExist does by
            // returning early.
            Log.e(TAG, "[OpenDB] error = " + errMSG.toString());
            lbRet = false;
        }

        return lbRet;
    }





    /**
     * Counterpart of OpenDB: lowers the count and closes the helper when the last holder leaves.
     * It may only follow a successful OpenDB, since it does not check for a count already at 0.
     */
    protected boolean CloseDB()
    {
        boolean lbRet = false;

        try{
            synchronized (this) {

                if ( 1 == mDBOpenCount ) { // close only when the last user releases it
                    // Closing the helper closes the database that getWritableDatabase returned, so
                    // m_DBInstance must not be used after this until OpenDB reopens it from a
                    // count of 0.
                    this.close();
                }

                // Lowered after the close, so a count of 1 reaches 0 here and the next OpenDB
                // opens a fresh handle.
                mDBOpenCount-- ;

                lbRet = true;
            }
        }catch(Exception errMSG){
            Log.e(TAG, "[CloseDB] error" + errMSG.toString());
            lbRet = false;
        }

        return lbRet;
    }

    /**
     * Counts rows of tableName that match the where text; coloums holds the bind values for the
     * '?' placeholders in where, in order. Example: where "_DeviceID = ? AND _DateTime = ?" with
     * {"A", "100"} returns how many rows have that device and time. It returns 0 when the open
     * fails, when the query throws or when nothing matches, so 0 does not tell these apart. The
     * method locks the same monitor OpenDB and CloseDB take, and Java monitors are reentrant.
     */
    public synchronized int getDataExist(String tableName, String where, String[] coloums) {
        int count = 0;
        // Returning before the try skips the finally, so no CloseDB runs for an open that did not
        // happen.
        if(!this.OpenDB()) return 0;
        try {
            // where is inserted as given, so it must be a complete SQL condition; an empty one
            // leaves a bare WHERE, the query throws, and the result stays 0.
            final String SELECT_SQL = "SELECT "+" * FROM "+tableName+" WHERE "+where;
            Cursor cursor =  m_DBInstance.rawQuery(SELECT_SQL, coloums);
            try {
                // getCount makes the cursor run the query and count every matching row.
                count = cursor.getCount();
            } catch(Exception e) {
                Log.e(TAG, "cursor.getCount() exception: " + e.toString());
            } finally {
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs whether or not the query threw, balancing the successful OpenDB above.
            CloseDB();
        }
            return count;
    }
}
