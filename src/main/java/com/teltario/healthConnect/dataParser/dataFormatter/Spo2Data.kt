/*
 * Bundles SpO2 readings with their average, maximum and minimum, each serialized under a
 * capitalized name such as AverageSpo2.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import java.util.ArrayList

import kotlinx.serialization.Serializable

/**
 * The summary values are stored fields, not derived from the spo2 list, so they stay zero unless
 * set.
 */
@Serializable
data class Spo2Data(
    @SerialName("AverageSpo2") var averageSpo2: Int = 0,
    @SerialName("MaxSpo2") var maxSpo2: Int = 0,
    @SerialName("MinSpo2") var minSpo2: Int = 0,
    @SerialName("Spo2") var spo2: ArrayList<Int> = arrayListOf()
)
