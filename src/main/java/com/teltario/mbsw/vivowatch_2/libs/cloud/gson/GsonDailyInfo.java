/*
 * Data holder pairing device identifiers with three independent lists of timed samples for steps,
 * calories and heart rate.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonDailyInfo {
    public String datasource="com.teltario.services.healthcare.dailyinfo";
    public String model="";
    public String CusID ="";
    public String start_time="";
    public String brand="";
    public String device_id="";

    /**
     * The three lists are not linked by index, since each entry carries its own time, and values
     * are strings, unlike the int samples of the location-activity holder.
     */
    public List<Step> steps = new ArrayList<>();
    public List<Calorie> calories = new ArrayList<>();
    public List<Bpm> bpms = new ArrayList<>();

    public static class Step{
        public String steps = "";
        public String time = "";
    }

    public static class Calorie{
        public String calories = "";
        public String time = "";
    }

   public static class Bpm{
        public String hr = "";
        public String time = "";
    }
}
