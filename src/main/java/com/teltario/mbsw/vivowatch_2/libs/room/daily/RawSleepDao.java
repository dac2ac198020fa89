/*
 * Declares the Room access methods for the raw_sleep table as RawSleepEntity rows. It has a
 * replacing insert, reads by device over start_time or end_time ranges or by upload flag, and
 * updates of the upload flag on all rows or on rows listed by start_time.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.ArrayList;

@Dao
public interface RawSleepDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RawSleepEntity raw_historic);

    @Query("SELECT * from raw_sleep")
    RawSleepEntity[] queryAllData ();

    @Query("select * from raw_sleep where _DeviceID = :did and start_time >= :start and start_time < :end order by start_time asc")
    RawSleepEntity[] queryDataByTime (String did, long start, long end);

    /**
     * Filters on end_time but still sorts by start_time, so a session that began before start and
     * ended inside the range is included.
     */
    @Query("select * from raw_sleep where _DeviceID = :did and end_time >= :start and end_time < :end order by start_time asc")
    RawSleepEntity[] queryDataByEndTime (String did, long start, long end);

    /**
     * There is no upper bound: every row from start onward with remainder = 0 is returned.
     */
    @Query("select * from raw_sleep where _DeviceID = :did and remainder = 0 and start_time >= :start order by start_time asc")
    RawSleepEntity[] queryDataByDayTime (String did, long start);

    @Query("select * from raw_sleep where _DeviceID = :did and _uploadAsus = :upload order by start_time asc")
    RawSleepEntity[] queryDataByUploadCondition (String did, int upload);

    @Query("update raw_sleep set _uploadAsus = :flag")
    void updateAllUploadFlag (int flag);

    /**
     * fl 0 returns the latest start_time and fl 1 the earliest; other values leave both sort keys
     * NULL.
     */
    @Query("select start_time from raw_sleep where _DeviceID = :did and _uploadAsus = :upload order by case when :fl = 0 then start_time end desc, case when :fl = 1 then start_time end asc LIMIT 1")
    long queryDataByFirstLastUpload(String did, int fl, int upload);

    /**
     * Returns nothing, so callers cannot tell how many rows matched the device and the listed
     * start times.
     */
    @Query("update raw_sleep set _uploadAsus = :flag where _DeviceID = :did and start_time in (:array)")
    void updateUploadFlagByArray (String did, ArrayList<Long> array, int flag);
}
