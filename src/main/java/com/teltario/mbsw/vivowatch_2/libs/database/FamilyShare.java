/*
 * A plain holder for one shared family member: id, account, nickname, points, update time and
 * profile image fields, filled either one field at a time or through the seven-argument
 * constructor.
 */
package com.teltario.mbsw.vivowatch_2.libs.database;

public class FamilyShare {
    public String mUserCusId;
    public String mAccount;

    public String mNickName;
    public int mPoint;
    public String mUpdateTime;
    /**
     * Both image fields start empty, but the seven-argument constructor overwrites them with
     * whatever it is given, including null.
     */
    public String mImageUrl = "";
    public String mImagePath = "";
    /**
     * mYear defaults to 1970, and neither constructor sets it.
     */
    public int mYear = 1970;

    public FamilyShare() {}
    public FamilyShare(String userId, String account, String imageUrl, String imagePath, String nickName, int point, String updateTime) {
        mUserCusId = userId;
        mAccount = account;
        mImageUrl = imageUrl;
        mImagePath = imagePath;
        mNickName = nickName;
        mPoint = point;
        mUpdateTime = updateTime;
    }
}
