/*
 * Declares Room queries over the cache data table that filter rows by end_time within an inclusive
 * range. They also filter by one or two type values and optionally by serial number, each with its
 * own ordering. Inserts ignore conflicting rows instead of overwriting them. Deletes remove rows
 * matching device, type and exact end time, or clear the whole table.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.teltario.mbsw.vivowatch_2.libs.room.roomDatabaseDefine;

import java.util.ArrayList;

@Dao()
public interface CacheDataDao {
    /**
     * Both bounds are inclusive and only end_time is tested, so a row that starts before start
     * still matches if it ends within the range; without ORDER BY, row order is up to SQLite.
     */
    @Query("SELECT * from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where end_time >= :start AND end_time <= :end AND (type = :type1 OR type = :type2)")
    public CacheDataEntity[] queryDataByMoreTypeAndTimeRange(final String type1, final String type2, final long start, final long end);

    @Query("SELECT * from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where end_time >= :start AND end_time <= :end AND type = :type")
    public CacheDataEntity[] queryDataByTypeAndTimeRangeOrderById(final String type, final long start, final long end);

    /**
     * With start=100 and end=200, rows ending at 100 through 200 for that type and serial number
     * come back with the earliest end first.
     */
    @Query("SELECT * from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where end_time >= :start AND end_time <= :end AND type = :type and serial_number = :serialNumber order by end_time asc")
    public CacheDataEntity[] queryDataByTypeAndTimeRangeAndId(final String type, final String serialNumber, final long start, final long end);

    @Query("SELECT * from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where end_time >= :start AND end_time <= :end AND type = :type and serial_number = :serialNumber order by end_time desc")
    public CacheDataEntity[] queryDataByTypeAndEndTimeRangeAndId(final String type, final String serialNumber, final long start, final long end);

    /**
     * Here asc binds to start_time, which only breaks ties between rows with equal end_time;
     * end_time already defaults to ascending.
     */
    @Query("SELECT * from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where end_time >= :start AND end_time <= :end AND (type = :type1 OR type = :type2) and serial_number = :serialNumber order by end_time,start_time asc")
    public CacheDataEntity[] queryDataByMoreTypeAndTimeRangeAndId(final String type1, final String type2, final String serialNumber, final long start, final long end);

    @Query("SELECT * from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where end_time >= :start AND end_time <= :end AND type = :type order by end_time,start_time asc")
    public CacheDataEntity[] queryDataByTypeAndTimeRange(final String type, final long start, final long end);

    @Query("SELECT * from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where end_time >= :start AND end_time <= :end order by end_time,start_time asc")
    public CacheDataEntity[] queryDataByTimeRange(final long start, final long end);


    @Query("SELECT * from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where serial_number = :serialNumber order by end_time asc")
    public CacheDataEntity[] queryDataByDeviceId(final String serialNumber);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insert(CacheDataEntity cacheDataEntity);

    /**
     * Each conflicting element is skipped on its own while the others are still inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insert(ArrayList<CacheDataEntity> cacheDataEntity);

    /**
     * end_time must match exactly, so only rows with that precise timestamp are removed.
     */
    @Query("DELETE from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA + " where serial_number = :deviceId AND type = :type AND end_time = :endTime")
    void deleteByIdTypeAndTime(final String deviceId, final String type, final long endTime);

    @Query("DELETE from " + roomDatabaseDefine.TABLE_NAME_CACHE_DATA)
    void deleteAll();
}
