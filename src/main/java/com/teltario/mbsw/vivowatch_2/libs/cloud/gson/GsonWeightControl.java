/*
 * Flat holder for a weight-control plan's times and weights, all strings, with no datasource
 * field.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

public class GsonWeightControl {
    public String id ="";
    public String Starttime ="";
    public String Endtime ="";
    public String Current_weight ="";
    public String Target_weight ="";
    public String Daily_delta ="";
}
