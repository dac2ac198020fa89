/*
 * Keeps woman_track rows through Room and maps them to and from WomanTrackEntity. The constructor
 * builds one insert adapter and three reusable delete statements on the given database. Writes
 * bind their arguments, commit only if no exception is thrown, and release pooled statements in
 * finally. The two reads bind into a pooled RoomSQLiteQuery and turn each cursor row into a new
 * WomanTrackEntity. Throughout, parameters named deviceId are bound to the user_id column.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of WomanTrackDao over woman_track (user_id, date). Each write runs inside
 * its own transaction.
 */
public final class WomanTrackDao_Impl implements WomanTrackDao {
    /**
     * The database that every statement is compiled on and every transaction is opened on.
     */
    private final RoomDatabase __db;

    /**
     * Reused by insert and insertList; it binds the entity's userId and date fields.
     */
    private final EntityInsertionAdapter<WomanTrackEntity> __insertionAdapterOfWomanTrackEntity;

    /**
     * Each delete statement is acquired per call and released in finally, so a call made while
     * another holds the shared statement gets its own copy.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteWomanTrack;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllWomanTrack;

    private final SharedSQLiteStatement __preparedStmtOfDeleteWomanTrackRange;

    public WomanTrackDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfWomanTrackEntity = new EntityInsertionAdapter<WomanTrackEntity>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts with a unique or primary key of
                // woman_track is deleted and the new one inserted, so such a conflict never fails
                // the insert.
                return "INSERT OR REPLACE INTO `woman_track` (`user_id`,`date`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, WomanTrackEntity value) {
                // The fields are read directly, not through getters; a null becomes SQL NULL
                // because bindString does not accept null.
                if (value.userId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.userId);
                }
                if (value.date == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.date);
                }
            }
        };
        this.__preparedStmtOfDeleteWomanTrack = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // A null deviceId or date binds NULL, and "= NULL" matches no row, so such a call
                // deletes nothing.
                final String _query = "DELETE FROM woman_track WHERE user_id = ? AND date = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteWomanTrackRange = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // BETWEEN includes both ends and compares TEXT values as strings. With start "b"
                // and end "d", dates "b", "c" and "d" are deleted and "e" stays; if startDate
                // sorts after endDate, nothing is deleted.
                final String _query = "DELETE FROM woman_track WHERE user_id = ? AND date BETWEEN ? AND ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllWomanTrack = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every date of one user_id and leaves other users untouched.
                final String _query = "DELETE FROM woman_track WHERE user_id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(WomanTrackEntity entity) {
        // Room's check that this blocking call is not made inside a suspending transaction; it
        // throws if it is.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfWomanTrackEntity.insert(entity);
            // Reached only if the insert did not throw; otherwise endTransaction in finally rolls
            // the write back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertList(List<WomanTrackEntity> entitys) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction, so a failure part-way leaves none of it
            // written; an empty list commits nothing.
            __insertionAdapterOfWomanTrackEntity.insert(entitys);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteWomanTrack(String deviceId, String date) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement when it is free; release in finally
        // returns it even if executeUpdateDelete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWomanTrack.acquire();
        int _argIndex = 1;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        _argIndex = 2;
        if (date == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, date);
        }
        // Binding happens before the transaction opens; only the execution runs inside it.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteWomanTrack.release(_stmt);
        }
    }

    @Override
    public void deleteWomanTrackRange(String deviceId, String startDate, String endDate) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWomanTrackRange.acquire();
        int _argIndex = 1;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        _argIndex = 2;
        if (startDate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, startDate);
        }
        _argIndex = 3;
        if (endDate == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, endDate);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteWomanTrackRange.release(_stmt);
        }
    }

    @Override
    public void deleteAllWomanTrack(String deviceId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllWomanTrack.acquire();
        int _argIndex = 1;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllWomanTrack.release(_stmt);
        }
    }

    @Override
    public List<WomanTrackEntity> getWomanTrack(String deviceId, String date) {
        // Matches both values exactly, so only rows for one user and one date come back; a null
        // argument yields an empty list.
        final String _sql = "SELECT * from woman_track where user_id = ? AND date = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        _argIndex = 2;
        if (date == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, date);
        }
        __db.assertNotSuspendingTransaction();
        // false skips first copying the cursor into memory, and null leaves no way to cancel the
        // query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once per query; a missing column throws before any row
            // is read.
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            // Sized from the row count; with no matches the method returns an empty list and never
            // null.
            final List<WomanTrackEntity> _result = new ArrayList<WomanTrackEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WomanTrackEntity _item;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpDate;
                _tmpDate = _cursor.getString(_cursorIndexOfDate);
                _item = new WomanTrackEntity(_tmpUserId,_tmpDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<WomanTrackEntity> getAllWomanTrack(String deviceId) {
        // Returns every date stored for one user, in whatever order SQLite returns them, because
        // the SQL has no ORDER BY.
        final String _sql = "SELECT * from woman_track where user_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final List<WomanTrackEntity> _result = new ArrayList<WomanTrackEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final WomanTrackEntity _item;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpDate;
                _tmpDate = _cursor.getString(_cursorIndexOfDate);
                _item = new WomanTrackEntity(_tmpUserId,_tmpDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are freed even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
