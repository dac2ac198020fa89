/*
 * Declares the Room operations on the family_share table of customer-id pairs: replacing inserts
 * of one row or a list, deletes of one pair or of every pair for a cusid, and selects for one
 * cusid or for the whole table.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FamilyShareDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FamilyShareEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertList(List<FamilyShareEntity> entitys);

    @Query("DELETE from family_share where cusid = :cusId and user_cusid = :userCusId")
    void deleteOneFamilyShare(String cusId, String userCusId);

    @Query("DELETE from family_share where cusid = :cusId")
    void deleteFamilyShare(String cusId);

    @Query("SELECT * from family_share where cusid = :cusId")
    List<FamilyShareEntity> getFamilyList(String cusId);

    @Query("SELECT * from family_share")
    List<FamilyShareEntity> getAllFamilyList();
}
