/*
 * Flat holder naming one body-weight record to delete, with the same datasource value as the
 * body-weight upload holder.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

//record body weight data delete
public class GsonDeleteBodyWeight {
    public String datasource = "com.teltario.services.healthcare.bodyweight";
    public String CusID = "";
    public String deviceUUID = "";
    public String RecID = "";
    public String RecDate = "";
    public String Time = "";
}
