/*
 * Flat holder naming one blood-pressure record to delete, with the same fields as the body-weight
 * delete holder and the same datasource as the blood-pressure holder.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

public class GsonDeleteBp {
    public String datasource = "com.teltario.services.healthcare.bp";
    public String CusID = "";
    public String deviceUUID = "";
    public String RecID = "";
    public String RecDate = "";
    public String Time = "";
}
