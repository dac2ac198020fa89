/*
 * Room database backing SurfaceDatabase with one table, watch_surface. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops, opens and validates that table at schema version 3,
 * then passes the callback to the configured SQLite helper factory. createInvalidationTracker
 * registers the same table so observers hear of writes. clearAllTables empties the table, and
 * surfaceDao lazily builds one shared DAO bound to this database.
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

@SuppressWarnings("unchecked")
public final class SurfaceDatabase_Impl extends SurfaceDatabase {
  /**
   * Created on the first surfaceDao() call; volatile so the unlocked null check there sees a fully
   * built instance.
   */
  private volatile SurfaceDao _surfaceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 is compared with the version stored in the file to choose between creating the
    // tables, migrating, or dropping and recreating them.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (device_id, time_stamp) allows one row per device and timestamp; every
        // column is NOT NULL, matching the notNull flags checked in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `watch_surface` (`device_id` TEXT NOT NULL, `time_stamp` INTEGER NOT NULL, `slot_id` INTEGER NOT NULL, `template_id` TEXT NOT NULL, `surface_data` BLOB NOT NULL, `thumbnail_data` BLOB NOT NULL, `template_state` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`device_id`, `time_stamp`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash, equal to the first hash string passed to RoomOpenHelper
        // below, so a schema that changed without a version change is detected on open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '04cda79cd6a6d1d8ee855940c6f889a9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `watch_surface`");
        // Registered callbacks learn of the destructive drop in list order; a null list is
        // skipped.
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
        // The handle is stored before the invalidation tracker is initialized, so the tracker and
        // the callbacks below work on the live database.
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
        final HashMap<String, TableInfo.Column> _columnsWatchSurface = new HashMap<String, TableInfo.Column>(8);
        // The fourth argument is the column's primary-key position: device_id 1 and time_stamp 2,
        // as in PRIMARY KEY(device_id, time_stamp); 0 marks a non-key column.
        _columnsWatchSurface.put("device_id", new TableInfo.Column("device_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchSurface.put("time_stamp", new TableInfo.Column("time_stamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchSurface.put("slot_id", new TableInfo.Column("slot_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchSurface.put("template_id", new TableInfo.Column("template_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchSurface.put("surface_data", new TableInfo.Column("surface_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchSurface.put("thumbnail_data", new TableInfo.Column("thumbnail_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchSurface.put("template_state", new TableInfo.Column("template_state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWatchSurface.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWatchSurface = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWatchSurface = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWatchSurface = new TableInfo("watch_surface", _columnsWatchSurface, _foreignKeysWatchSurface, _indicesWatchSurface);
        final TableInfo _existingWatchSurface = TableInfo.read(_db, "watch_surface");
        // Any difference in columns, types, nullability, key positions, foreign keys or indices
        // fails validation, and the message carries both the expected and the found description.
        if (! _infoWatchSurface.equals(_existingWatchSurface)) {
          return new RoomOpenHelper.ValidationResult(false, "watch_surface(com.teltario.mbsw.vivowatch_2.libs.room.surface.SurfaceEntity).\n"
                  + " Expected:\n" + _infoWatchSurface + "\n"
                  + " Found:\n" + _existingWatchSurface);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "04cda79cd6a6d1d8ee855940c6f889a9", "7551cdd38573dfa5e62f23c32a059dfe");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete helper; opening through it is what
    // drives the callback above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Empty shadow-table and view maps, so only direct writes to watch_surface notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "watch_surface");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless main-thread queries were allowed, since the delete,
    // checkpoint and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `watch_surface`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file
      // and VACUUM shrinks it. VACUUM is skipped while an outer transaction is still open, because
      // SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SurfaceDao surfaceDao() {
    // Double-checked locking: the fast path skips the monitor once the DAO exists, and the second
    // check under synchronized(this) keeps two racing threads from building two instances.
    if (_surfaceDao != null) {
      return _surfaceDao;
    } else {
      synchronized(this) {
        if(_surfaceDao == null) {
          _surfaceDao = new SurfaceDao_Impl(this);
        }
        return _surfaceDao;
      }
    }
  }
}
