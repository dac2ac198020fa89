/*
 * Data holder for an activity session with location, holding summary strings at the top and one
 * nested Record whose five lists carry timed heart-rate, step, calorie and state samples plus
 * location points.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonActivityGps {
    public String datasource="com.teltario.services.healthcare.activity.gps";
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
    /**
     * A single object, not a list as in the plain activity holder, so samples are grouped by kind
     * inside it.
     */
    public Record records =new Record();

    public static class Record {
        public List<Bpm> bpms = new ArrayList<>();
        public List<Step> steps = new ArrayList<>();
        public List<Calorie> calories = new ArrayList<>();
        public List<State> state = new ArrayList<>();
        public List<Gps> GPS = new ArrayList<>();

        public static class State {
            /**
             * Numeric sample values are ints that stay at -1 until assigned, unlike the string
             * values of the top-level fields.
             */
            public int state = -1;
            public String time = "";
        }
        public static class Bpm {
            public int hr = -1;
            public String time = "";
        }

        public static class Step {
            public int steps= -1;
            public String time = "";
        }

        public static class Calorie {
            public int calories= -1;
            public String time = "";
        }
        /**
         * Unlike the other sample kinds, these points carry no time field, and every value is a
         * string.
         */
        public static class Gps {
            public String Latitude_value= "";
            public String Longtitude_value = "";
            public String Speed= "";
            public String Distance = "";
            public String Altitude = "";
        }
    }
}
