/*
 * Flat data holder for one set of device settings: customer and device identifiers, a time, and
 * nine setting values, all strings starting empty, with no nested lists.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

public class GsonBpSetting {
    public String datasource = "com.teltario.device.bpsetting";
    public String CusID = "";
    public String deviceUUID = "";
    public String Time = "";
    public String hr = "";
    public String step = "";
    public String distanceadj = "";
    public String dbph = "";
    public String dbpl = "";
    public String sbph = "";
    public String sbpl = "";
    public String calgoal = "";
    public String stepgoal = "";
}
