/*
 * Holds eleven mutable string fields, and @Serializable lets kotlinx.serialization encode and
 * decode it using each property name, underscores included, as its key.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

@Serializable
data class HistoricData(
    var cusid: String,
    var model_id: String,
    var display_name: String,
    var device_id: String,
    var start_time: String,
    var timezone: String,
    var value: String,
    var note: String,
    var command: String,
    var fw_version:String,
    var app_version: String
)
