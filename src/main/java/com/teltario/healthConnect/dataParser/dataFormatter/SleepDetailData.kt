/*
 * Holds one sleep record's details for kotlinx serialization, mapping each property to a
 * capitalized JSON key; every field has a default, so absent keys decode to an empty string, zero
 * or an empty list.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

/**
 * Default list expressions run per construction, so instances never share one mutable list.
 */
@Serializable
data class SleepDetailData(
    @SerialName("StartTime") var startTime: String = "",
    @SerialName("EndTime") var endTime: String = "",
    @SerialName("Toss") var toss: Int = 0,
    @SerialName("ComfortCount") var comfortCount: Int = 0,
    @SerialName("LightCount") var lightCount: Int = 0,
    @SerialName("AwakeCount") var awakeCount: Int = 0,
    @SerialName("RemCount") var remCount: Int = 0,
    @SerialName("ActivityState") var activityState: MutableList<Int> = mutableListOf<Int>(),
    @SerialName("HeartRate") var heartRate: MutableList<Int> = mutableListOf<Int>(),
    @SerialName("Spo2") var spo2: MutableList<Int> = mutableListOf<Int>()
)
