/*
 * Serializable HRV summary whose JSON keys come from SerialName: average, maximum and minimum
 * scores plus a list of string-to-integer maps, all defaulting to zero or empty.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

@Serializable
data class HRVData(
    @SerialName("AverageScore") var averageScore: Int = 0,
    @SerialName("MaxScore") var maxScore: Int = 0,
    @SerialName("MinScore") var minScore: Int = 0,
    @SerialName("HRV") var hrv: ArrayList<MutableMap<String, Int>> = ArrayList(),
)
