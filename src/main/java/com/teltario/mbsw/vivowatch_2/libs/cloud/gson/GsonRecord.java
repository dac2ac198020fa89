/*
 * Data holder for a record log: a time plus a list of log entries, each with body and activity
 * values and a nested list of blood-pressure readings.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GsonRecord {

    public String datasource = "com.teltario.record.vivowatchbp";
    public String Time = "";
    public List<Log> Log = new ArrayList<>();
    public static class Log{
        public String Gender ="";
        public String Age ="";
        public String Weight ="";
        public String Height ="";
        public String Steps ="";
        public String SleepTime ="";
        /**
         * Gson reads and writes this list under the key "BP Records", with a space, so the Java
         * field name never appears in the JSON.
         */
        @SerializedName("BP Records")
        public List<BpRecord> BpRecods = new ArrayList<>();

        public static class BpRecord{
            public String SBP ="";
            public String DBP ="";
            public String hr ="";
            public String time ="";
            public String mode ="";
        }
    }
}
