/*
 * Data holder for one sleep session: summary counts and times as strings, plus a list of timed
 * heart-rate samples and a list of timed state records.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonSleep {
    public String datasource="com.teltario.services.healthcare.sleep";
    public String model="";
    public String total_time="";
    public String deep_sleep_time="";
    public String light_sleep_time="";
    public String wake_up_count="";
    public String asus_uid_on_device="";
    public String device_id="";
    public String sober_time="";
    public String CusID ="";
    public String toss_count ="";
    public String start_time="";
    public String brand="";
    public List<Bpm> bpms =new ArrayList<>();
    public List<Record> records = new ArrayList<>();

    public static class Bpm{
        /**
         * Stays -1 until assigned.
         */
        public int hr = -1;
        public String time = "";
    }

    public static class Record{
        /**
         * State and period are ints that start at 0, whereas the activity holder keeps same-named
         * fields as strings.
         */
        public int state = 0;
        public int period = 0 ;
        public String time = "";
    }
}
