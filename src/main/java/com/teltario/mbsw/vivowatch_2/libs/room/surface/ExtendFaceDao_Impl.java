/*
 * Maps ExtendFaceEntity objects to rows of the face_extend table and back, each row keyed by the
 * pair of face id and model id. The constructor prepares four statement adapters once. Each write
 * method runs one of them inside its own transaction. Each read method binds its arguments to a
 * pooled query, walks the cursor into entities or strings, then closes the cursor and releases the
 * query. The value from getDeviceId is stored in and read back from the model_id column, and all
 * work runs on the calling thread except insertAllCompletable, which waits until its Completable
 * is subscribed.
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

import io.reactivex.Completable;

import java.util.concurrent.Callable;
import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of ExtendFaceDao over face_extend, whose key is (face_id, model_id).
 */
public final class ExtendFaceDao_Impl implements ExtendFaceDao {
  /**
   * Database whose transactions wrap every write here and whose connection serves every query.
   */
  private final RoomDatabase __db;

  /**
   * Insert that replaces any row already holding the same key; insertAll and insert use it.
   */
  private final EntityInsertionAdapter<ExtendFaceEntity> __insertionAdapterOfExtendFaceEntity;

  /**
   * Insert that skips an entity whose key already exists and leaves the stored row as it was;
   * insertAllIfNotExist and insertAllCompletable use it.
   */
  private final EntityInsertionAdapter<ExtendFaceEntity> __insertionAdapterOfExtendFaceEntity_1;

  /**
   * Deletes by key alone; the blob fields of the entity passed in are never read.
   */
  private final EntityDeletionOrUpdateAdapter<ExtendFaceEntity> __deletionAdapterOfExtendFaceEntity;

  private final EntityDeletionOrUpdateAdapter<ExtendFaceEntity> __updateAdapterOfExtendFaceEntity;

  public ExtendFaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfExtendFaceEntity = new EntityInsertionAdapter<ExtendFaceEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 4 follow this column order, so bind must fill model_id from
        // getDeviceId first and face_id second.
        return "INSERT OR REPLACE INTO `face_extend` (`model_id`,`face_id`,`face_file`,`thumbnail`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtendFaceEntity value) {
        // face_extend declares every column NOT NULL, so a null bound here is never stored as
        // NULL: the statement fails instead, or under OR IGNORE the row is dropped.
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        if (value.getFaceID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFaceID());
        }
        if (value.getFaceFile() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getFaceFile());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getThumbnail());
        }
      }
    };
    this.__insertionAdapterOfExtendFaceEntity_1 = new EntityInsertionAdapter<ExtendFaceEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `face_extend` (`model_id`,`face_id`,`face_file`,`thumbnail`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtendFaceEntity value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        if (value.getFaceID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFaceID());
        }
        if (value.getFaceFile() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getFaceFile());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getThumbnail());
        }
      }
    };
    this.__deletionAdapterOfExtendFaceEntity = new EntityDeletionOrUpdateAdapter<ExtendFaceEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause names face_id before model_id, so bind fills slot 1 from getFaceID and
        // slot 2 from getDeviceId, the reverse of the insert order.
        return "DELETE FROM `face_extend` WHERE `face_id` = ? AND `model_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtendFaceEntity value) {
        if (value.getFaceID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFaceID());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDeviceId());
        }
      }
    };
    this.__updateAdapterOfExtendFaceEntity = new EntityDeletionOrUpdateAdapter<ExtendFaceEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values collide with another row's key, that row is removed;
        // because slots 5 and 6 repeat this entity's own key, the matched row is rewritten in
        // place, and an entity with no stored row changes nothing.
        return "UPDATE OR REPLACE `face_extend` SET `model_id` = ?,`face_id` = ?,`face_file` = ?,`thumbnail` = ? WHERE `face_id` = ? AND `model_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExtendFaceEntity value) {
        if (value.getDeviceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDeviceId());
        }
        if (value.getFaceID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFaceID());
        }
        if (value.getFaceFile() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getFaceFile());
        }
        if (value.getThumbnail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindBlob(4, value.getThumbnail());
        }
        // Slots 5 and 6 pick the row to update and take the key from the same entity as slots 1
        // and 2.
        if (value.getFaceID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFaceID());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDeviceId());
        }
      }
    };
  }

  @Override
  public void insertAll(final ExtendFaceEntity... faces) {
    // Throws if the caller is inside a coroutine-suspending Room transaction, since this method
    // opens a blocking one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are written in one transaction; if any of them throws,
      // setTransactionSuccessful is never reached and the whole batch rolls back.
      __insertionAdapterOfExtendFaceEntity.insert(faces);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllIfNotExist(final ExtendFaceEntity... faces) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Duplicates are skipped without error: given faces A and B where A's key is already stored,
      // only B is written.
      __insertionAdapterOfExtendFaceEntity_1.insert(faces);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final ExtendFaceEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigns to the written row.
      final long _result = __insertionAdapterOfExtendFaceEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Completable insertAllCompletable(final ExtendFaceEntity... faces) {
    // Nothing touches the database until subscription; the callable then runs on the subscribing
    // thread, and any exception reaches the subscriber as an error, not the caller.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        __db.beginTransaction();
        try {
          // Uses the skip-if-present adapter, so this behaves like insertAllIfNotExist rather than
          // insertAll.
          __insertionAdapterOfExtendFaceEntity_1.insert(faces);
          __db.setTransactionSuccessful();
          return null;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void update(final ExtendFaceEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here, so callers cannot tell
      // whether a row matched.
      __updateAdapterOfExtendFaceEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ExtendFaceEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a key that has no row changes nothing and raises no error.
      __deletionAdapterOfExtendFaceEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ExtendFaceEntity> queryAll(final String modelId) {
    // A null modelId is bound as NULL, and model_id = NULL is never true in SQL, so the result is
    // an empty list.
    final String _sql = "SELECT * FROM face_extend WHERE model_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (modelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, modelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per call; a missing column throws here, before
      // any row is read.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfFaceID = CursorUtil.getColumnIndexOrThrow(_cursor, "face_id");
      final int _cursorIndexOfFaceFile = CursorUtil.getColumnIndexOrThrow(_cursor, "face_file");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      // Presized from the row count; no rows gives an empty list, never null.
      final List<ExtendFaceEntity> _result = new ArrayList<ExtendFaceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ExtendFaceEntity _item;
        _item = new ExtendFaceEntity(_cursor.getString(_cursorIndexOfDeviceId), _cursor.getString(_cursorIndexOfFaceID),
            _cursor.getBlob(_cursorIndexOfFaceFile), _cursor.getBlob(_cursorIndexOfThumbnail));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query goes back to Room's pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> queryAllFaceID(final String modelId) {
    final String _sql = "SELECT face_id FROM face_extend WHERE model_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (modelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, modelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ExtendFaceEntity queryByFaceID(final String modelId, final String faceId) {
    // Placeholder 1 is face_id and 2 is model_id, so faceId is bound first although modelId is the
    // first parameter.
    final String _sql = "SELECT * FROM face_extend Where face_id = ? And model_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (faceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, faceId);
    }
    _argIndex = 2;
    if (modelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, modelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
      final int _cursorIndexOfFaceID = CursorUtil.getColumnIndexOrThrow(_cursor, "face_id");
      final int _cursorIndexOfFaceFile = CursorUtil.getColumnIndexOrThrow(_cursor, "face_file");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail");
      final ExtendFaceEntity _result;
      // The key lets at most one row match; with no match, or with a null argument, the result is
      // null.
      if(_cursor.moveToFirst()) {
        final ExtendFaceEntity _item;
        _item = new ExtendFaceEntity(_cursor.getString(_cursorIndexOfDeviceId), _cursor.getString(_cursorIndexOfFaceID),
            _cursor.getBlob(_cursorIndexOfFaceFile), _cursor.getBlob(_cursorIndexOfThumbnail));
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
  public List<String> queryDefaultFaceIDs(final String modelId) {
    // Keeps only face ids of at most one character: for a model with face ids "3" and "12", only
    // "3" is returned.
    final String _sql = "SELECT face_id FROM face_extend WHERE model_id = ? AND length(face_id) <= 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (modelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, modelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
