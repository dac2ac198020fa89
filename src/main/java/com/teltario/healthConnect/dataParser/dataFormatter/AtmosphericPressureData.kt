/*
 * Holds whole-number summary values plus a list of atmospheric pressure readings, serialized by
 * kotlinx under explicit capitalized key names.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

/**
 * Every property has a default, zero or an empty list, so decoding input that lacks one of these
 * keys still succeeds.
 */
@Serializable
data class AtmosphericPressureData (
    @SerialName("AverageAtmosphericPressure") var averageAtmosphericPressure : Int = 0,
    @SerialName("MaxAtmosphericPressure") var maxAtmosphericPressure : Int = 0,
    @SerialName("MinAtmosphericPressure") var minAtmosphericPressure : Int = 0,
    @SerialName("AtmosphericPressure") var atmosphericPressure : ArrayList<Int> = arrayListOf()
)
