/*
 * Plain data holder for one activity session: summary values kept as strings, plus a list of timed
 * heart-rate samples and a list of timed state records.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonActivity {
    public String datasource="com.teltario.services.healthcare.activity";
    public String CusID ="";
    public String total_time="";
    public String model="";
    public String effective_time="";
    public String asus_uid_on_device="";
    public String total_activity_time= "";
    public String calories="";
    public String start_time="";
    public String brand="";
    public String device_id="";
    public String steps="";
    /**
     * Both lists start empty, not null, so callers can add to them directly, and every value here,
     * numeric or not, is a string.
     */
    public List<Bpm> bpms =new ArrayList<>();
    public List<Record> records = new ArrayList<>();


    public static class Record{
        public String state = "";
        public String period = "";
        public String time = "";
    }

    public static class Bpm{
        public String hr = "";
        public String time = "";
    }
}
