/*
 * Wraps a status code and a list of GsonDate spans from one JSON reply.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud

import com.google.gson.annotations.SerializedName

data class GsonDateOnlyResponse(
    @SerializedName("status_code")
    var statusCode: String = "",
    @SerializedName("data")
    var data: ArrayList<GsonDate> = arrayListOf())
