/*
 * Holds one diary record in memory (its time, device id and type, record type, data text and three
 * upload flags) and converts it to and from the watch-01 and watch-02 record classes. The
 * converters are instance methods that read only their argument and return a fresh object, or null
 * for a null argument, so any instance can serve as the converter.
 */
package com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable;

import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch01.DiaryData01;
import com.teltario.mbsw.vivowatch_2.libs.database.db.dbTable.watch02.DiaryData02;

public class DiaryData {
    // Diary table information
    private long _time = 0;
    private String _deviceID = "";
    /**
     * Stays 2 unless setDeviceType is called, just as the device id above stays empty unless
     * setDeviceID is called.
     */
    private int _deviceType = 2;
    private int _type = 0;
    private String _data = "";

    // up load info
    private boolean _upload_Asus = false;
    private boolean _upload_Google = false;
    private boolean _upload_DropBox = false;

    public DiaryData(){

    }

    /**
     * Only the record fields and the three upload flags are set here; device id and device type
     * keep their defaults.
     */
    public DiaryData(  long timeS,  int type, String data, boolean UploadAsus, boolean UploadGoogle, boolean UploadDropBox){
        _time = timeS;
        _type = type;
        _data = data;

        // up load info
        _upload_Asus = UploadAsus;
        _upload_Google = UploadGoogle;
        _upload_DropBox = UploadDropBox;
    }
    // timeS
    public long getTime() {
        return _time;
    }
    public void setTime(long timeS) {
        _time = timeS;
    }
    // device id
    public String getDeviceID() {
        return _deviceID;
    }
    public void setDeviceID(String deviceID) {
        _deviceID = deviceID;
    }
// device type
    public int getDeviceType() {
        return _deviceType;
    }

    public void setDeviceType(int deviceType) {
        _deviceType = deviceType;
    }

    // rec type
    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    // record data
    public String getData() {
        return _data;
    }
    public void setData(String data) {
        _data = data;
    }

    // flag of up load asus
    public boolean getIsUploadAsusCloud() {
        return _upload_Asus;
    }
    public void setIsUploadAsusCloud(boolean IsUploadAsusCloud) {
        _upload_Asus = IsUploadAsusCloud;
    }

    // flag of up load google cloud
    public boolean getIsUploadGoogleCloud() {
        return _upload_Google;
    }
    public void setIsUploadGoogleCloud(boolean IsUploadgoogleCloud) {
        _upload_Google = IsUploadgoogleCloud;
    }

    // flag of up dropBox cloud
    public boolean getIsUploadDropBoxCloud() {
        return _upload_DropBox;
    }
    public void setIsUploadDropBoxCloud(boolean IsUploadDropBoxCloud) {
        _upload_DropBox = IsUploadDropBoxCloud;
    }

    /**
     * Copies all eight fields one to one into a new watch-02 object, so a round trip through
     * Data02TransferToData gives back the same field values. The lock is on this object, not on
     * the argument.
     */
    public synchronized DiaryData02 DataTransferToData02(DiaryData data) {
        if (data == null)
            return null;

        DiaryData02 newdata02 = new DiaryData02();

        newdata02.setTime(data.getTime());
        newdata02.setDeviceID(data.getDeviceID());
        newdata02.setDeviceType(data.getDeviceType());
        newdata02.setType(data.getType());
        newdata02.setData(data.getData());

        newdata02.setIsUploadAsusCloud(data.getIsUploadAsusCloud());
        newdata02.setIsUploadGoogleCloud(data.getIsUploadGoogleCloud());
        newdata02.setIsUploadDropBoxCloud(data.getIsUploadDropBoxCloud());

        return newdata02;
    }

    public synchronized DiaryData Data02TransferToData(DiaryData02 data) {
        if (data == null)
            return null;

        DiaryData newdata = new DiaryData();

        newdata.setTime(data.getTime());
        newdata.setDeviceID(data.getDeviceID());
        newdata.setDeviceType(data.getDeviceType());
        newdata.setType(data.getType());
        newdata.setData(data.getData());

        newdata.setIsUploadAsusCloud(data.getIsUploadAsusCloud());
        newdata.setIsUploadGoogleCloud(data.getIsUploadGoogleCloud());
        newdata.setIsUploadDropBoxCloud(data.getIsUploadDropBoxCloud());

        return newdata;
    }

    /**
     * Watch-01 rows keep one upload flag, carried as the cloud upload flag; the watch-01 file has
     * no device columns. A null argument gives null.
     */
    public synchronized DiaryData01 DataTransferToData01(DiaryData data) {
        if (data == null)
            return null;
        return new DiaryData01(data.getTime(), data.getType(), data.getData(), data.getIsUploadAsusCloud());
    }

    /**
     * Only time, type, data and the single upload flag come back; device id stays empty, device
     * type stays 2, and the other two upload flags stay false. Example: a watch-01 row with time
     * 100, type 3 and upload true becomes a record whose setIsUploadAsusCloud flag is true and
     * whose other two flags are false.
     */
    public synchronized DiaryData Data01TransferToData(DiaryData01 data) {
        if (data == null)
            return null;
        DiaryData newdata = new DiaryData();
        newdata.setTime(data.getTime());
        newdata.setType(data.getType());
        newdata.setData(data.getData());
        newdata.setIsUploadAsusCloud(data.getIsUpload());
        return newdata;
    }
}
