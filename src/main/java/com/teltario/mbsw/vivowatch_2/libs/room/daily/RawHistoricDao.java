/*
 * Declares the Room access methods for the raw_historic table. It has an insert that replaces
 * conflicting rows, reads that filter by device, by half-open start_time ranges and by either of
 * two upload flags, and updates that set the upload flag on every row or on rows chosen by
 * start_time.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawHistoric;

import java.util.ArrayList;

@Dao
public interface RawHistoricDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(RawHistoric raw_historic);

    @Query("SELECT * from raw_historic")
    RawHistoric[] queryAllData ();

    @Query("select * from raw_historic where _DeviceID = :did and start_time >= :start and start_time < :end order by start_time asc")
    RawHistoric[] queryDataByTimeAndId (String did, long start, long end);

    @Query("select * from raw_historic where start_time >= :start and start_time < :end order by start_time asc")
    RawHistoric[] queryDataByTime (long start, long end);

    @Query("update raw_historic set _uploadAsus = :flag")
    void updateAllUploadFlag (int flag);

    /**
     * Covers one day from dayTime, because 86400000 ms is 24 hours: dayTime 0 matches hour_time 0
     * through 86399999. It returns only rows whose separate upload column is 0.
     */
    @Query("select * from raw_historic where _DeviceID = :did and hour_time >= :dayTime and hour_time < (:dayTime + 86400000) and _uploadGoogleFit = 0 order by start_time asc")
    RawHistoric[] queryHourDataByDayTime (String did, long dayTime);

    /**
     * start is included and end is excluded, and googleFitUpload must match the stored value
     * exactly.
     */
    @Query("select * from raw_historic where _DeviceID = :did and start_time >= :start and start_time < :end and _uploadGoogleFit = :googleFitUpload order by start_time asc")
    RawHistoric[] queryDataByTimeAndGoogleFitUpload (String did, long start, long end, int googleFitUpload);

    @Query("select * from raw_historic where _DeviceID = :did and _uploadAsus = :condition order by start_time asc")
    RawHistoric[] queryDataByUploadCondition (String did, int condition);

    /**
     * fl 0 returns the latest start_time and fl 1 the earliest; other values leave both sort keys
     * NULL.
     */
    @Query("select start_time from raw_historic where _DeviceID = :did and _uploadAsus = :upload order by case when :fl = 0 then start_time end desc, case when :fl = 1 then start_time end asc LIMIT 1")
    long queryDataByFirstLastUpload(String did, int fl, int upload);

    /**
     * The return value is the number of rows whose flag was set; start_time values that are absent
     * from the table add nothing to it.
     */
    @Query("update raw_historic set _uploadAsus = :flag where _DeviceID = :did and start_time in (:array)")
    int updateUploadFlagByArray (String did, ArrayList<Long> array, int flag);
}
