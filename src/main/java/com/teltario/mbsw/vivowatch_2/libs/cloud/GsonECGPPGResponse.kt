/*
 * Wraps a status code and a list of GsonRawData records from one JSON reply.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud

import com.google.gson.annotations.SerializedName

data class GsonECGPPGResponse(
	@SerializedName("status_code")
	var status_code: String = "",
	@SerializedName("data")
	var data: ArrayList<GsonRawData> = arrayListOf())
