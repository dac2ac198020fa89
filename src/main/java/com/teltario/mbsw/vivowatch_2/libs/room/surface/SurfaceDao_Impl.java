/*
 * Stores and reads watch face records in the watch_surface table. Each row is identified by device
 * id and time stamp and also carries a slot number, a template id, face and thumbnail bytes, a
 * template state and a type. The constructor builds three statement adapters (replace-on-conflict
 * insert, delete by key and full-row update), and each write method runs one of them inside its
 * own transaction. Each read method binds its arguments to a pooled query, maps every column by
 * name into a SurfaceEntity, and closes the cursor and releases the query in a finally block.
 * Reads return a list, a single entity or null, or a row count.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.surface;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of SurfaceDao over watch_surface, whose key is (device_id, time_stamp).
 */
public final class SurfaceDao_Impl implements SurfaceDao {
  /**
   * Database on which the writes open transactions and through which the reads run their queries.
   */
  private final RoomDatabase __db;

  /**
   * Insert that replaces any stored row the new one conflicts with, such as one with the same
   * device id and time stamp.
   */
  private final EntityInsertionAdapter<SurfaceEntity> __insertionAdapterOfSurfaceEntity;

  /**
   * Matches rows by device id and time stamp only.
   */
  private final EntityDeletionOrUpdateAdapter<SurfaceEntity> __deletionAdapterOfSurfaceEntity;

  /**
   * Rewrites every column of the row found by the entity's own device id and time stamp.
   */
  private final EntityDeletionOrUpdateAdapter<SurfaceEntity> __updateAdapterOfSurfaceEntity;

  public SurfaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSurfaceEntity = new EntityInsertionAdapter<SurfaceEntity>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders in column order; bind fills them in the same order, starting with
        // device_id.
        return "INSERT OR REPLACE INTO `watch_surface` (`device_id`,`time_stamp`,`slot_id`,`template_id`,`surface_data`,`thumbnail_data`,`template_state`,`type`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SurfaceEntity value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        // time_stamp and slot_id come from primitive getters, so they are bound directly with no
        // null branch.
        stmt.bindLong(2, value.getTimeStamp());
        stmt.bindLong(3, value.getSlotId());
        if (value.getTemplateId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTemplateId());
        }
        if (value.getSurfaceData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getSurfaceData());
        }
        if (value.getThumbnailData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.getThumbnailData());
        }
        if (value.getTemplateState() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTemplateState());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
      }
    };
    this.__deletionAdapterOfSurfaceEntity = new EntityDeletionOrUpdateAdapter<SurfaceEntity>(__db) {
      @Override
      public String createQuery() {
        // Only getDeviceId and getTimeStamp are read from the entity passed in.
        return "DELETE FROM `watch_surface` WHERE `device_id` = ? AND `time_stamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SurfaceEntity value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        stmt.bindLong(2, value.getTimeStamp());
      }
    };
    this.__updateAdapterOfSurfaceEntity = new EntityDeletionOrUpdateAdapter<SurfaceEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, any other row the new values would collide with is removed; slots 9 and
        // 10 take the key from the same entity as slots 1 and 2, so the matched row keeps its key.
        return "UPDATE OR REPLACE `watch_surface` SET `device_id` = ?,`time_stamp` = ?,`slot_id` = ?,`template_id` = ?,`surface_data` = ?,`thumbnail_data` = ?,`template_state` = ?,`type` = ? WHERE `device_id` = ? AND `time_stamp` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SurfaceEntity value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        stmt.bindLong(2, value.getTimeStamp());
        stmt.bindLong(3, value.getSlotId());
        if (value.getTemplateId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTemplateId());
        }
        if (value.getSurfaceData() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getSurfaceData());
        }
        if (value.getThumbnailData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.getThumbnailData());
        }
        if (value.getTemplateState() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTemplateState());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        // Slots 9 and 10 select the row to update.
        if (value.getDeviceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceId());
        }
        stmt.bindLong(10, value.getTimeStamp());
      }
    };
  }

  @Override
  public long insertSurface(final SurfaceEntity surfaceEntity) {
    // Throws if the caller is inside a coroutine-suspending Room transaction, since this method
    // opens a blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the row written; a replaced row is deleted and inserted
      // again, so it gets a fresh insert.
      final long _result = __insertionAdapterOfSurfaceEntity.insertAndReturnId(surfaceEntity);
      // Marked successful only after the insert returns, so an exception leaves the transaction to
      // roll back in the finally block.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SurfaceEntity surfaceEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected row count from handle is dropped, so an entity with no stored row gives no
      // sign that nothing changed.
      __updateAdapterOfSurfaceEntity.handle(surfaceEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SurfaceEntity surfaceEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a key that has no row changes nothing and raises no error.
      __deletionAdapterOfSurfaceEntity.handle(surfaceEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SurfaceEntity> queryAllByTemplate(final String deviceId) {
    // No WHERE clause and no bound arguments, so every row in watch_surface is returned.
    final String _sql = "SELECT * FROM watch_surface";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by column name once, before the loop; a column missing from the table
      // throws here.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slot_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfSurfaceData = CursorUtil.getColumnIndexOrThrow(_cursor, "surface_data");
      final int _cursorIndexOfThumbnailData = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_data");
      final int _cursorIndexOfTemplateState = CursorUtil.getColumnIndexOrThrow(_cursor, "template_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Sized from the cursor's row count; no rows gives an empty list.
      final List<SurfaceEntity> _result = new ArrayList<SurfaceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SurfaceEntity _item;
        // Argument order follows the SurfaceEntity constructor: device id, time stamp, slot,
        // template id, surface bytes, thumbnail bytes, template state, type.
        _item = new SurfaceEntity(_cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfTimeStamp),
            _cursor.getInt(_cursorIndexOfSlotId), _cursor.getString(_cursorIndexOfTemplateId),
            _cursor.getBlob(_cursorIndexOfSurfaceData), _cursor.getBlob(_cursorIndexOfThumbnailData),
            _cursor.getString(_cursorIndexOfTemplateState), _cursor.getString(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is always closed and the query goes back to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SurfaceEntity queryBySlot(final String deviceId, final int slotId) {
    // There is no ORDER BY, so when several rows share the device and slot, SQLite decides which
    // one comes first.
    final String _sql = "SELECT * FROM watch_surface WHERE device_id = ? AND slot_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null deviceId binds NULL, and device_id = NULL matches no row, so the result is then null.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, slotId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slot_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfSurfaceData = CursorUtil.getColumnIndexOrThrow(_cursor, "surface_data");
      final int _cursorIndexOfThumbnailData = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_data");
      final int _cursorIndexOfTemplateState = CursorUtil.getColumnIndexOrThrow(_cursor, "template_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final SurfaceEntity _result;
      // Only the first row is mapped; no match gives null.
      if(_cursor.moveToFirst()) {
        final SurfaceEntity _item;
        _item = new SurfaceEntity(_cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfTimeStamp),
            _cursor.getInt(_cursorIndexOfSlotId), _cursor.getString(_cursorIndexOfTemplateId),
            _cursor.getBlob(_cursorIndexOfSurfaceData), _cursor.getBlob(_cursorIndexOfThumbnailData),
            _cursor.getString(_cursorIndexOfTemplateState), _cursor.getString(_cursorIndexOfType));
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SurfaceEntity> queryAll(final String deviceId) {
    final String _sql = "SELECT * FROM watch_surface WHERE device_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      // A null deviceId matches nothing and gives an empty list.
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slot_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfSurfaceData = CursorUtil.getColumnIndexOrThrow(_cursor, "surface_data");
      final int _cursorIndexOfThumbnailData = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_data");
      final int _cursorIndexOfTemplateState = CursorUtil.getColumnIndexOrThrow(_cursor, "template_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<SurfaceEntity> _result = new ArrayList<SurfaceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SurfaceEntity _item;
        _item = new SurfaceEntity(_cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfTimeStamp),
            _cursor.getInt(_cursorIndexOfSlotId), _cursor.getString(_cursorIndexOfTemplateId),
            _cursor.getBlob(_cursorIndexOfSurfaceData), _cursor.getBlob(_cursorIndexOfThumbnailData),
            _cursor.getString(_cursorIndexOfTemplateState), _cursor.getString(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SurfaceEntity> queryAllV1(final String deviceId) {
    // Same mapping as queryAll, but rows whose template_state is anything other than the literal
    // 'released', NULL included, are left out.
    final String _sql = "SELECT * FROM watch_surface WHERE device_id = ? AND template_state = 'released'";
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
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slot_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfSurfaceData = CursorUtil.getColumnIndexOrThrow(_cursor, "surface_data");
      final int _cursorIndexOfThumbnailData = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_data");
      final int _cursorIndexOfTemplateState = CursorUtil.getColumnIndexOrThrow(_cursor, "template_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<SurfaceEntity> _result = new ArrayList<SurfaceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SurfaceEntity _item;
        _item = new SurfaceEntity(_cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfTimeStamp),
            _cursor.getInt(_cursorIndexOfSlotId), _cursor.getString(_cursorIndexOfTemplateId),
            _cursor.getBlob(_cursorIndexOfSurfaceData), _cursor.getBlob(_cursorIndexOfThumbnailData),
            _cursor.getString(_cursorIndexOfTemplateState), _cursor.getString(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SurfaceEntity queryRecentUse(final String deviceId, final int slotNo) {
    // Sorts newest first and caps the rows at slotNo; only the first row is read, so the result is
    // the device's row with the largest time_stamp.
    final String _sql = "SELECT * FROM watch_surface WHERE device_id = ? ORDER BY time_stamp DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    // slotNo becomes the LIMIT: with stamps 10, 30 and 20 and slotNo 3, the sorted rows are 30,
    // 20, 10 and the row with 30 is returned; slotNo 0 yields no rows and so null.
    _statement.bindLong(_argIndex, slotNo);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
      final int _cursorIndexOfSlotId = CursorUtil.getColumnIndexOrThrow(_cursor, "slot_id");
      final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "template_id");
      final int _cursorIndexOfSurfaceData = CursorUtil.getColumnIndexOrThrow(_cursor, "surface_data");
      final int _cursorIndexOfThumbnailData = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_data");
      final int _cursorIndexOfTemplateState = CursorUtil.getColumnIndexOrThrow(_cursor, "template_state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final SurfaceEntity _result;
      if(_cursor.moveToFirst()) {
        final SurfaceEntity _item;
        _item = new SurfaceEntity(_cursor.getString(_cursorIndexOfDeviceId), _cursor.getInt(_cursorIndexOfTimeStamp),
            _cursor.getInt(_cursorIndexOfSlotId), _cursor.getString(_cursorIndexOfTemplateId),
            _cursor.getBlob(_cursorIndexOfSurfaceData), _cursor.getBlob(_cursorIndexOfThumbnailData),
            _cursor.getString(_cursorIndexOfTemplateState), _cursor.getString(_cursorIndexOfType));
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount(final String deviceId) {
    // COUNT(*) returns exactly one row even when nothing matches, so a device with no faces gets 0
    // from the cursor itself.
    final String _sql = "SELECT COUNT(*) FROM watch_surface WHERE device_id = ?";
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
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column, holding the count.
        final int _item = _cursor.getInt(0);
        _result = _item;
      } else {
        // Fallback for an empty cursor, which this aggregate query without GROUP BY does not
        // produce.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
