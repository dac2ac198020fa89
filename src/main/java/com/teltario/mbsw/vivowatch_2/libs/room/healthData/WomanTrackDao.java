package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Rows are addressed by user_id and date, and REPLACE overwrites a matching row. BETWEEN
 * includes both startDate and endDate, and a range with startDate after endDate deletes nothing. A
 * null argument matches no row, because a comparison with NULL is never true.
 */
@Dao
public interface WomanTrackDao {
    //get the woman track with date
    @Query("SELECT * from woman_track where user_id = :deviceId AND date = :date")
    List<WomanTrackEntity> getWomanTrack(String deviceId, String date);

    //get all the woman tracks of a device
    @Query("SELECT * from woman_track where user_id = :deviceId")
    List<WomanTrackEntity> getAllWomanTrack(String deviceId);

    //insert one track
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WomanTrackEntity womanTrack);

    //insert list track
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<WomanTrackEntity> womanTracks);

    //delete one track with doubleKey(deviceID, date)
    @Query("DELETE FROM woman_track WHERE user_id = :deviceId AND date = :date")
    void deleteWomanTrack(String deviceId, String date);

    //delete range track with doubleKey(deviceID, date)
    @Query("DELETE FROM woman_track WHERE user_id = :deviceId AND date BETWEEN :startDate AND :endDate")
    void deleteWomanTrackRange(String deviceId, String startDate, String endDate);

    //delete all tracks of a device
    @Query("DELETE FROM woman_track WHERE user_id = :deviceId")
    void deleteAllWomanTrack(String deviceId);

}
