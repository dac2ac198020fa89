package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to 0 or an empty list; names serialize as written.
 */
@Serializable
data class AtmosphericPressureData (
    var AverageAtmosphericPressure : Int = 0,
    var MaxAtmosphericPressure : Int = 0,
    var MinAtmosphericPressure : Int = 0,
    var AtmosphericPressure : ArrayList<Int> = arrayListOf()
)
