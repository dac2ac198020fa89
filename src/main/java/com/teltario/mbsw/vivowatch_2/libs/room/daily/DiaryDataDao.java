/*
 * Declares the operations on DiaryData02 records: inserting one, reading arrays filtered by
 * device, type, time window or upload flag, reading single long times within a window, listing
 * device ids, and changing the upload flag for one time, for a list of times, or for every record.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;

import java.util.ArrayList;

public interface DiaryDataDao {
    void insert(DiaryData02 diaryData);

    DiaryData02[] queryDataByType(String deviceId, int type, long startTime, long endTime);

    long queryLastTime(String deviceId, long startTime, long endTime);

    // 取得資料
    DiaryData02[] queryDataByUpload(String deviceId, long startTime, long endTime, int flag);

    // 修改 uploadFlag tag
    void updateUploadFlagByTime(String deviceId, long time, int flag);

    // 取得資料
    DiaryData02[] queryAllDataByUpload(String deviceId, int flag);

    // 修改 uploadFlag tag
    void updateAllUploadFlag(int flag);

    // 修改 uploadFlag tag
    void updateUploadFlagByArray(String deviceId, ArrayList<Long> times, int flag);

    /**
     * The four time lookups take the same window and flag; the two ByDeviceId forms add a device
     * id, while these first two take none.
     */
    long queryLastUploadTime(long startTime, long endTime, int flag);

    long queryFirstUploadTime(long startTime, long endTime, int flag);

    long queryLastUploadTimeByDeviceId(String deviceId, long startTime, long endTime, int flag);

    long queryFirstUploadTimeByDeviceId(String deviceId, long startTime, long endTime, int flag);

    String[] queryAllDeviceId();

    DiaryData02[] queryAllDataByTypeAndUpload(String deviceId, int type, int flag);

    DiaryData02[] queryAllDataByNotTypeAndUpload(String deviceId, int type, int flag);

    // 取得資料
    DiaryData02[] queryDataByTypeAndUpload(String deviceId, int type, long startTime, long endTime, int flag);


    // 取得資料
    DiaryData02[] queryDataByTimeRange(String deviceId, long startTime, long endTime);
}
