/*
 * Data holder for a run of location points under one customer, device and start time.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonGps {
    public String datasource = "com.teltario.services.healthcare.gps";
    public String CusID = "";
    public String device_id = "";
    public String start_time = "";

    /**
     * Unlike the points nested in the location-activity holder, each point here carries its own
     * time, and all values are strings.
     */
    public List<Gps> GPS = new ArrayList<>();

    public static class Gps{
        public String time ="";
        public String Latitude_value ="";
        public String Longtitude_value ="";
        public String Speed ="";
        public String Distance ="";
        public String Altitude ="";
    }
}
