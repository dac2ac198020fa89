/*
 * Holds one user-agreement record for Gson, with each property mapped to the JSON key in its
 * SerializedName annotation; dataSource defaults to a fixed tag and newVersion stays null unless
 * set.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud

import com.google.gson.annotations.SerializedName

data class GsonUserAgree (
    @SerializedName("datasource")
    var dataSource:String = "com.teltario.user.agree",
    @SerializedName("CusID")
    var cusID:String ="",
    @SerializedName("PrivacyAgree")
    var privacyAgree:String = "",
    @SerializedName("PrivacyVersion")
    var privacyVersion:String = "",
    @SerializedName("ModelName")
    var modelName:String = "",
    @SerializedName("Time")
    var time:String =  "",
    @SerializedName("NewVersion")
    var newVersion:String? = null
)
