/*
 * Holds an item name and a list of date and device pairs.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GsonDataDate {
    public String Item = "";
    /**
     * Gson reads and writes this field under the key "List", which matches the field's own name.
     */
    @SerializedName("List")
    public List<ListData> List = new ArrayList<>();
    public static class ListData{
        public String Date = "";
        public String deviceUUID = "";
    }
}
