/*
 * Data holder for HRV results: identifying strings plus a list of entries, each holding three
 * separate timed series.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import java.util.ArrayList;
import java.util.List;

public class GsonHRV {
    public String datasource = "com.teltario.services.healthcare.hrv";
    public String CusID = "";
    public String device_id = "";
    public String start_time = "";

    /**
     * Each entry groups three lists, scores, rmssd and sdnn, which are not tied together by index,
     * and each element carries its own time string.
     */
    public List<Hrv> HRV = new ArrayList<>();

    public static class Hrv{
        public List<Score> scores = new ArrayList<>();
        public List<Rmssd> rmssd = new ArrayList<>();
        public List<Sdnn> sdnn = new ArrayList<>();

        public static class Sdnn{
            public String time ="";
            public String sdnn ="";
        }

        public static class Rmssd{
            public String time ="";
            public String rmssd ="";
        }
        public static class Score{
            public String time ="";
            public String score ="";
        }
    }
}
