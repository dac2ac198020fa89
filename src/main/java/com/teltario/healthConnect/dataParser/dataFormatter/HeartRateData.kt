/*
 * Holds heart-rate summary values alongside a list of individual heart-rate readings.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys are capitalized through SerialName, and the defaults let decoding omit any field.
 */
@Serializable
data class HeartRateData(
    @SerialName("AverageHeartRate") var averageHeartRate: Int = 0,
    @SerialName("MaxHeartRate") var maxHeartRate: Int = 0 ,
    @SerialName("MinHeartRate") var minHeartRate: Int = 0 ,
    @SerialName("HeartRate") var heartRate: ArrayList<Int> = ArrayList()
)
