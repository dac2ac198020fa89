/*
 * Holds one sleep summary record as strings; kotlinx.serialization uses these snake_case property
 * names as its keys.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

/**
 * Every field is required and non-null, so decoding fails if any key is missing.
 */
@Serializable
data class SleepSummaryRawData(
    var cusid: String,
    var model_id: String,
    var display_name: String,
    var device_id: String,
    var start_time: String,
    var end_time: String,
    var timezone: String,
    var value: String,
    var note: String,
    var command: String,
    var fw_version: String,
    var app_version: String
)
