/*
 * Flat holder pairing a customer with a Care_CusID and a time, all strings.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

public class GsonRenewTicket {
    public String datasource = "com.teltario.healthcare.renewticket";
    public String CusID = "";
    public String Care_CusID = "";
    public String Time = "";
}
