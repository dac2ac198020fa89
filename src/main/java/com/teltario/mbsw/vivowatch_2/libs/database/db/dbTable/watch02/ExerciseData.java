/*
 * Holds one exercise record with the same fields and accessors as the diary record class in this
 * package: a timestamp, device id and type, a type code, a data string and three upload flags.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02;

public class ExerciseData {

    /**
     * -1 and "" mark values that were never set.
     */
    private long _time = -1;
    private String _deviceID = "";
    private int _deviceType = -1;
    private int _type = -1;
    private String _data = "";
    private boolean _uploadAsus = false;
    private boolean _uploadGoogle = false;
    private boolean _uploadDropBox = false;

    public ExerciseData() {}

    /**
     * Leaves _deviceID, _deviceType and _type at their unset markers, so callers set them
     * afterwards.
     */
    public ExerciseData(long time, String data, boolean isUploadAsus, boolean isUploadGoogle, boolean isUploadDropBox){
        this._time = time;
        this._data = data;
        this._uploadAsus = isUploadAsus;
        this._uploadGoogle = isUploadGoogle;
        this._uploadDropBox = isUploadDropBox;
    }

    public long getTime() {
        return this._time;
    }

    public void setTime(long time){
        this._time = time;
    }

    public String getDeviceID(){ return this._deviceID; }

    public void setDeviceID(String deviceID){ this._deviceID = deviceID; }

    public int getDeviceType(){ return this._deviceType; }

    public void setDeviceType(int deviceType){ this._deviceType = deviceType; }

    public int getType() {
        return this._type;
    }

    public void setType(int type){ this._type = type; }

    public String getData() {
        return this._data;
    }

    public void setData(String data){
        this._data = data;
    }

    public boolean getUploadAsus(){ return this._uploadAsus; }

    public void setUploadAsus(boolean uploadAsus){ this._uploadAsus = uploadAsus; }

    public boolean getUploadGoogle() {
        return this._uploadGoogle;
    }

    public void setUploadGoogle(boolean uploadGoogle){
        this._uploadGoogle = uploadGoogle;
    }

    public boolean getUploadDropBox() { return this._uploadDropBox; }

    public void setUploadDropBox(boolean uploadDropBox) { this._uploadDropBox = uploadDropBox; }

    /**
     * This second accessor pair for each upload flag reads and writes the same field as the
     * shorter-named pair above.
     */
    public boolean getIsUploadAsusCloud() {
        return this._uploadAsus;
    }

    public void setIsUploadAsusCloud(boolean uploadAsus){ this._uploadAsus = uploadAsus; }

    public boolean getIsUploadGoogleCloud() {
        return this._uploadGoogle;
    }

    public void setIsUploadGoogleCloud(boolean uploadGoogle){
        this._uploadGoogle = uploadGoogle;
    }

    public boolean getIsUploadDropBoxCloud() {
        return this._uploadDropBox;
    }

    public void setIsUploadDropBoxCloud(boolean uploadDropBox){
        this._uploadDropBox = uploadDropBox;
    }
}
