/*
 * Has the same fields, defaults and datasource value as the plain user-profile holder, but is kept
 * as a separate type.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonUserProfileWithFile {
    public String datasource = "com.teltario.user.profile";
    public String CusID = "";
    public String NickName = "";
    public String Time = "";
    public String gender = "";
    public String birthday = "";
    public String Pic = "";
    public String Type = "";
    /**
     * Each entry is one timed set of body values, all strings.
     */
    public List<BodyMeasurement> BodyMeasurement = new ArrayList<>();

    public static class BodyMeasurement{
        public String time = "";
        public String height ="";
        public String weight ="";
        public String bmr ="";
        public String bmi ="";
        public String fat_rate ="";
        public String muscle ="";
        public String water_content ="";
    }
}
