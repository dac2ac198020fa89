/*
 * Data holder for body-weight measurements, using the same datasource value as the body-weight
 * delete holder.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonBodyWeight {
    public String datasource = "com.teltario.services.healthcare.bodyweight";
    public String CusID = "";
    public String device_id = "";
    public String start_time = "";
    public String model = "";
    public String RecID = "";

    /**
     * The field shares its name with its element class, and each entry is one timed measurement
     * stored as strings.
     */
    public List<Measurement> Measurement = new ArrayList<>();

    public static class Measurement{
        public String time ="";
        public String weight ="";
        public String bmi ="";
        public String fat_rate ="";
        public String note ="";
    }
}
