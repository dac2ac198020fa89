/*
 * Implements FamilyShareDao on top of a RoomDatabase. Writes go through one insertion adapter or
 * one of two reusable delete statements, and each write runs inside its own transaction. Reads
 * bind the cusid, walk a cursor and build FamilyShareEntity objects from it. The adapter and the
 * statements are created once in the constructor and are bound to the same database, so each
 * method borrows them instead of compiling SQL on every call. A null string argument is bound as
 * SQL NULL, which matches no row in the equality filters, because NULL = NULL is not true in
 * SQLite.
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

public final class FamilyShareDao_Impl implements FamilyShareDao {
    private final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE statement and binds an entity's two ids to it for each row, so
     * inserting a (cusid, user_cusid) pair that already exists overwrites the stored row.
     */
    private final EntityInsertionAdapter<FamilyShareEntity> __insertionAdapterOfFamilyShareEntity;

    /**
     * Reusable delete statement: acquire lends out the compiled statement, and release must follow
     * so the next call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteOneFamilyShare;

    private final SharedSQLiteStatement __preparedStmtOfDeleteFamilyShare;

    public FamilyShareDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFamilyShareEntity = new EntityInsertionAdapter<FamilyShareEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `family_share` (`cusid`,`user_cusid`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FamilyShareEntity value) {
                // The binding order must follow the column list in createQuery: index 1 is cusid
                // and index 2 is user_cusid.
                if (value.cusId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.cusId);
                }
                if (value.userCusId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.userCusId);
                }
            }
        };
        this.__preparedStmtOfDeleteOneFamilyShare = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from family_share where cusid = ? and user_cusid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteFamilyShare = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from family_share where cusid = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(FamilyShareEntity entity) {
        // Room check that this blocking call is not made inside a suspending transaction. The
        // insert then runs in its own transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFamilyShareEntity.insert(entity);
            // If insert throws, this line is skipped and endTransaction in finally rolls the
            // change back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertList(List<FamilyShareEntity> entitys) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All rows share one transaction, so a failure on any row rolls back the whole list.
            // An empty list commits nothing.
            __insertionAdapterOfFamilyShareEntity.insert(entitys);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteOneFamilyShare(String cusId, String userCusId) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is released in finally, after endTransaction, so it is returned
        // even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOneFamilyShare.acquire();
        int _argIndex = 1;
        if (cusId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, cusId);
        }
        // Index 2 is the second placeholder, user_cusid, in the DELETE.
        _argIndex = 2;
        if (userCusId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userCusId);
        }
        __db.beginTransaction();
        try {
            // The count of deleted rows is discarded, so deleting a pair that does not exist is
            // not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteOneFamilyShare.release(_stmt);
        }
    }

    @Override
    public void deleteFamilyShare(String cusId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFamilyShare.acquire();
        int _argIndex = 1;
        if (cusId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, cusId);
        }
        __db.beginTransaction();
        try {
            // Removes every pair whose cusid matches. For cusid A, the rows (A,B), (A,C) and (A,D)
            // all go, and (B,A) stays.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteFamilyShare.release(_stmt);
        }
    }

    @Override
    public List<FamilyShareEntity> getFamilyList(String cusId) {
        final String _sql = "SELECT * from family_share where cusid = ?";
        // Takes a pooled query object sized for one argument. The release in finally returns it to
        // the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cusId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cusId);
        }
        __db.assertNotSuspendingTransaction();
        // Runs on the calling thread. The null argument passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once, by name. A missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "cusid");
            final int _cursorIndexOfUserCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_cusid");
            // Sized to the row count. A cusid with no pairs yields an empty list, never null.
            final List<FamilyShareEntity> _result = new ArrayList<FamilyShareEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FamilyShareEntity _item;
                final String _tmpCusId;
                _tmpCusId = _cursor.getString(_cursorIndexOfCusId);
                final String _tmpUserCusId;
                _tmpUserCusId = _cursor.getString(_cursorIndexOfUserCusId);
                _item = new FamilyShareEntity(_tmpCusId,_tmpUserCusId);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closes the cursor and returns the query to the pool even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FamilyShareEntity> getAllFamilyList() {
        final String _sql = "SELECT * from family_share";
        // Zero arguments, because this SELECT has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "cusid");
            final int _cursorIndexOfUserCusId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_cusid");
            // Uses the same row mapping as getFamilyList, applied to every pair in the table.
            final List<FamilyShareEntity> _result = new ArrayList<FamilyShareEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final FamilyShareEntity _item;
                final String _tmpCusId;
                _tmpCusId = _cursor.getString(_cursorIndexOfCusId);
                final String _tmpUserCusId;
                _tmpUserCusId = _cursor.getString(_cursorIndexOfUserCusId);
                _item = new FamilyShareEntity(_tmpCusId,_tmpUserCusId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
