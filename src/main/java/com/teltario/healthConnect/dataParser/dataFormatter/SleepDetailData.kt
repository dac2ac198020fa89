package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, and every default lets absent keys decode without error.
 */
@Serializable
data class SleepDetailData(
    var StartTime: String = "",
    var EndTime: String = "",
    var Toss: Int = 0,
    var ComfortCount: Int = 0,
    var LightCount: Int = 0,
    var AwakeCount: Int = 0,
    var RemCount: Int = 0,
    var ActivityState: List<Int> = mutableListOf<Int>(),
    var HeartRate: List<Int> = mutableListOf<Int>(),
    var Spo2: List<Int> = mutableListOf<Int>()
)
