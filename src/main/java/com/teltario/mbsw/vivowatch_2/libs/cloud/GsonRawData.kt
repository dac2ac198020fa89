/*
 * Holds one raw record as a flat set of strings for Gson, with @SerializedName mapping each
 * snake_case JSON key onto a camelCase property.
 */
package com.teltario.mbsw.vivowatch_2.libs.cloud

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and any key missing
 * from the JSON leaves that property as an empty string.
 */
data class GsonRawData(
    @SerializedName("cusid")
    var cusId: String = "",
    @SerializedName("start_time")
    var startTime: String = "",
    @SerializedName("value")
    var value: String = "",
    @SerializedName("note")
    var note: String = "",
    @SerializedName("model_id")
    var modelId: String = "",
    @SerializedName("display_name")
    var displayName: String = "",
    @SerializedName("device_id")
    var deviceId: String = "",
    @SerializedName("timezone")
    var timezone: String = "",
    @SerializedName("command")
    var command: String = "",
    @SerializedName("fw_version")
    var fwVersion: String = "",
    @SerializedName("app_version")
    var appVersion: String = ""
)
