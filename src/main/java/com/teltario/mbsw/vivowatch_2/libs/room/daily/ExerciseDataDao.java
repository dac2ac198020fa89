/*
 * Declares Room queries for one exercise-record table. It has an insert that replaces conflicting
 * rows and two updates of the upload flag. It also has five reads that filter by device ID plus a
 * time window, record type or flag value, each returning an array ordered by _DateTime.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.ExerciseData;

@Dao
public interface ExerciseDataDao {
    @Insert(onConflict = REPLACE)
    void insert(ExerciseData data);

    /**
     * There is no WHERE clause, so this sets the flag on every row of every device.
     */
    @Query("UPDATE _TableName02_GPS set _uploadAsus = :uploadAsus")
    void updateAllUploadFlag(int uploadAsus);

    /**
     * Matches the timestamp exactly; if no row of that device has this precise time, nothing
     * changes.
     */
    @Query("UPDATE _TableName02_GPS set _uploadAsus = :uploadAsus where _DeviceID = :id and _DateTime = :time")
    void updateUploadFlagByTime(String id, long time, int uploadAsus);

    @Query("SELECT * from _TableName02_GPS where _DeviceID = :id and _DateTime >= :fTime and _DateTime < :lTime order by _DateTime desc")
    ExerciseData[] queryDataByTimeRange(String id, long fTime, long lTime);

    @Query("SELECT * from _TableName02_GPS where _DeviceID = :id and _TYPE = :type and _DateTime > :fTime and _DateTime <= :lTime order by _DateTime asc")
    ExerciseData[] queryDataByType(String id, int type, long fTime, long lTime);

    /**
     * Compares the flag for equality, so passing 1 skips rows stored with any other nonzero value.
     */
    @Query("SELECT * from _TableName02_GPS where _DeviceID = :id and _uploadAsus = :uploadAsus and _DateTime >= :fTime and _DateTime < :lTime order by _DateTime desc")
    ExerciseData[] queryDataByUpload(String id, long fTime, long lTime, int uploadAsus);

    @Query("SELECT * from _TableName02_GPS where _DeviceID = :id and _uploadAsus = :uploadAsus order by _DateTime desc")
    ExerciseData[] queryAllDataByUpload(String id, int uploadAsus);

    @Query("SELECT * from _TableName02_GPS where _DeviceID = :id and _uploadAsus = :uploadAsus and _TYPE = :type and _DateTime >= :fTime and _DateTime < :lTime order by _DateTime desc")
    ExerciseData[] queryDataByTypeAndUpload(String id, int type, long fTime, long lTime, int uploadAsus);
}
