/*
 * Room data-access contract for alarm settings: reads one device's rows sorted by alarm id and
 * inserts single rows.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.AlarmSettings;

@Dao()
public interface AlarmDao {
    @Query("SELECT * from alarm_settings where _DeviceID = :deviceId order by alarm_id asc")
    public AlarmSettings[] queryDataByDeviceId(final String deviceId);

    /**
     * A row that conflicts on a key is replaced rather than skipped.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(AlarmSettings alarmSettings);
}
