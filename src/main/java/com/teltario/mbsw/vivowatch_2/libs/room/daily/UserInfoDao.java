/*
 * Declares saving a UserInfo02 and fetching one back by device ID.
 */
package com.teltario.mbsw.vivowatch_2.libs.room.daily;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.UserInfo02;

public interface UserInfoDao {
    void insert(UserInfo02 userInfo);

    UserInfo02 queryDataByDeviceId(String deviceId);
}
