/*
 * Describes one device record for JSON, with the data source pre-filled and other fields empty
 * until set.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud

import com.google.gson.annotations.SerializedName

/**
 * JSON keys here are PascalCase, except datasource.
 */
data class GsonDeviceAdmin(
	@SerializedName("datasource")
	var dataSource: String = "com.teltario.device.admin",
	@SerializedName("CusID")
	var cusID: String = "",
	@SerializedName("DeviceUUID")
	var deviceUUID: String = "",
	@SerializedName("Time")
	var time: String = "",
	@SerializedName("Display")
	var display: String = "",
	@SerializedName("ModelName")
	var modelName: String = ""
) {
}
