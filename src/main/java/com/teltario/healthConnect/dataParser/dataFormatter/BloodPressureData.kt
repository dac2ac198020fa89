/*
 * Holds summary blood pressure and de-stress index values plus a list of per-reading
 * string-to-integer maps, converted to and from JSON with kotlinx.serialization.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

/**
 * Each SerialName sets a capitalized key, and every field has a default, so keys absent from
 * decoded input leave 0 or an empty list.
 */
@Serializable
data class BloodPressureData(
    @SerialName("AverageSYS") var averageSYS: Int = 0,
    @SerialName("AverageDIA") var averageDIA: Int = 0,
    @SerialName("MaxSYS") var maxSYS: Int = 0,
    @SerialName("MaxDIA") var maxDIA: Int = 0,
    @SerialName("AverageDeStressIndex") var averageDeStressIndex: Int = 0,
    @SerialName("MaxDeStressIndex") var maxDeStressIndex: Int = 0,
    @SerialName("MinDeStressIndex") var minDeStressIndex: Int = 0,
    @SerialName("BloodPressure") var bloodPressure: ArrayList<MutableMap<String,Int>> = arrayListOf<MutableMap<String,Int>>()
)
