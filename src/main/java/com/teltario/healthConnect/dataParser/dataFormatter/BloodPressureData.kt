package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from decoded input become 0 or empty.
 */
@Serializable
data class BloodPressureData(
    var AverageSYS: Int = 0,
    var AverageDIA: Int = 0,
    var MaxSYS: Int = 0,
    var MaxDIA: Int = 0,
    var AverageDeStressIndex: Int = 0,
    var MaxDeStressIndex: Int = 0,
    var MinDeStressIndex: Int = 0,
    var BloodPressure: ArrayList<Map<String,Int>> = arrayListOf<Map<String,Int>>()
)
