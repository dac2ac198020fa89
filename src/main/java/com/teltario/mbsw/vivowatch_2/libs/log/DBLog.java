/*
 * Writes log messages into a SQLite table through one shared helper. getInstance builds the helper
 * once from the application context. The first getWritableDatabase call in append creates the file
 * and runs onCreate, and each append then adds one row stamped with the current time.
 */
package com.teltario.mbsw.vivowatch_2.libs.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltario.mbsw.vivowatch_2.MainApplication;

/**
 * The stored copy of LogHelper's messages: one row per message in the app's log database.
 */
public class DBLog extends SQLiteOpenHelper {
    private static final String DB_NAME = "Log.db";
    private static final String TABLE = "log";
    private static DBLog sInstance = null;

    private DBLog(Context context) {
        super(context, DB_NAME, null, 1);
    }

    /**
     * synchronized so that two threads calling it first at the same moment still build only one
     * helper.
     */
    public static synchronized DBLog getInstance() {
        if (sInstance == null) {
            sInstance = new DBLog(MainApplication.applicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (time INTEGER, level TEXT, tag TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void append(String level, String tag, String content) {
        ContentValues values = new ContentValues();
        // Wall-clock milliseconds at the moment append runs.
        values.put("time", System.currentTimeMillis());
        values.put("level", level);
        values.put("tag", tag);
        values.put("content", content);
        getWritableDatabase().insert(TABLE, null, values);
    }
}
