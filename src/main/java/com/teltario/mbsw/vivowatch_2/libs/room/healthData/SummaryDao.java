/*
 * Declares Room operations on the summary table: replacing one row or a list of rows, deleting
 * every row, and reading all rows or the rows for one device and date.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.healthData;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface SummaryDao {

    @Insert(onConflict = REPLACE)
    void insert(SummaryEntity summaryEntity);

    @Insert(onConflict = REPLACE)
    void insertList(List<SummaryEntity> summaryEntityList);

    @Query("DELETE FROM summary")
    void deleteAll();

    @Query("SELECT * FROM summary")
    List<SummaryEntity> getAllSummary();

    /**
     * Because (device_id, date) is the table's primary key, this list holds at most one row.
     */
    @Query("SELECT * FROM summary WHERE device_id = :device_id AND date = :date")
    List<SummaryEntity> getSummary(String device_id, String date);

}
