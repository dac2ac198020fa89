/*
 * Declares the Room contract for _TableNameHandwriting_MedicationTime: an insert that replaces on
 * conflict, a delete by _SaveTime, and a read of the _Schedule values whose _Period_To is at least
 * a given value, in descending order.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.handwriting;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.MedicationTimeData;

@Dao
public interface HandwritingMedicationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MedicationTimeData medicationTimeData);

    @Query("DELETE from _TableNameHandwriting_MedicationTime where _SaveTime = :mSaveTime")
    void delete(long mSaveTime);

    @Query("SELECT _Schedule from _TableNameHandwriting_MedicationTime where _Period_To >= :periodTo order by _Schedule desc")
    String[] queryScheduleByPeriodTo(
            long periodTo
    );

}
