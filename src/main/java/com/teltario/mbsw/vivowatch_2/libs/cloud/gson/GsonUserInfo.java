/*
 * Flat holder for user and device details, and unlike most holders here it has no datasource
 * field.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

public class GsonUserInfo {
    public String CusID = "";
    public String gender = "";
    public String birthday = "";
    public String NickName = "";
    public String Pic = "";
    public String Time = "";
    public String deviceUUID = "";
    public String DeviceName = "";
}
