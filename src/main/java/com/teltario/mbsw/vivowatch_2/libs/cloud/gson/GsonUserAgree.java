/*
 * Flat holder for a privacy-agreement entry.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud.gson;

public class GsonUserAgree {
    public String datasource = "com.teltario.user.agree";
    public String CusID = "";
    public String PrivacyAgree = "";
    public String PrivacyVersion = "";
    public String ModelName = "";
    public String Time = "";
    /**
     * The only field here that starts null rather than empty, so check it before use.
     */
    public String NewVersion = null;
}
