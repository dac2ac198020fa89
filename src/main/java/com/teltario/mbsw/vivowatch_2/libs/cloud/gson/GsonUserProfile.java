/*
 * Data holder for a user profile: identity strings plus a list of timed body measurements, each
 * with all values as strings.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonUserProfile {
    public String datasource = "com.teltario.user.profile";
    public String CusID = "";
    public String NickName = "";
    public String Time = "";
    public String gender = "";
    public String birthday = "";
    public String Pic = "";
    public String Type = "";
    /**
     * Field and element class share a name, and the list starts empty, so a profile without
     * measurements has an empty list, not null.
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
