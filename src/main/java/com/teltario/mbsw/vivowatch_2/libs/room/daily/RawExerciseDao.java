/*
 * Declares Room queries for raw exercise records: a replacing insert, upload-flag updates for all
 * rows or for selected times of one device, and reads by time window, by flag or of every row.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import static androidx.room.OnConflictStrategy.REPLACE;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.RawExercise;

import java.util.ArrayList;

@Dao
public interface RawExerciseDao {
    @Insert(onConflict = REPLACE)
    void insert(RawExercise data);

    @Query("UPDATE RawExercise set uploadAsus = :uploadAsus")
    void updateAllUploadFlag(int uploadAsus);

    /**
     * Room expands the times list into one placeholder per element, so only rows of deviceId whose
     * time equals an entry are changed.
     */
    @Query("UPDATE RawExercise set uploadAsus = :uploadAsus where deviceId = :deviceId and time in (:times)")
    void updateUploadFlagByArray(String deviceId, ArrayList<Long> times, int uploadAsus);

    @Query("SELECT * from RawExercise where deviceId = :id and time >= :fTime and time < :lTime order by time desc")
    RawExercise[] queryDataByTimeRange(String id, long fTime, long lTime);

    /**
     * Returns one start_time among rows with the given flag: fl 0 sorts descending and yields the
     * latest, fl 1 sorts ascending and yields the earliest.
     */
    @Query("SELECT start_time from raw_exercise where _DeviceID = :did and _uploadAsus = :upload order by case when :fl = 0 then start_time end desc, case when :fl = 1 then start_time end asc LIMIT 1")
    long queryDataByFirstLastUpload(String did, int fl, int upload);

    @Query("SELECT * from RawExercise where deviceId = :id and uploadAsus = :uploadFlag order by time desc")
    RawExercise[] queryDataByUploadCondition(String id, int uploadFlag);

    @Query("SELECT * from RawExercise order by time desc")
    RawExercise[] queryAllData();
}
