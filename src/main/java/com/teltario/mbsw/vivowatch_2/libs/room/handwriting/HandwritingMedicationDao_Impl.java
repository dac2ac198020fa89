/*
 * Implements HandwritingMedicationDao on a RoomDatabase. The constructor prepares an INSERT OR
 * REPLACE adapter and one shared delete statement. Insert and delete each run in their own
 * transaction, and the delete statement is acquired and released around every call.
 * queryScheduleByPeriodTo reads a single column into a String array sized to the number of rows.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.handwriting;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.MedicationTimeData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HandwritingMedicationDao_Impl implements HandwritingMedicationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MedicationTimeData> __insertionAdapterOfMedicationTimeData;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public HandwritingMedicationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMedicationTimeData = new EntityInsertionAdapter<MedicationTimeData>(__db) {
      @Override
      public String createQuery() {
        // As in the daily table, nullif writes an id of 0 as NULL.
        return "INSERT OR REPLACE INTO `_TableNameHandwriting_MedicationTime` (`_id`,`_SaveTime`,`_Schedule`,`_Period_From`,`_Period_To`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MedicationTimeData value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSaveTime());
        // The schedule and both period values are strings here; each is bound as NULL when absent,
        // because bindString rejects null.
        if (value.getSchedule() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSchedule());
        }
        if (value.getPeriodFrom() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPeriodFrom());
        }
        if (value.getPeriodTo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPeriodTo());
        }
      }
    };
    // Shared across calls, so delete must release it after each use, including when the update
    // throws.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from _TableNameHandwriting_MedicationTime where _SaveTime = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MedicationTimeData medicationTimeData) {
    // If the adapter throws, the transaction ends without being marked successful, and the insert
    // is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMedicationTimeData.insert(medicationTimeData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every row with this _SaveTime, so several rows saved with the same time are deleted
  // together.
  @Override
  public void delete(final long mSaveTime) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, mSaveTime);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Returns only the _Schedule column in descending order; a result with no rows gives an empty
  // array.
  @Override
  public String[] queryScheduleByPeriodTo(final long periodTo) {
    final String _sql = "SELECT _Schedule from _TableNameHandwriting_MedicationTime where _Period_To >= ? order by _Schedule desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, periodTo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String[] _result = new String[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is _Schedule, the only selected column; a NULL schedule becomes a null array
        // element.
        _item = _cursor.getString(0);
        _result[_index] = _item;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
