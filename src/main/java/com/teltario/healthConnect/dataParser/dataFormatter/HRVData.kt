package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys.
 */
@Serializable
data class HRVData(
    var AverageScore: Int = 0,
    var MaxScore: Int = 0,
    var MinScore: Int = 0,
    var HRV: ArrayList<Map<String, Int>> = ArrayList(),
)
