/*
 * Implements HandwritingRoomDatabase on Room's open helper at schema version 2. createOpenHelper
 * wires a RoomOpenHelper delegate that creates the two tables plus Room's master table on a fresh
 * file. On open, the delegate checks the stored identity hash and both tables' column layouts, and
 * it forwards create, open and destructive-migration events to registered callbacks. The
 * invalidation tracker watches the same two tables, clearAllTables empties both inside one
 * transaction, and each DAO getter creates its DAO once and then hands the same object to every
 * caller.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.handwriting;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class HandwritingRoomDatabase_Impl extends HandwritingRoomDatabase {
  // Null until the first getter call; volatile so the unlocked read in the getter sees a fully
  // constructed DAO.
  private volatile HandwritingDao _handwritingDao;

  private volatile HandwritingMedicationDao _handwritingMedicationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 here is the version that migrations must reach. RoomOpenHelper compares the hash
    // stored in the file against the two strings passed at the end, to spot a file whose schema
    // differs from this one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These column definitions match the CREATE statements in MIGRATION_1_2, so a migrated
        // file and a freshly created one end up with the same layout and both pass
        // onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_TableNameHandwriting_Daily` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_DateTime` INTEGER NOT NULL, `_DeviceID` TEXT NOT NULL, `_DeviceType` INTEGER NOT NULL, `_TYPE` INTEGER NOT NULL, `_DATA` TEXT NOT NULL, `_uploadAsus` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `_TableNameHandwriting_MedicationTime` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_SaveTime` INTEGER NOT NULL, `_Schedule` TEXT NOT NULL, `_Period_From` TEXT NOT NULL, `_Period_To` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash lives in row 42, and INSERT OR REPLACE keeps that a single row even if
        // this statement runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f1ae7940552fbacd2bed05d32e51a862')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Both tables are dropped first, and only then are callbacks told through
        // onDestructiveMigration, so listeners see the data already gone.
        _db.execSQL("DROP TABLE IF EXISTS `_TableNameHandwriting_Daily`");
        _db.execSQL("DROP TABLE IF EXISTS `_TableNameHandwriting_MedicationTime`");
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
        // The open handle is stored first, then the invalidation tracker is set up on it, and only
        // after that do the onOpen callbacks run.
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
        // Removes Room's FTS content-sync triggers before the migration steps rename and drop
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected description of each table and compares it with what TableInfo.read
        // finds in the file. The first table that differs ends validation with false and a message
        // showing expected and found, and any later table is then not checked.
        final HashMap<String, TableInfo.Column> _columnsHandwritingData = new HashMap<String, TableInfo.Column>(7);
        // Arguments are name, type, NOT NULL, primary-key position and default: 1 makes _id the
        // first key column, while 0 on every other column keeps it out of the key.
        _columnsHandwritingData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHandwritingData.put("_DateTime", new TableInfo.Column("_DateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHandwritingData.put("_DeviceID", new TableInfo.Column("_DeviceID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHandwritingData.put("_DeviceType", new TableInfo.Column("_DeviceType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHandwritingData.put("_TYPE", new TableInfo.Column("_TYPE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHandwritingData.put("_DATA", new TableInfo.Column("_DATA", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHandwritingData.put("_uploadAsus", new TableInfo.Column("_uploadAsus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so a foreign key or index present in the file makes the comparison
        // fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysHandwritingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHandwritingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHandwritingData = new TableInfo("_TableNameHandwriting_Daily", _columnsHandwritingData, _foreignKeysHandwritingData, _indicesHandwritingData);
        final TableInfo _existingHandwritingData = TableInfo.read(_db, "_TableNameHandwriting_Daily");
        if (! _infoHandwritingData.equals(_existingHandwritingData)) {
          return new RoomOpenHelper.ValidationResult(false, "_TableNameHandwriting_Daily(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData).\n"
                  + " Expected:\n" + _infoHandwritingData + "\n"
                  + " Found:\n" + _existingHandwritingData);
        }
        final HashMap<String, TableInfo.Column> _columnsMedicationTimeData = new HashMap<String, TableInfo.Column>(5);
        _columnsMedicationTimeData.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedicationTimeData.put("_SaveTime", new TableInfo.Column("_SaveTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedicationTimeData.put("_Schedule", new TableInfo.Column("_Schedule", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedicationTimeData.put("_Period_From", new TableInfo.Column("_Period_From", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMedicationTimeData.put("_Period_To", new TableInfo.Column("_Period_To", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedicationTimeData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMedicationTimeData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMedicationTimeData = new TableInfo("_TableNameHandwriting_MedicationTime", _columnsMedicationTimeData, _foreignKeysMedicationTimeData, _indicesMedicationTimeData);
        final TableInfo _existingMedicationTimeData = TableInfo.read(_db, "_TableNameHandwriting_MedicationTime");
        if (! _infoMedicationTimeData.equals(_existingMedicationTimeData)) {
          return new RoomOpenHelper.ValidationResult(false, "_TableNameHandwriting_MedicationTime(com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.MedicationTimeData).\n"
                  + " Expected:\n" + _infoMedicationTimeData + "\n"
                  + " Found:\n" + _existingMedicationTimeData);
        }
        // Reached only when both tables match, so there is no error message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f1ae7940552fbacd2bed05d32e51a862", "f596907e768169e6ed243a17f48e2307");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the real helper, and the callback above runs when
    // that helper opens the file named by configuration.name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // This schema has no FTS shadow tables and no views, so both maps are empty and only the two
    // named tables are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "_TableNameHandwriting_Daily","_TableNameHandwriting_MedicationTime");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because deleting, checkpointing and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, if an exception
      // is thrown, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `_TableNameHandwriting_Daily`");
      _db.execSQL("DELETE FROM `_TableNameHandwriting_MedicationTime`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs after endTransaction whether or not the deletes succeeded. A full WAL checkpoint
      // writes pending pages into the main file, and VACUUM is skipped while an outer transaction
      // is still open, since SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HandwritingDao getHandwritingDao() {
    // The unlocked return is the fast path once the DAO exists, and the second check inside
    // synchronized(this) keeps two racing callers from creating two DAOs.
    if (_handwritingDao != null) {
      return _handwritingDao;
    } else {
      synchronized(this) {
        if(_handwritingDao == null) {
          _handwritingDao = new HandwritingDao_Impl(this);
        }
        return _handwritingDao;
      }
    }
  }

  @Override
  public HandwritingMedicationDao getHandwritingMedicationDao() {
    // This uses the same double-checked creation as getHandwritingDao, under the same lock on
    // this.
    if (_handwritingMedicationDao != null) {
      return _handwritingMedicationDao;
    } else {
      synchronized(this) {
        if(_handwritingMedicationDao == null) {
          _handwritingMedicationDao = new HandwritingMedicationDao_Impl(this);
        }
        return _handwritingMedicationDao;
      }
    }
  }
}
