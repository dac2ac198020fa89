/*
 * Data holder for a batch of blood-pressure readings: identifying strings for the upload plus a
 * list of readings.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonBP {
    public String datasource = "com.teltario.services.healthcare.bp";
    public String CusID = "";
    public String device_id = "";
    public String start_time = "";
    public String model = "";
    public String RecID = "";

    /**
     * Starts empty, not null, and each entry keeps every value, readings included, as a string
     * with its own time and note.
     */
    public List<BloodPressure> bp = new ArrayList<>();
    public static class BloodPressure {
        public String SBP = "";
        public String DBP = "";
        public String hr = "";
        public String part = "";
        public String mode = "";
        public String time = "";
        public String note = "";
    }
}
