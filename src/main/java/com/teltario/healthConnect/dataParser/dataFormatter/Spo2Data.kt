package com.teltario.healthConnect.dataParser.dataFormatter

import java.util.ArrayList

import kotlinx.serialization.Serializable

/**
 * Keys match property names exactly; absent fields decode as 0 or an empty list.
 */
@Serializable
data class Spo2Data(
    var AverageSpo2: Int = 0,
    var MaxSpo2: Int = 0,
    var MinSpo2: Int = 0,
    var Spo2: ArrayList<Int> = arrayListOf()
)
