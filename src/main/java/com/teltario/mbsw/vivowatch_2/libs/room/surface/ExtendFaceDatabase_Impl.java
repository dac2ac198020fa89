/*
 * Opens and maintains the SQLite file behind ExtendFaceDatabase, which holds the single
 * face_extend table keyed by face_id and model_id. createOpenHelper supplies a callback that
 * creates the table on first use. On open, the callback checks the existing table against the
 * expected column layout and passes lifecycle events on to the registered callbacks. The
 * invalidation tracker watches the same table, clearAllTables empties it, and extendFaceDao hands
 * out one shared DAO per instance.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.surface;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of ExtendFaceDatabase: builds the open helper for the single `face_extend`
 * table, checks the on-disk schema, and hands out one ExtendFaceDao per database instance.
 */
@SuppressWarnings("unchecked")
public final class ExtendFaceDatabase_Impl extends ExtendFaceDatabase {
  /**
   * Volatile, so a DAO published inside the lock is seen fully built by threads that read it
   * without locking.
   */
  private volatile ExtendFaceDao _extendFaceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1; the identity hash written when the table is created is the first of the
    // two strings passed to RoomOpenHelper below, and an existing file is accepted only if its
    // stored hash matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // face_id comes first in the primary key, which onValidateSchema mirrors with key position
        // 1 for face_id and 2 for model_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `face_extend` (`model_id` TEXT NOT NULL, `face_id` TEXT NOT NULL, `face_file` BLOB NOT NULL, `thumbnail` BLOB NOT NULL, PRIMARY KEY(`face_id`, `model_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash that RoomOpenHelper compares on later opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5c1e0b7f3a2d4e6f8a9b0c1d2e3f4a5b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when a destructive migration discards the data; callbacks are told only after the
        // table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `face_extend`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle and the invalidation tracker are set up before the user callbacks run, so
        // both are in place when those callbacks see the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFaceExtend = new HashMap<String, TableInfo.Column>(4);
        _columnsFaceExtend.put("model_id", new TableInfo.Column("model_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceExtend.put("face_id", new TableInfo.Column("face_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceExtend.put("face_file", new TableInfo.Column("face_file", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceExtend.put("thumbnail", new TableInfo.Column("thumbnail", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaceExtend = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFaceExtend = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFaceExtend = new TableInfo("face_extend", _columnsFaceExtend, _foreignKeysFaceExtend, _indicesFaceExtend);
        final TableInfo _existingFaceExtend = TableInfo.read(_db, "face_extend");
        // Any difference in column names, types, nullability or key positions fails validation,
        // and the message carries the expected and found layouts.
        if (! _infoFaceExtend.equals(_existingFaceExtend)) {
          return new RoomOpenHelper.ValidationResult(false, "face_extend(com.teltario.mbsw.vivowatch_2.libs.room.surface.ExtendFaceEntity).\n"
                  + " Expected:\n" + _infoFaceExtend + "\n"
                  + " Found:\n" + _existingFaceExtend);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5c1e0b7f3a2d4e6f8a9b0c1d2e3f4a5b", "9f8e7d6c5b4a39281706f5e4d3c2b1a0");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only face_extend is observed; there are no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "face_extend");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the delete, the checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `face_extend`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, even on failure: the checkpoint flushes the write-ahead
      // log, and VACUUM, which SQLite refuses inside a transaction, runs only when no outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ExtendFaceDao extendFaceDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check inside the lock stops two threads from each building one.
    if (_extendFaceDao != null) {
      return _extendFaceDao;
    } else {
      synchronized(this) {
        if(_extendFaceDao == null) {
          _extendFaceDao = new ExtendFaceDao_Impl(this);
        }
        return _extendFaceDao;
      }
    }
  }
}
