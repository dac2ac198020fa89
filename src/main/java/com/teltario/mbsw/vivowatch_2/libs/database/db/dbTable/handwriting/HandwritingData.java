/*
 * Mutable record for one handwriting entry: a timestamp, a device ID and device type, a type code,
 * a string payload and three independent upload flags. Each flag has two accessor pairs,
 * getUploadX/setUploadX and getIsUploadXCloud/setIsUploadXCloud, that read and write the same
 * field, so a change made through one pair is seen through the other.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.handwriting;

/**
 * Handwriting data record
 */
public class HandwritingData {
    /**
     * Neither constructor assigns the ID; it stays 0 until setId is called.
     */
    private int mId = 0;
    /**
     * -1 marks the time, device type and type as not yet set; the no-argument constructor keeps
     * all three at -1, with empty strings for device ID and data and all flags false.
     */
    private long _time = -1;
    private String _deviceID = "";
    private int _deviceType = -1;
    private int _type = -1;
    private String _data = "";
    private boolean _uploadAsus = false;
    private boolean _uploadGoogle = false;
    private boolean _uploadDropBox = false;

    public HandwritingData() {
    }

    /**
     * Sets only the time, payload and the three flags; the ID, device ID, device type and type
     * keep their defaults (0, "", -1, -1), so set them afterward when they matter.
     */
    public HandwritingData(long time, String data, boolean uploadAsus, boolean uploadGoogle, boolean uploadDropBox){
        super();
        this._time = time;
        this._data = data;
        this._uploadAsus = uploadAsus;
        this._uploadGoogle = uploadGoogle;
        this._uploadDropBox = uploadDropBox;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public long getTime() {
        return _time;
    }

    public void setTime(long time) {
        this._time = time;
    }

    public String getDeviceID() {
        return _deviceID;
    }

    public void setDeviceID(String deviceID) {
        this._deviceID = deviceID;
    }

    public int getDeviceType() {
        return _deviceType;
    }

    public void setDeviceType(int deviceType) {
        this._deviceType = deviceType;
    }


    public int getType() {
        return _type;
    }

    public void setType(int type) {
        this._type = type;
    }

    public String getData() {
        return _data;
    }

    public void setData(String data) {
        this._data = data;
    }

    public boolean getUploadAsus() {
        return _uploadAsus;
    }

    public void setUploadAsus(boolean uploadAsus) {
        this._uploadAsus = uploadAsus;
    }

    public boolean getUploadGoogle() {
        return _uploadGoogle;
    }

    public void setUploadGoogle(boolean uploadGoogle) {
        this._uploadGoogle = uploadGoogle;
    }

    public boolean getUploadDropBox() {
        return _uploadDropBox;
    }

    public void setUploadDropBox(boolean uploadDropBox) {
        this._uploadDropBox = uploadDropBox;
    }

    /**
     * Alias of getUploadAsus over the same field; the other getIs...Cloud and setIs...Cloud
     * methods likewise alias the plain accessors of their flags.
     */
    public boolean getIsUploadAsusCloud() {
        return _uploadAsus;
    }

    public void setIsUploadAsusCloud(boolean bUpload) {
        this._uploadAsus = bUpload;
    }

    public boolean getIsUploadGoogleCloud() {
        return _uploadGoogle;
    }

    public void setIsUploadGoogleCloud(boolean bUpload) {
        this._uploadGoogle = bUpload;
    }

    public boolean getIsUploadDropBoxCloud() {
        return _uploadDropBox;
    }

    public void setIsUploadDropBoxCloud(boolean bUpload) {
        this._uploadDropBox = bUpload;
    }
}
