/*
 * Maps one row of family_share: a pair of customer ids that together form the composite primary
 * key, so each pair is stored at most once.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "family_share", primaryKeys = {"cusid", "user_cusid"})
public class FamilyShareEntity {

    @NonNull
    @ColumnInfo(name = "cusid")
    public String cusId;

    @NonNull
    @ColumnInfo(name = "user_cusid")
    public String userCusId;

    public FamilyShareEntity(String cusId, String userCusId) {
        this.cusId = cusId;
        this.userCusId = userCusId;
    }
}
