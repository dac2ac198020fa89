/*
 * Declares an insert and three array-returning queries for SyncDate02 records; each query takes a
 * device id as its first argument.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.SyncDate02;

public interface SyncDateDao {
    void insert(SyncDate02 db);

    SyncDate02[] queryDataByTime(String deviceId, long time);

    SyncDate02[] queryLastTimeToFirstTime(String deviceId);

    SyncDate02[] querySyncDateDBDataByStatus(String deviceId, int status);
}
