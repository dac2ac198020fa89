/*
 * Declares the statements for SyncTimeCheckTable, whose rows each hold a start_time and end_time
 * for a serial number and type; SyncTimeCheckDao_Impl carries them out against a RoomDatabase.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface SyncTimeCheckDao {

    /**
     * REPLACE overwrites a row that clashes on a unique or primary key instead of rejecting the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SyncTimeCheckEntity syncTimeCheckEntity);

    /**
     * The :name placeholders bind by name, so the order of the method parameters need not match
     * their order in the SQL.
     */
    @Query("UPDATE SyncTimeCheckTable set start_time = :newStartTime, end_time = :newEndTime, insert_time = :insertTime where serial_number = :deviceID and type = :type and start_time = :startTime and end_time = :endTime")
    void updateTimeInterval(String deviceID, String type, long startTime, long endTime, long newStartTime, long newEndTime, long insertTime);

    @Query("DELETE from SyncTimeCheckTable")
    void deleteAll();

    /**
     * Rows with end_time -1 are excluded from this clean-up, whatever their start_time.
     */
    @Query("DELETE from SyncTimeCheckTable where end_time != -1 and start_time > end_time")
    void deleteIfStartOverEnd();

    @Query("DELETE from SyncTimeCheckTable where serial_number = :deviceID and type = :type and start_time = :startTime and end_time != -1 and end_time < :endTime")
    void deleteRedundantEndTime(String deviceID, String type, long startTime, long endTime);

    @Query("DELETE from SyncTimeCheckTable where serial_number = :deviceID and type = :type and end_time = :endTime and start_time > :startTime")
    void deleteRedundantStartTime(String deviceID, String type, long endTime, long startTime);

    @Query("DELETE from SyncTimeCheckTable where serial_number = :deviceID and type = :type and start_time = :startTime and end_time = :endTime")
    void delete(String deviceID, String type, long startTime, long endTime);

    @Query("SELECT * from SyncTimeCheckTable where serial_number = :deviceID and type = :type order by start_time desc")
    SyncTimeCheckEntity[] queryAllDataByTypeDescTime(String deviceID, String type);

    /**
     * Both single-row lookups ignore type and take an int time; the implementation returns the
     * first matching row or null.
     */
    @Query("SELECT * from SyncTimeCheckTable where serial_number = :deviceID and start_time = :startTime")
    SyncTimeCheckEntity queryDataByStartTime(String deviceID, int startTime);

    @Query("SELECT * from SyncTimeCheckTable where serial_number = :deviceID and end_time = :endTime")
    SyncTimeCheckEntity queryDataByEndTime(String deviceID, int endTime);
}
