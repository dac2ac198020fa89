/*
 * Keeps daily health summaries in the SQLite table `summary` through Room and turns rows back into
 * SummaryEntity objects. The constructor builds two reusable statements on the shared
 * RoomDatabase: an insertion adapter that writes 50 string fields with INSERT OR REPLACE, and a
 * DELETE that empties the table. insert, insertList and deleteAll each run their write inside
 * their own transaction. getSummary reads the rows for one device and date, and getAllSummary
 * reads every row. Both readers map columns by name, in the same order that the adapter binds
 * them.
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
 * Implements SummaryDao over one RoomDatabase. Both statement objects are created once per
 * instance and reused on every call, so one instance serves every write and read against the
 * `summary` table.
 */
public final class SummaryDao_Impl implements SummaryDao {
  /**
   * The database that every statement and cursor here runs against. Each write method begins and
   * ends its transaction on it, and each read passes it to DBUtil.query.
   */
  private final RoomDatabase __db;

  /**
   * Writes SummaryEntity rows. Its bind positions 1 to 50 must stay in step with the column list
   * returned by its createQuery, or values land in the wrong columns.
   */
  private final EntityInsertionAdapter<SummaryEntity> __insertionAdapterOfSummaryEntity;

  /**
   * Holds the table-wide DELETE. deleteAll acquires it and gives it back on each call, which lets
   * Room reuse one compiled statement instead of preparing a new one every time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only builds the two statement objects; no SQL runs here. Each createQuery supplies the SQL
   * that its statement compiles, so the database passed in must already hold the `summary` table
   * with the named columns before any method is called.
   */
  public SummaryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each anonymous adapter overrides two things: bind, which fills the placeholders from one
    // entity, and createQuery, which gives the INSERT text those placeholders belong to.
    this.__insertionAdapterOfSummaryEntity = new EntityInsertionAdapter<SummaryEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, SummaryEntity value) {
        // The null check comes before every bind because bindString would receive a null value
        // otherwise. Nothing here rejects a null key field, so any NOT NULL rule has to come from
        // the table definition.
        if (value.deviceId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.deviceId);
        }
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        if (value.updateDate == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.updateDate);
        }
        // Positions 4 to 12 hold the systolic and diastolic values, ending with diaWhenSysMax at
        // 12. That is the twelfth name in the column list, `dia_when_sys_max`.
        if (value.systolicMax == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.systolicMax);
        }
        if (value.systolicMin == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.systolicMin);
        }
        if (value.systolicAvg == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.systolicAvg);
        }
        if (value.systolicLastSevenAvg == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.systolicLastSevenAvg);
        }
        if (value.diastolicMax == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.diastolicMax);
        }
        if (value.diastolicMin == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.diastolicMin);
        }
        if (value.diastolicAvg == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.diastolicAvg);
        }
        if (value.diastolicLastSevenAvg == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.diastolicLastSevenAvg);
        }
        // Position 12 must line up with `dia_when_sys_max`, the twelfth column. If a column is
        // inserted before it in the SQL, this and every later index must shift by one.
        if (value.diaWhenSysMax == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.diaWhenSysMax);
        }
        if (value.hrMax == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.hrMax);
        }
        if (value.hrMin == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.hrMin);
        }
        if (value.hrAvg == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.hrAvg);
        }
        // hrLastSevenAvg is bound at 16, which maps to the column spelled
        // `hre_last_seven_average`. The reads in getSummary and getAllSummary look up that same
        // spelling, so all three places must change together.
        if (value.hrLastSevenAvg == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.hrLastSevenAvg);
        }
        if (value.hrvMax == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.hrvMax);
        }
        if (value.hrvMin == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.hrvMin);
        }
        if (value.hrvAvg == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.hrvAvg);
        }
        if (value.hrvLastSevenAvg == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.hrvLastSevenAvg);
        }
        // Step, calorie and distance figures at 21 to 26 are bound as text like every other field.
        // Numbers are therefore stored as strings, and the readers hand back exactly the strings
        // that were written.
        if (value.totalSteps == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.totalSteps);
        }
        if (value.stepLastSevenAvg == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.stepLastSevenAvg);
        }
        if (value.totalCalories == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.totalCalories);
        }
        if (value.caloriesLastSevenAvg == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.caloriesLastSevenAvg);
        }
        if (value.totalDistance == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.totalDistance);
        }
        if (value.distanceLastSevenAvg == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.distanceLastSevenAvg);
        }
        // Positions 27 to 38 cover the sleep fields. Note that sleepLastSevenAvgTime at 28 maps to
        // the column `sleep_last_seven_average`, whose name has no "time" suffix.
        if (value.totalSleep == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.totalSleep);
        }
        if (value.sleepLastSevenAvgTime == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.sleepLastSevenAvgTime);
        }
        if (value.lightSleepRatio == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.lightSleepRatio);
        }
        if (value.lightLastSevenAvg == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.lightLastSevenAvg);
        }
        if (value.deepSleepRatio == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.deepSleepRatio);
        }
        if (value.deepLastSevenAvg == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.deepLastSevenAvg);
        }
        if (value.tossCount == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.tossCount);
        }
        if (value.tossLastSevenAvg == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.tossLastSevenAvg);
        }
        if (value.lightSleepTime == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.lightSleepTime);
        }
        if (value.lightSleepTimeLastSevenAvg == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.lightSleepTimeLastSevenAvg);
        }
        if (value.deepSleepTime == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.deepSleepTime);
        }
        if (value.deepSleepTimeLastSevenAvg == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.deepSleepTimeLastSevenAvg);
        }
        // Positions 39 to 50 cover the exercise fields. exerciseLastSevenAvgTime at 40 maps to
        // `exercise_last_seven_average`, and the readers use that same name.
        if (value.totalExercise == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.totalExercise);
        }
        if (value.exerciseLastSevenAvgTime == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.exerciseLastSevenAvgTime);
        }
        if (value.generalRatio == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.generalRatio);
        }
        if (value.generalLastSevenAvg == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.generalLastSevenAvg);
        }
        if (value.aerobicRatio == null) {
          stmt.bindNull(43);
        } else {
          stmt.bindString(43, value.aerobicRatio);
        }
        if (value.aerobicLastSevenAvg == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.aerobicLastSevenAvg);
        }
        if (value.anaerobicRatio == null) {
          stmt.bindNull(45);
        } else {
          stmt.bindString(45, value.anaerobicRatio);
        }
        if (value.anaerobicLastSevenAvg == null) {
          stmt.bindNull(46);
        } else {
          stmt.bindString(46, value.anaerobicLastSevenAvg);
        }
        if (value.exerciseDistance == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.exerciseDistance);
        }
        if (value.exerciseDistanceLastSevenAvg == null) {
          stmt.bindNull(48);
        } else {
          stmt.bindString(48, value.exerciseDistanceLastSevenAvg);
        }
        if (value.exerciseSpeed == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.exerciseSpeed);
        }
        // Position 50 is the last placeholder and must equal the number of `?` in createQuery. A
        // SummaryEntity field that has no bind line here is never written.
        if (value.exerciseSpeedLastSevenAvg == null) {
          stmt.bindNull(50);
        } else {
          stmt.bindString(50, value.exerciseSpeedLastSevenAvg);
        }
      }

      // Lists 50 columns and 50 placeholders. Adding a field means changing this list, the
      // placeholder count, the bind positions and both readers. With OR REPLACE, a row that breaks
      // a unique or primary key rule on the table removes the old row before the new one is
      // written. Inserting the same key twice therefore leaves one row holding the later values,
      // instead of throwing.
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `summary` (`device_id`,`date`,`update_date`,`systolic_max`,`systolic_min`,`systolic_average`,`systolic_last_seven_average`,`diastolic_max`,`diastolic_min`,`diastolic_average`,`diastolic_last_seven_average`,`dia_when_sys_max`,`hr_max`,`hr_min`,`hr_average`,`hre_last_seven_average`,`hrv_max`,`hrv_min`,`hrv_average`,`hrv_last_seven_average`,`total_steps`,`steps_last_seven_average`,`total_calories`,`calories_last_seven_average`,`total_distance`,`distance_last_seven_average`,`total_sleep`,`sleep_last_seven_average`,`light_sleep_ratio`,`light_last_seven_average`,`deep_sleep_ratio`,`deep_last_seven_average`,`toss_count`,`toss_last_seven_average`,`light_sleep_time`,`light_sleep_time_last_seven_average`,`deep_sleep_time`,`deep_sleep_time_last_seven_average`,`total_exercise`,`exercise_last_seven_average`,`general_ratio`,`general_last_seven_average`,`aerobic_ratio`,`aerobic_last_seven_average`,`anaerobic_ratio`,`anaerobic_last_seven_average`,`exercise_distance`,`exercise_distance_last_seven_average`,`exercise_speed`,`exercise_speed_last_seven_average`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Shares one compiled DELETE across calls. acquire and release in deleteAll hand it out and
    // take it back, so it is not prepared again each time.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row for every device and date is removed.
        final String query = "DELETE from summary";
        return query;
      }
    };
  }

  /**
   * Writes one entity in its own transaction. A duplicate key replaces the stored row because of
   * the OR REPLACE in the adapter's SQL.
   */
  @Override
  public void insert(final SummaryEntity dataObject) {
    // Throws if the calling thread is inside a suspending Room transaction, because this blocking
    // call could not take part in it. The check must come before beginTransaction.
    __db.assertNotSuspendingTransaction();
    // Starts a transaction so that the insert either commits fully or rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSummaryEntity.insert(dataObject);
      // Marks the transaction as good only after the insert returns. If the insert throws, this
      // line is skipped, and endTransaction then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // The finally block closes the transaction on success and on failure alike. Without it, a
      // thrown insert would leave the transaction open on the database.
      __db.endTransaction();
    }
  }

  /**
   * Writes the whole list in one transaction, so either every entity is stored or, if one insert
   * throws, none are. An empty list commits with no change. When two entities share a key, the
   * later one in the list wins because of OR REPLACE.
   */
  @Override
  public void insertList(final List<SummaryEntity> dataObjectList) {
    // This check has the same reason as in insert: it must run before the transaction opens.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes each element in turn on its own statement. Because all of
      // them run inside the single transaction begun above, a failure partway through rolls back
      // the earlier rows too.
      __insertionAdapterOfSummaryEntity.insert(dataObjectList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in one transaction, using the shared statement built in the constructor.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends. This
    // keeps the statement checked out for the whole delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Runs the DELETE. The count of removed rows that this call returns is not used, so an
      // already empty table simply succeeds.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing inside finally returns the statement for reuse even when the delete or the
      // transaction throws. Skipping it would leave the shared statement checked out.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns every row whose device_id and date both equal the arguments. The result is a new list,
   * and it is empty when nothing matches.
   */
  @Override
  public List<SummaryEntity> getSummary(final String deviceId, final String date) {
    // Both conditions use plain equality on text. The date argument must match the stored string
    // character for character; there is no parsing or range check.
    final String _sql = "SELECT * from summary where device_id = ? and date = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null deviceId is bound as SQL NULL. In SQL, `device_id = NULL` is never true, so a null
    // argument always yields an empty list, even for rows whose device_id is NULL.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    // The date argument follows the same rule: null binds NULL and so matches no row.
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    // Runs the same suspending-transaction check as the write methods, before the cursor is
    // opened.
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the live cursor instead of a copy, and the null means no
    // cancellation signal is used. The cursor must be closed by this method, which the finally
    // block ensures.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, before the row loop. The order that SELECT *
      // returns does not matter, but a missing or renamed column throws here instead of reading
      // the wrong column.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfSystolicMax = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic_max");
      final int _cursorIndexOfSystolicMin = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic_min");
      final int _cursorIndexOfSystolicAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic_average");
      final int _cursorIndexOfSystolicLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic_last_seven_average");
      final int _cursorIndexOfDiastolicMax = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic_max");
      final int _cursorIndexOfDiastolicMin = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic_min");
      final int _cursorIndexOfDiastolicAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic_average");
      final int _cursorIndexOfDiastolicLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic_last_seven_average");
      final int _cursorIndexOfDiaWhenSysMax = CursorUtil.getColumnIndexOrThrow(_cursor, "dia_when_sys_max");
      final int _cursorIndexOfHrMax = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_max");
      final int _cursorIndexOfHrMin = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_min");
      final int _cursorIndexOfHrAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_average");
      // Looks up the column `hre_last_seven_average` for the hrLastSevenAvg value, the same
      // spelling the insert writes at position 16.
      final int _cursorIndexOfHrLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "hre_last_seven_average");
      final int _cursorIndexOfHrvMax = CursorUtil.getColumnIndexOrThrow(_cursor, "hrv_max");
      final int _cursorIndexOfHrvMin = CursorUtil.getColumnIndexOrThrow(_cursor, "hrv_min");
      final int _cursorIndexOfHrvAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "hrv_average");
      final int _cursorIndexOfHrvLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "hrv_last_seven_average");
      final int _cursorIndexOfTotalSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "total_steps");
      final int _cursorIndexOfStepLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_last_seven_average");
      final int _cursorIndexOfTotalCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "total_calories");
      final int _cursorIndexOfCaloriesLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "calories_last_seven_average");
      final int _cursorIndexOfTotalDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "total_distance");
      final int _cursorIndexOfDistanceLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_last_seven_average");
      final int _cursorIndexOfTotalSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "total_sleep");
      final int _cursorIndexOfSleepLastSevenAvgTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sleep_last_seven_average");
      final int _cursorIndexOfLightSleepRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "light_sleep_ratio");
      final int _cursorIndexOfLightLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "light_last_seven_average");
      final int _cursorIndexOfDeepSleepRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "deep_sleep_ratio");
      final int _cursorIndexOfDeepLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "deep_last_seven_average");
      final int _cursorIndexOfTossCount = CursorUtil.getColumnIndexOrThrow(_cursor, "toss_count");
      final int _cursorIndexOfTossLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "toss_last_seven_average");
      final int _cursorIndexOfLightSleepTime = CursorUtil.getColumnIndexOrThrow(_cursor, "light_sleep_time");
      final int _cursorIndexOfLightSleepTimeLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "light_sleep_time_last_seven_average");
      final int _cursorIndexOfDeepSleepTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deep_sleep_time");
      final int _cursorIndexOfDeepSleepTimeLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "deep_sleep_time_last_seven_average");
      final int _cursorIndexOfTotalExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "total_exercise");
      final int _cursorIndexOfExerciseLastSevenAvgTime = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_last_seven_average");
      final int _cursorIndexOfGeneralRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "general_ratio");
      final int _cursorIndexOfGeneralLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "general_last_seven_average");
      final int _cursorIndexOfAerobicRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aerobic_ratio");
      final int _cursorIndexOfAerobicLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "aerobic_last_seven_average");
      final int _cursorIndexOfAnaerobicRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "anaerobic_ratio");
      final int _cursorIndexOfAnaerobicLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "anaerobic_last_seven_average");
      final int _cursorIndexOfExerciseDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_distance");
      final int _cursorIndexOfExerciseDistanceLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_distance_last_seven_average");
      final int _cursorIndexOfExerciseSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_speed");
      final int _cursorIndexOfExerciseSpeedLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_speed_last_seven_average");
      // The list is sized to the cursor's row count, so it does not grow while filling.
      final List<SummaryEntity> _result = new ArrayList<SummaryEntity>(_cursor.getCount());
      // The cursor starts before the first row, and moveToNext returns false after the last one. A
      // query with no matches therefore skips the loop and returns the empty list.
      while(_cursor.moveToNext()) {
        final SummaryEntity _item;
        final String _tmpDeviceId;
        // getString returns null for an SQL NULL, so a field stored as null through bindNull comes
        // back as null.
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpUpdateDate;
        _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
        final String _tmpSystolicMax;
        _tmpSystolicMax = _cursor.getString(_cursorIndexOfSystolicMax);
        final String _tmpSystolicMin;
        _tmpSystolicMin = _cursor.getString(_cursorIndexOfSystolicMin);
        final String _tmpSystolicAvg;
        _tmpSystolicAvg = _cursor.getString(_cursorIndexOfSystolicAvg);
        final String _tmpSystolicLastSevenAvg;
        _tmpSystolicLastSevenAvg = _cursor.getString(_cursorIndexOfSystolicLastSevenAvg);
        final String _tmpDiastolicMax;
        _tmpDiastolicMax = _cursor.getString(_cursorIndexOfDiastolicMax);
        final String _tmpDiastolicMin;
        _tmpDiastolicMin = _cursor.getString(_cursorIndexOfDiastolicMin);
        final String _tmpDiastolicAvg;
        _tmpDiastolicAvg = _cursor.getString(_cursorIndexOfDiastolicAvg);
        final String _tmpDiastolicLastSevenAvg;
        _tmpDiastolicLastSevenAvg = _cursor.getString(_cursorIndexOfDiastolicLastSevenAvg);
        final String _tmpDiaWhenSysMax;
        _tmpDiaWhenSysMax = _cursor.getString(_cursorIndexOfDiaWhenSysMax);
        final String _tmpHrMax;
        _tmpHrMax = _cursor.getString(_cursorIndexOfHrMax);
        final String _tmpHrMin;
        _tmpHrMin = _cursor.getString(_cursorIndexOfHrMin);
        final String _tmpHrAvg;
        _tmpHrAvg = _cursor.getString(_cursorIndexOfHrAvg);
        final String _tmpHrLastSevenAvg;
        _tmpHrLastSevenAvg = _cursor.getString(_cursorIndexOfHrLastSevenAvg);
        final String _tmpHrvMax;
        _tmpHrvMax = _cursor.getString(_cursorIndexOfHrvMax);
        final String _tmpHrvMin;
        _tmpHrvMin = _cursor.getString(_cursorIndexOfHrvMin);
        final String _tmpHrvAvg;
        _tmpHrvAvg = _cursor.getString(_cursorIndexOfHrvAvg);
        final String _tmpHrvLastSevenAvg;
        _tmpHrvLastSevenAvg = _cursor.getString(_cursorIndexOfHrvLastSevenAvg);
        final String _tmpTotalSteps;
        _tmpTotalSteps = _cursor.getString(_cursorIndexOfTotalSteps);
        final String _tmpStepLastSevenAvg;
        _tmpStepLastSevenAvg = _cursor.getString(_cursorIndexOfStepLastSevenAvg);
        final String _tmpTotalCalories;
        _tmpTotalCalories = _cursor.getString(_cursorIndexOfTotalCalories);
        final String _tmpCaloriesLastSevenAvg;
        _tmpCaloriesLastSevenAvg = _cursor.getString(_cursorIndexOfCaloriesLastSevenAvg);
        final String _tmpTotalDistance;
        _tmpTotalDistance = _cursor.getString(_cursorIndexOfTotalDistance);
        final String _tmpDistanceLastSevenAvg;
        _tmpDistanceLastSevenAvg = _cursor.getString(_cursorIndexOfDistanceLastSevenAvg);
        final String _tmpTotalSleep;
        _tmpTotalSleep = _cursor.getString(_cursorIndexOfTotalSleep);
        final String _tmpSleepLastSevenAvgTime;
        _tmpSleepLastSevenAvgTime = _cursor.getString(_cursorIndexOfSleepLastSevenAvgTime);
        final String _tmpLightSleepRatio;
        _tmpLightSleepRatio = _cursor.getString(_cursorIndexOfLightSleepRatio);
        final String _tmpLightLastSevenAvg;
        _tmpLightLastSevenAvg = _cursor.getString(_cursorIndexOfLightLastSevenAvg);
        final String _tmpDeepSleepRatio;
        _tmpDeepSleepRatio = _cursor.getString(_cursorIndexOfDeepSleepRatio);
        final String _tmpDeepLastSevenAvg;
        _tmpDeepLastSevenAvg = _cursor.getString(_cursorIndexOfDeepLastSevenAvg);
        final String _tmpTossCount;
        _tmpTossCount = _cursor.getString(_cursorIndexOfTossCount);
        final String _tmpTossLastSevenAvg;
        _tmpTossLastSevenAvg = _cursor.getString(_cursorIndexOfTossLastSevenAvg);
        final String _tmpLightSleepTime;
        _tmpLightSleepTime = _cursor.getString(_cursorIndexOfLightSleepTime);
        final String _tmpLightSleepTimeLastSevenAvg;
        _tmpLightSleepTimeLastSevenAvg = _cursor.getString(_cursorIndexOfLightSleepTimeLastSevenAvg);
        final String _tmpDeepSleepTime;
        _tmpDeepSleepTime = _cursor.getString(_cursorIndexOfDeepSleepTime);
        final String _tmpDeepSleepTimeLastSevenAvg;
        _tmpDeepSleepTimeLastSevenAvg = _cursor.getString(_cursorIndexOfDeepSleepTimeLastSevenAvg);
        final String _tmpTotalExercise;
        _tmpTotalExercise = _cursor.getString(_cursorIndexOfTotalExercise);
        final String _tmpExerciseLastSevenAvgTime;
        _tmpExerciseLastSevenAvgTime = _cursor.getString(_cursorIndexOfExerciseLastSevenAvgTime);
        final String _tmpGeneralRatio;
        _tmpGeneralRatio = _cursor.getString(_cursorIndexOfGeneralRatio);
        final String _tmpGeneralLastSevenAvg;
        _tmpGeneralLastSevenAvg = _cursor.getString(_cursorIndexOfGeneralLastSevenAvg);
        final String _tmpAerobicRatio;
        _tmpAerobicRatio = _cursor.getString(_cursorIndexOfAerobicRatio);
        final String _tmpAerobicLastSevenAvg;
        _tmpAerobicLastSevenAvg = _cursor.getString(_cursorIndexOfAerobicLastSevenAvg);
        final String _tmpAnaerobicRatio;
        _tmpAnaerobicRatio = _cursor.getString(_cursorIndexOfAnaerobicRatio);
        final String _tmpAnaerobicLastSevenAvg;
        _tmpAnaerobicLastSevenAvg = _cursor.getString(_cursorIndexOfAnaerobicLastSevenAvg);
        final String _tmpExerciseDistance;
        _tmpExerciseDistance = _cursor.getString(_cursorIndexOfExerciseDistance);
        final String _tmpExerciseDistanceLastSevenAvg;
        _tmpExerciseDistanceLastSevenAvg = _cursor.getString(_cursorIndexOfExerciseDistanceLastSevenAvg);
        final String _tmpExerciseSpeed;
        _tmpExerciseSpeed = _cursor.getString(_cursorIndexOfExerciseSpeed);
        final String _tmpExerciseSpeedLastSevenAvg;
        _tmpExerciseSpeedLastSevenAvg = _cursor.getString(_cursorIndexOfExerciseSpeedLastSevenAvg);
        // The 50 arguments are passed in the same order as the bind positions. They must match the
        // SummaryEntity constructor's parameter order, since every argument is a String and a swap
        // would still compile.
        _item = new SummaryEntity(_tmpDeviceId,_tmpDate,_tmpUpdateDate,_tmpSystolicMax,_tmpSystolicMin,_tmpSystolicAvg,_tmpSystolicLastSevenAvg,_tmpDiastolicMax,_tmpDiastolicMin,_tmpDiastolicAvg,_tmpDiastolicLastSevenAvg,_tmpDiaWhenSysMax,_tmpHrMax,_tmpHrMin,_tmpHrAvg,_tmpHrLastSevenAvg,_tmpHrvMax,_tmpHrvMin,_tmpHrvAvg,_tmpHrvLastSevenAvg,_tmpTotalSteps,_tmpStepLastSevenAvg,_tmpTotalCalories,_tmpCaloriesLastSevenAvg,_tmpTotalDistance,_tmpDistanceLastSevenAvg,_tmpTotalSleep,_tmpSleepLastSevenAvgTime,_tmpLightSleepRatio,_tmpLightLastSevenAvg,_tmpDeepSleepRatio,_tmpDeepLastSevenAvg,_tmpTossCount,_tmpTossLastSevenAvg,_tmpLightSleepTime,_tmpLightSleepTimeLastSevenAvg,_tmpDeepSleepTime,_tmpDeepSleepTimeLastSevenAvg,_tmpTotalExercise,_tmpExerciseLastSevenAvgTime,_tmpGeneralRatio,_tmpGeneralLastSevenAvg,_tmpAerobicRatio,_tmpAerobicLastSevenAvg,_tmpAnaerobicRatio,_tmpAnaerobicLastSevenAvg,_tmpExerciseDistance,_tmpExerciseDistanceLastSevenAvg,_tmpExerciseSpeed,_tmpExerciseSpeedLastSevenAvg);
        _result.add(_item);
      }
      // The finally block runs before the caller gets the list, so the returned entities are
      // already detached from the closed cursor.
      return _result;
    } finally {
      // The cursor is closed first, then the pooled query is released. Both run even if a column
      // lookup or a row read throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row for every device and date, with no filter. With no ORDER BY, the row order
   * is whatever SQLite produces. An empty table gives an empty list.
   */
  @Override
  public List<SummaryEntity> getAllSummary() {
    final String _sql = "SELECT * from summary";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same suspending-transaction check as in getSummary, before the query runs.
    __db.assertNotSuspendingTransaction();
    // The cursor is opened without copying and without a cancellation signal. It is closed in the
    // finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The name-based lookups must match those in getSummary and the insert column list. A column
      // renamed in only one place throws here.
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "update_date");
      final int _cursorIndexOfSystolicMax = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic_max");
      final int _cursorIndexOfSystolicMin = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic_min");
      final int _cursorIndexOfSystolicAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic_average");
      final int _cursorIndexOfSystolicLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "systolic_last_seven_average");
      final int _cursorIndexOfDiastolicMax = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic_max");
      final int _cursorIndexOfDiastolicMin = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic_min");
      final int _cursorIndexOfDiastolicAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic_average");
      final int _cursorIndexOfDiastolicLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "diastolic_last_seven_average");
      final int _cursorIndexOfDiaWhenSysMax = CursorUtil.getColumnIndexOrThrow(_cursor, "dia_when_sys_max");
      final int _cursorIndexOfHrMax = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_max");
      final int _cursorIndexOfHrMin = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_min");
      final int _cursorIndexOfHrAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "hr_average");
      // Uses the same `hre_last_seven_average` spelling as the insert and getSummary.
      final int _cursorIndexOfHrLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "hre_last_seven_average");
      final int _cursorIndexOfHrvMax = CursorUtil.getColumnIndexOrThrow(_cursor, "hrv_max");
      final int _cursorIndexOfHrvMin = CursorUtil.getColumnIndexOrThrow(_cursor, "hrv_min");
      final int _cursorIndexOfHrvAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "hrv_average");
      final int _cursorIndexOfHrvLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "hrv_last_seven_average");
      final int _cursorIndexOfTotalSteps = CursorUtil.getColumnIndexOrThrow(_cursor, "total_steps");
      final int _cursorIndexOfStepLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "steps_last_seven_average");
      final int _cursorIndexOfTotalCalories = CursorUtil.getColumnIndexOrThrow(_cursor, "total_calories");
      final int _cursorIndexOfCaloriesLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "calories_last_seven_average");
      final int _cursorIndexOfTotalDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "total_distance");
      final int _cursorIndexOfDistanceLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_last_seven_average");
      final int _cursorIndexOfTotalSleep = CursorUtil.getColumnIndexOrThrow(_cursor, "total_sleep");
      final int _cursorIndexOfSleepLastSevenAvgTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sleep_last_seven_average");
      final int _cursorIndexOfLightSleepRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "light_sleep_ratio");
      final int _cursorIndexOfLightLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "light_last_seven_average");
      final int _cursorIndexOfDeepSleepRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "deep_sleep_ratio");
      final int _cursorIndexOfDeepLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "deep_last_seven_average");
      final int _cursorIndexOfTossCount = CursorUtil.getColumnIndexOrThrow(_cursor, "toss_count");
      final int _cursorIndexOfTossLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "toss_last_seven_average");
      final int _cursorIndexOfLightSleepTime = CursorUtil.getColumnIndexOrThrow(_cursor, "light_sleep_time");
      final int _cursorIndexOfLightSleepTimeLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "light_sleep_time_last_seven_average");
      final int _cursorIndexOfDeepSleepTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deep_sleep_time");
      final int _cursorIndexOfDeepSleepTimeLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "deep_sleep_time_last_seven_average");
      final int _cursorIndexOfTotalExercise = CursorUtil.getColumnIndexOrThrow(_cursor, "total_exercise");
      final int _cursorIndexOfExerciseLastSevenAvgTime = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_last_seven_average");
      final int _cursorIndexOfGeneralRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "general_ratio");
      final int _cursorIndexOfGeneralLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "general_last_seven_average");
      final int _cursorIndexOfAerobicRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "aerobic_ratio");
      final int _cursorIndexOfAerobicLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "aerobic_last_seven_average");
      final int _cursorIndexOfAnaerobicRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "anaerobic_ratio");
      final int _cursorIndexOfAnaerobicLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "anaerobic_last_seven_average");
      final int _cursorIndexOfExerciseDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_distance");
      final int _cursorIndexOfExerciseDistanceLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_distance_last_seven_average");
      final int _cursorIndexOfExerciseSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_speed");
      final int _cursorIndexOfExerciseSpeedLastSevenAvg = CursorUtil.getColumnIndexOrThrow(_cursor, "exercise_speed_last_seven_average");
      // The list is sized to the row count, which can be large here because the whole table is
      // read.
      final List<SummaryEntity> _result = new ArrayList<SummaryEntity>(_cursor.getCount());
      // Each pass builds one SummaryEntity from the current row. An empty table never enters the
      // loop.
      while(_cursor.moveToNext()) {
        final SummaryEntity _item;
        final String _tmpDeviceId;
        // As in getSummary, NULL columns come back as null strings.
        _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        final String _tmpUpdateDate;
        _tmpUpdateDate = _cursor.getString(_cursorIndexOfUpdateDate);
        final String _tmpSystolicMax;
        _tmpSystolicMax = _cursor.getString(_cursorIndexOfSystolicMax);
        final String _tmpSystolicMin;
        _tmpSystolicMin = _cursor.getString(_cursorIndexOfSystolicMin);
        final String _tmpSystolicAvg;
        _tmpSystolicAvg = _cursor.getString(_cursorIndexOfSystolicAvg);
        final String _tmpSystolicLastSevenAvg;
        _tmpSystolicLastSevenAvg = _cursor.getString(_cursorIndexOfSystolicLastSevenAvg);
        final String _tmpDiastolicMax;
        _tmpDiastolicMax = _cursor.getString(_cursorIndexOfDiastolicMax);
        final String _tmpDiastolicMin;
        _tmpDiastolicMin = _cursor.getString(_cursorIndexOfDiastolicMin);
        final String _tmpDiastolicAvg;
        _tmpDiastolicAvg = _cursor.getString(_cursorIndexOfDiastolicAvg);
        final String _tmpDiastolicLastSevenAvg;
        _tmpDiastolicLastSevenAvg = _cursor.getString(_cursorIndexOfDiastolicLastSevenAvg);
        final String _tmpDiaWhenSysMax;
        _tmpDiaWhenSysMax = _cursor.getString(_cursorIndexOfDiaWhenSysMax);
        final String _tmpHrMax;
        _tmpHrMax = _cursor.getString(_cursorIndexOfHrMax);
        final String _tmpHrMin;
        _tmpHrMin = _cursor.getString(_cursorIndexOfHrMin);
        final String _tmpHrAvg;
        _tmpHrAvg = _cursor.getString(_cursorIndexOfHrAvg);
        final String _tmpHrLastSevenAvg;
        _tmpHrLastSevenAvg = _cursor.getString(_cursorIndexOfHrLastSevenAvg);
        final String _tmpHrvMax;
        _tmpHrvMax = _cursor.getString(_cursorIndexOfHrvMax);
        final String _tmpHrvMin;
        _tmpHrvMin = _cursor.getString(_cursorIndexOfHrvMin);
        final String _tmpHrvAvg;
        _tmpHrvAvg = _cursor.getString(_cursorIndexOfHrvAvg);
        final String _tmpHrvLastSevenAvg;
        _tmpHrvLastSevenAvg = _cursor.getString(_cursorIndexOfHrvLastSevenAvg);
        final String _tmpTotalSteps;
        _tmpTotalSteps = _cursor.getString(_cursorIndexOfTotalSteps);
        final String _tmpStepLastSevenAvg;
        _tmpStepLastSevenAvg = _cursor.getString(_cursorIndexOfStepLastSevenAvg);
        final String _tmpTotalCalories;
        _tmpTotalCalories = _cursor.getString(_cursorIndexOfTotalCalories);
        final String _tmpCaloriesLastSevenAvg;
        _tmpCaloriesLastSevenAvg = _cursor.getString(_cursorIndexOfCaloriesLastSevenAvg);
        final String _tmpTotalDistance;
        _tmpTotalDistance = _cursor.getString(_cursorIndexOfTotalDistance);
        final String _tmpDistanceLastSevenAvg;
        _tmpDistanceLastSevenAvg = _cursor.getString(_cursorIndexOfDistanceLastSevenAvg);
        final String _tmpTotalSleep;
        _tmpTotalSleep = _cursor.getString(_cursorIndexOfTotalSleep);
        final String _tmpSleepLastSevenAvgTime;
        _tmpSleepLastSevenAvgTime = _cursor.getString(_cursorIndexOfSleepLastSevenAvgTime);
        final String _tmpLightSleepRatio;
        _tmpLightSleepRatio = _cursor.getString(_cursorIndexOfLightSleepRatio);
        final String _tmpLightLastSevenAvg;
        _tmpLightLastSevenAvg = _cursor.getString(_cursorIndexOfLightLastSevenAvg);
        final String _tmpDeepSleepRatio;
        _tmpDeepSleepRatio = _cursor.getString(_cursorIndexOfDeepSleepRatio);
        final String _tmpDeepLastSevenAvg;
        _tmpDeepLastSevenAvg = _cursor.getString(_cursorIndexOfDeepLastSevenAvg);
        final String _tmpTossCount;
        _tmpTossCount = _cursor.getString(_cursorIndexOfTossCount);
        final String _tmpTossLastSevenAvg;
        _tmpTossLastSevenAvg = _cursor.getString(_cursorIndexOfTossLastSevenAvg);
        final String _tmpLightSleepTime;
        _tmpLightSleepTime = _cursor.getString(_cursorIndexOfLightSleepTime);
        final String _tmpLightSleepTimeLastSevenAvg;
        _tmpLightSleepTimeLastSevenAvg = _cursor.getString(_cursorIndexOfLightSleepTimeLastSevenAvg);
        final String _tmpDeepSleepTime;
        _tmpDeepSleepTime = _cursor.getString(_cursorIndexOfDeepSleepTime);
        final String _tmpDeepSleepTimeLastSevenAvg;
        _tmpDeepSleepTimeLastSevenAvg = _cursor.getString(_cursorIndexOfDeepSleepTimeLastSevenAvg);
        final String _tmpTotalExercise;
        _tmpTotalExercise = _cursor.getString(_cursorIndexOfTotalExercise);
        final String _tmpExerciseLastSevenAvgTime;
        _tmpExerciseLastSevenAvgTime = _cursor.getString(_cursorIndexOfExerciseLastSevenAvgTime);
        final String _tmpGeneralRatio;
        _tmpGeneralRatio = _cursor.getString(_cursorIndexOfGeneralRatio);
        final String _tmpGeneralLastSevenAvg;
        _tmpGeneralLastSevenAvg = _cursor.getString(_cursorIndexOfGeneralLastSevenAvg);
        final String _tmpAerobicRatio;
        _tmpAerobicRatio = _cursor.getString(_cursorIndexOfAerobicRatio);
        final String _tmpAerobicLastSevenAvg;
        _tmpAerobicLastSevenAvg = _cursor.getString(_cursorIndexOfAerobicLastSevenAvg);
        final String _tmpAnaerobicRatio;
        _tmpAnaerobicRatio = _cursor.getString(_cursorIndexOfAnaerobicRatio);
        final String _tmpAnaerobicLastSevenAvg;
        _tmpAnaerobicLastSevenAvg = _cursor.getString(_cursorIndexOfAnaerobicLastSevenAvg);
        final String _tmpExerciseDistance;
        _tmpExerciseDistance = _cursor.getString(_cursorIndexOfExerciseDistance);
        final String _tmpExerciseDistanceLastSevenAvg;
        _tmpExerciseDistanceLastSevenAvg = _cursor.getString(_cursorIndexOfExerciseDistanceLastSevenAvg);
        final String _tmpExerciseSpeed;
        _tmpExerciseSpeed = _cursor.getString(_cursorIndexOfExerciseSpeed);
        final String _tmpExerciseSpeedLastSevenAvg;
        _tmpExerciseSpeedLastSevenAvg = _cursor.getString(_cursorIndexOfExerciseSpeedLastSevenAvg);
        _item = new SummaryEntity(_tmpDeviceId,_tmpDate,_tmpUpdateDate,_tmpSystolicMax,_tmpSystolicMin,_tmpSystolicAvg,_tmpSystolicLastSevenAvg,_tmpDiastolicMax,_tmpDiastolicMin,_tmpDiastolicAvg,_tmpDiastolicLastSevenAvg,_tmpDiaWhenSysMax,_tmpHrMax,_tmpHrMin,_tmpHrAvg,_tmpHrLastSevenAvg,_tmpHrvMax,_tmpHrvMin,_tmpHrvAvg,_tmpHrvLastSevenAvg,_tmpTotalSteps,_tmpStepLastSevenAvg,_tmpTotalCalories,_tmpCaloriesLastSevenAvg,_tmpTotalDistance,_tmpDistanceLastSevenAvg,_tmpTotalSleep,_tmpSleepLastSevenAvgTime,_tmpLightSleepRatio,_tmpLightLastSevenAvg,_tmpDeepSleepRatio,_tmpDeepLastSevenAvg,_tmpTossCount,_tmpTossLastSevenAvg,_tmpLightSleepTime,_tmpLightSleepTimeLastSevenAvg,_tmpDeepSleepTime,_tmpDeepSleepTimeLastSevenAvg,_tmpTotalExercise,_tmpExerciseLastSevenAvgTime,_tmpGeneralRatio,_tmpGeneralLastSevenAvg,_tmpAerobicRatio,_tmpAerobicLastSevenAvg,_tmpAnaerobicRatio,_tmpAnaerobicLastSevenAvg,_tmpExerciseDistance,_tmpExerciseDistanceLastSevenAvg,_tmpExerciseSpeed,_tmpExerciseSpeedLastSevenAvg);
        _result.add(_item);
      }
      // The list is fully built before the finally block closes the cursor.
      return _result;
    } finally {
      // Closes the cursor and releases the query even when reading fails, in the same order as
      // getSummary.
      _cursor.close();
      _statement.release();
    }
  }
}
