/*
 * Room DAO over the device_info table mapped to DeviceInfo02. insert overwrites any row with the
 * same primary key, and deleting or looking up a row filters on _DeviceID.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DeviceInfo02;

@Dao
public interface DeviceInfoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DeviceInfo02 deviceInfo);

    @Query("DELETE FROM device_info WHERE "
            + "_DeviceID" + " =:deviceID")
    void deleteByDeviceId(String deviceID);

    @Query("SELECT * FROM device_info")
    public DeviceInfo02[] queryAllDevices();

    /**
     * Room returns null here when no row has that device ID.
     */
    @Query("SELECT * FROM device_info WHERE "
            + "_DeviceID" + " =:deviceID")
    public DeviceInfo02 queryDataByDeviceId(String deviceID);

}
