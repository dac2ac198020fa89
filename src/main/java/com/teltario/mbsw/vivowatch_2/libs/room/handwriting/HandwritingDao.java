/*
 * Declares the Room data access contract for the _TableNameHandwriting_Daily table. It offers one
 * insert that replaces on conflict, updates that rewrite data, timestamps or the _uploadAsus flag,
 * a delete, and three reads that return arrays of HandwritingData. Rows are found by device id,
 * type and _DateTime together, so a caller must pass the stored values exactly for an update or
 * delete to touch anything.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.handwriting;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting.HandwritingData;

import java.util.ArrayList;

@Dao
public interface HandwritingDao {
    /**
     * On a key conflict the existing row is replaced by the new one, so the insert does not fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(HandwritingData handwritingData);

    /**
     * Sets the flag on every row in the table, because the statement has no WHERE filter.
     */
    @Query("UPDATE _TableNameHandwriting_Daily set _uploadAsus = :uploadStatus")
    void updateAllUploadFlag(int uploadStatus);

    /**
     * Only _DATA changes; the three key values must match an existing row, or nothing is updated.
     */
    @Query("UPDATE _TableNameHandwriting_Daily set _DATA = :data where _DeviceID = :deviceID and _TYPE = :type and _DateTime = :dateTime")
    void updateData(
            String deviceID,
            int type,
            long dateTime,
            String data
    );
    /**
     * original_date selects the row and dateTime becomes its new _DateTime, so one statement can
     * move a record in time and also rewrite its data and flag.
     */
    @Query("UPDATE _TableNameHandwriting_Daily set _DATA = :data, _DateTime = :dateTime, _uploadAsus = :uploadAsus where _DeviceID = :deviceID and _TYPE = :type and _DateTime = :original_date")
    void updateAllColumn(
            String deviceID,
            int type,
            long original_date,
            long dateTime,
            String data,
            int uploadAsus
    );

    /**
     * Also matches on _DATA, so the flag changes only when the stored data equals data exactly.
     */
    @Query("UPDATE _TableNameHandwriting_Daily set _uploadAsus = :uploadAsus where _DeviceID = :deviceID and _TYPE = :type and _DateTime = :dateTime and _DATA = :data")
    void updateUploadFlag(
            String deviceID,
            int type,
            long dateTime,
            String data,
            boolean uploadAsus
    );

    /**
     * Flags every row of this device and type whose _DateTime is one of the values in delArray.
     */
    @Query("UPDATE _TableNameHandwriting_Daily set _uploadAsus = :uploadAsus where _DeviceID = :deviceID and _TYPE = :type and _DateTime in (:delArray)")
    void updateUploadFlagByArray(
            String deviceID,
            int type,
            ArrayList<Long> delArray,
            int uploadAsus
    );

    @Query("DELETE from _TableNameHandwriting_Daily where _DeviceID = :deviceID and _TYPE = :type and _DateTime = :dateTime")
    void delete(
            String deviceID,
            int type,
            long dateTime
    );

    /**
     * Half-open range: dateTimeFrom is included and dateTimeTo is excluded; the newest rows come
     * first.
     */
    @Query("SELECT * from _TableNameHandwriting_Daily where _DeviceID = :deviceID and _TYPE =:type and _DateTime >= :dateTimeFrom and _DateTime < :dateTimeTo order by _DateTime desc")
    HandwritingData[] queryDataByIdAndTypeAndTimeRange(
            String deviceID,
            int type,
            long dateTimeFrom,
            long dateTimeTo
    );

    /**
     * Same range rule as the query above, but it spans all devices.
     */
    @Query("SELECT * from _TableNameHandwriting_Daily where _TYPE =:type and _DateTime >= :dateTimeFrom and _DateTime < :dateTimeTo order by _DateTime desc")
    HandwritingData[] queryDataByTypeAndTimeRange(
            int type,
            long dateTimeFrom,
            long dateTimeTo
    );

    /**
     * The oldest rows come first, in _DateTime order.
     */
    @Query("SELECT * from _TableNameHandwriting_Daily where _DeviceID = :deviceID and _TYPE = :type and _uploadAsus = :uploadStatus order by _DateTime asc")
    HandwritingData[] queryDataByTypeAndUploadCondition(
            String deviceID,
            int type,
            int uploadStatus
    );

}
