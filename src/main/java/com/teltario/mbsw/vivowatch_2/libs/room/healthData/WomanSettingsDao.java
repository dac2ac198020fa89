package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Settings are keyed by the integer id. getWomanSettings returns a list, but it holds at most one
 * row because id is the primary key. REPLACE on insert overwrites every column of an existing row
 * with that id.
 */
@Dao
public interface WomanSettingsDao {
    //get the woman settings
    @Query("SELECT * from woman_settings where id = :id")
    List<WomanSettingsEntity> getWomanSettings(int id);

    //get all the woman settings
    @Query("SELECT * from woman_settings")
    List<WomanSettingsEntity> getAllWomanSettings();

    //insert one woman settings
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(WomanSettingsEntity womanSettings);

    //insert woman settings list
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<WomanSettingsEntity> womanSettingsList);

    //delete all the woman settings
    @Query("DELETE from woman_settings")
    void deleteAll();

}
