package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * One day marked in the cycle tracker (date as text) for one user.
 */
@Entity(tableName = "woman_track", primaryKeys = {"user_id", "date"})
public class WomanTrackEntity {

    @NonNull
    @ColumnInfo(name = "user_id")
    public String userId;

    @NonNull
    @ColumnInfo(name = "date")
    public String date;

    public WomanTrackEntity(String userId, String date) {
        this.userId = userId;
        this.date = date;
    }
}
