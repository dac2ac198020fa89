/*
 * Carries out the woman_settings queries declared by WomanSettingsDao against a RoomDatabase
 * passed in at construction. The constructor prepares two reusable statements: an insertion
 * adapter whose INSERT OR REPLACE binds the twelve columns of a WomanSettingsEntity, and a shared
 * DELETE for the whole table. Each write wraps its statement in a transaction that is committed
 * only when the statement finishes without throwing. Each read binds its arguments, walks a cursor
 * column by column and rebuilds entities through the twelve-argument constructor. Every method
 * first asserts it is not inside a suspending transaction, and each one closes or releases what it
 * acquired in a finally block.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import android.database.Cursor;

import androidx.annotation.NonNull;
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
 * Only silences compiler and IDE warnings; it changes nothing at runtime.
 */
@SuppressWarnings({"unchecked", "deprecation", "RedundantSuppression"})
public final class WomanSettingsDao_Impl implements WomanSettingsDao {
    // The one database that every statement and transaction in this class uses; because all
    // methods share it, transactions opened here nest inside any the caller already opened.
    private final RoomDatabase __db;
    // Created once in the constructor and shared by insert and insertList, so both use the same
    // column list and binding order.
    private final EntityInsertionAdapter<WomanSettingsEntity> __insertionAdapterOfWomanSettingsEntity;
    // Shared statement for deleteAll; it must be acquired before use and released afterwards so
    // later calls can reuse it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    // Receives the database whose table this class reads and writes; no query runs until a method
    // is called.
    public WomanSettingsDao_Impl(@NonNull RoomDatabase __db) {
        this.__db = __db;
        // The adapter pairs the SQL text with bind, and the two must agree: the twelfth
        // placeholder is filled by the twelfth bind index.
        this.__insertionAdapterOfWomanSettingsEntity = new EntityInsertionAdapter<WomanSettingsEntity>(__db) {
            @Override
            @NonNull
            public String createQuery() {
                // OR REPLACE turns a clash on the primary key id into a delete of the old row and
                // an insert of the new one, so inserting an entity whose id already exists
                // overwrites all twelve columns rather than failing.
                return "INSERT OR REPLACE INTO `woman_settings` (`id`,`user_id`,`physiological_cycle`,`physiological_days`,`last_physiological_time`,`physiological_start_switch`,`physiological_start_before`,`physiological_end_switch`,`physiological_end_before`,`ovulation_switch`,`ovulation_before`,`reminder_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholders are numbered from 1 in the order of the column list above, so adding or
            // reordering a column means renumbering every bind call below.
            @Override
            public void bind(@NonNull SupportSQLiteStatement stmt, WomanSettingsEntity entity) {
                // id is a primitive int and cannot be null, so it is always bound; an entity whose
                // id was never set goes in with key 0.
                stmt.bindLong(1, entity.id);
                // Each String field takes this null check because bindString expects a non-null
                // value; bindNull stores SQL NULL instead, which the readers below turn back into
                // null.
                if (entity.userId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.userId);
                }
                if (entity.physiologicalCycle == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.physiologicalCycle);
                }
                if (entity.physiologicalDays == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.physiologicalDays);
                }
                if (entity.lastPhysiologicalTime == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, entity.lastPhysiologicalTime);
                }
                if (entity.physiologicalStartSwitch == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.physiologicalStartSwitch);
                }
                if (entity.physiologicalStartBefore == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.physiologicalStartBefore);
                }
                if (entity.physiologicalEndSwitch == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.physiologicalEndSwitch);
                }
                if (entity.physiologicalEndBefore == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.physiologicalEndBefore);
                }
                if (entity.ovulationSwitch == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, entity.ovulationSwitch);
                }
                if (entity.ovulationBefore == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, entity.ovulationBefore);
                }
                if (entity.reminderTime == null) {
                    stmt.bindNull(12);
                } else {
                    // Last placeholder; once index 12 is bound, every ? in the statement has a
                    // value.
                    stmt.bindString(12, entity.reminderTime);
                }
            }
        };
        // The DELETE has no placeholders, so the same statement can be reused for every call
        // without binding anything.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                final String _query = "DELETE from woman_settings";
                return _query;
            }
        };
    }

    // Writes one entity; an exception from the insert skips setTransactionSuccessful, so
    // endTransaction rolls back and the exception reaches the caller.
    @Override
    public void insert(final WomanSettingsEntity womanSettings) {
        // Throws if the current thread is inside a suspending transaction, where this blocking
        // call is not allowed.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfWomanSettingsEntity.insert(womanSettings);
            // Marks the transaction for commit; it must come after the insert, since
            // endTransaction commits only when this line was reached.
            __db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is always closed, committing or rolling back, even
            // when the insert throws.
            __db.endTransaction();
        }
    }

    // All entities go in under one transaction, so either every row is written or, on any failure,
    // none are; a later entity with the same id as an earlier one in the list replaces it.
    @Override
    public void insertList(final List<WomanSettingsEntity> womanSettingsList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfWomanSettingsEntity.insert(womanSettingsList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Empties the whole table; an already empty table is not an error and simply deletes zero
    // rows.
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released after it ends, so
        // the release in finally happens even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // Returns the number of deleted rows, which this method discards; callers get no count
            // back.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Because id is the primary key, the returned list holds at most one entity; an unknown id
    // gives an empty list, never null.
    @Override
    public List<WomanSettingsEntity> getWomanSettings(final int id) {
        final String _sql = "SELECT * from woman_settings where id = ?";
        // Takes a pooled query object sized for one argument; release in the finally block gives
        // it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int is bound as a long, matching the integer column the id is stored in.
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // Runs the query and returns its cursor; false and null request no result copy and no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is looked up once before the loop and throws if the table lacks
            // that column, so a schema that drops or renames a column fails here rather than
            // reading wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfPhysiologicalCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_cycle");
            final int _cursorIndexOfPhysiologicalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_days");
            final int _cursorIndexOfLastPhysiologicalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_physiological_time");
            final int _cursorIndexOfPhysiologicalStartSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_start_switch");
            final int _cursorIndexOfPhysiologicalStartBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_start_before");
            final int _cursorIndexOfPhysiologicalEndSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_end_switch");
            final int _cursorIndexOfPhysiologicalEndBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_end_before");
            final int _cursorIndexOfOvulationSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "ovulation_switch");
            final int _cursorIndexOfOvulationBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "ovulation_before");
            final int _cursorIndexOfReminderTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_time");
            // Pre-sized from the cursor's row count, so the list does not need to grow while rows
            // are added.
            final List<WomanSettingsEntity> _result = new ArrayList<WomanSettingsEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so a cursor with no rows skips the loop and
            // the method returns the empty list.
            while (_cursor.moveToNext()) {
                final int _tmpId;
                // No null check here, unlike the String columns, since id is stored as a non-null
                // int key.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpUserId;
                // Checking isNull first keeps a NULL column as Java null rather than relying on
                // what getString returns for NULL.
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null;
                } else {
                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final String _tmpPhysiologicalCycle;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalCycle)) {
                    _tmpPhysiologicalCycle = null;
                } else {
                    _tmpPhysiologicalCycle = _cursor.getString(_cursorIndexOfPhysiologicalCycle);
                }
                final String _tmpPhysiologicalDays;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalDays)) {
                    _tmpPhysiologicalDays = null;
                } else {
                    _tmpPhysiologicalDays = _cursor.getString(_cursorIndexOfPhysiologicalDays);
                }
                final String _tmpLastPhysiologicalTime;
                if (_cursor.isNull(_cursorIndexOfLastPhysiologicalTime)) {
                    _tmpLastPhysiologicalTime = null;
                } else {
                    _tmpLastPhysiologicalTime = _cursor.getString(_cursorIndexOfLastPhysiologicalTime);
                }
                final String _tmpPhysiologicalStartSwitch;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalStartSwitch)) {
                    _tmpPhysiologicalStartSwitch = null;
                } else {
                    _tmpPhysiologicalStartSwitch = _cursor.getString(_cursorIndexOfPhysiologicalStartSwitch);
                }
                final String _tmpPhysiologicalStartBefore;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalStartBefore)) {
                    _tmpPhysiologicalStartBefore = null;
                } else {
                    _tmpPhysiologicalStartBefore = _cursor.getString(_cursorIndexOfPhysiologicalStartBefore);
                }
                final String _tmpPhysiologicalEndSwitch;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalEndSwitch)) {
                    _tmpPhysiologicalEndSwitch = null;
                } else {
                    _tmpPhysiologicalEndSwitch = _cursor.getString(_cursorIndexOfPhysiologicalEndSwitch);
                }
                final String _tmpPhysiologicalEndBefore;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalEndBefore)) {
                    _tmpPhysiologicalEndBefore = null;
                } else {
                    _tmpPhysiologicalEndBefore = _cursor.getString(_cursorIndexOfPhysiologicalEndBefore);
                }
                final String _tmpOvulationSwitch;
                if (_cursor.isNull(_cursorIndexOfOvulationSwitch)) {
                    _tmpOvulationSwitch = null;
                } else {
                    _tmpOvulationSwitch = _cursor.getString(_cursorIndexOfOvulationSwitch);
                }
                final String _tmpOvulationBefore;
                if (_cursor.isNull(_cursorIndexOfOvulationBefore)) {
                    _tmpOvulationBefore = null;
                } else {
                    _tmpOvulationBefore = _cursor.getString(_cursorIndexOfOvulationBefore);
                }
                final String _tmpReminderTime;
                if (_cursor.isNull(_cursorIndexOfReminderTime)) {
                    _tmpReminderTime = null;
                } else {
                    _tmpReminderTime = _cursor.getString(_cursorIndexOfReminderTime);
                }
                // Arguments follow the constructor's parameter order, not the cursor's column
                // order; both readers must pass the twelve values in this same sequence.
                _result.add(new WomanSettingsEntity(_tmpId,_tmpUserId,_tmpPhysiologicalCycle,_tmpPhysiologicalDays,_tmpLastPhysiologicalTime,_tmpPhysiologicalStartSwitch,_tmpPhysiologicalStartBefore,_tmpPhysiologicalEndSwitch,_tmpPhysiologicalEndBefore,_tmpOvulationSwitch,_tmpOvulationBefore,_tmpReminderTime));
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement in finally frees both, even when
            // reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Same reading loop as getWomanSettings but with no WHERE, so it returns every row in the
    // table, possibly none, in whatever order the query yields.
    @Override
    public List<WomanSettingsEntity> getAllWomanSettings() {
        final String _sql = "SELECT * from woman_settings";
        // Sized for zero arguments because this query has no placeholders, so nothing is bound
        // before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfPhysiologicalCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_cycle");
            final int _cursorIndexOfPhysiologicalDays = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_days");
            final int _cursorIndexOfLastPhysiologicalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_physiological_time");
            final int _cursorIndexOfPhysiologicalStartSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_start_switch");
            final int _cursorIndexOfPhysiologicalStartBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_start_before");
            final int _cursorIndexOfPhysiologicalEndSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_end_switch");
            final int _cursorIndexOfPhysiologicalEndBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "physiological_end_before");
            final int _cursorIndexOfOvulationSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "ovulation_switch");
            final int _cursorIndexOfOvulationBefore = CursorUtil.getColumnIndexOrThrow(_cursor, "ovulation_before");
            final int _cursorIndexOfReminderTime = CursorUtil.getColumnIndexOrThrow(_cursor, "reminder_time");
            final List<WomanSettingsEntity> _result = new ArrayList<WomanSettingsEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _tmpUserId = null;
                } else {
                    _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final String _tmpPhysiologicalCycle;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalCycle)) {
                    _tmpPhysiologicalCycle = null;
                } else {
                    _tmpPhysiologicalCycle = _cursor.getString(_cursorIndexOfPhysiologicalCycle);
                }
                final String _tmpPhysiologicalDays;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalDays)) {
                    _tmpPhysiologicalDays = null;
                } else {
                    _tmpPhysiologicalDays = _cursor.getString(_cursorIndexOfPhysiologicalDays);
                }
                final String _tmpLastPhysiologicalTime;
                if (_cursor.isNull(_cursorIndexOfLastPhysiologicalTime)) {
                    _tmpLastPhysiologicalTime = null;
                } else {
                    _tmpLastPhysiologicalTime = _cursor.getString(_cursorIndexOfLastPhysiologicalTime);
                }
                final String _tmpPhysiologicalStartSwitch;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalStartSwitch)) {
                    _tmpPhysiologicalStartSwitch = null;
                } else {
                    _tmpPhysiologicalStartSwitch = _cursor.getString(_cursorIndexOfPhysiologicalStartSwitch);
                }
                final String _tmpPhysiologicalStartBefore;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalStartBefore)) {
                    _tmpPhysiologicalStartBefore = null;
                } else {
                    _tmpPhysiologicalStartBefore = _cursor.getString(_cursorIndexOfPhysiologicalStartBefore);
                }
                final String _tmpPhysiologicalEndSwitch;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalEndSwitch)) {
                    _tmpPhysiologicalEndSwitch = null;
                } else {
                    _tmpPhysiologicalEndSwitch = _cursor.getString(_cursorIndexOfPhysiologicalEndSwitch);
                }
                final String _tmpPhysiologicalEndBefore;
                if (_cursor.isNull(_cursorIndexOfPhysiologicalEndBefore)) {
                    _tmpPhysiologicalEndBefore = null;
                } else {
                    _tmpPhysiologicalEndBefore = _cursor.getString(_cursorIndexOfPhysiologicalEndBefore);
                }
                final String _tmpOvulationSwitch;
                if (_cursor.isNull(_cursorIndexOfOvulationSwitch)) {
                    _tmpOvulationSwitch = null;
                } else {
                    _tmpOvulationSwitch = _cursor.getString(_cursorIndexOfOvulationSwitch);
                }
                final String _tmpOvulationBefore;
                if (_cursor.isNull(_cursorIndexOfOvulationBefore)) {
                    _tmpOvulationBefore = null;
                } else {
                    _tmpOvulationBefore = _cursor.getString(_cursorIndexOfOvulationBefore);
                }
                final String _tmpReminderTime;
                if (_cursor.isNull(_cursorIndexOfReminderTime)) {
                    _tmpReminderTime = null;
                } else {
                    _tmpReminderTime = _cursor.getString(_cursorIndexOfReminderTime);
                }
                // Builds each entity exactly as getWomanSettings does, so a change to the entity's
                // constructor must be made in both loops.
                _result.add(new WomanSettingsEntity(_tmpId,_tmpUserId,_tmpPhysiologicalCycle,_tmpPhysiologicalDays,_tmpLastPhysiologicalTime,_tmpPhysiologicalStartSwitch,_tmpPhysiologicalStartBefore,_tmpPhysiologicalEndSwitch,_tmpPhysiologicalEndBefore,_tmpOvulationSwitch,_tmpOvulationBefore,_tmpReminderTime));
            }
            return _result;
        } finally {
            // Same cleanup order as getWomanSettings: the cursor first, then the pooled statement.
            _cursor.close();
            _statement.release();
        }
    }
}
