/*
 * Serializable holder for a growable list of integer strength readings.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

@Serializable
data class GSensorStrengthData(
    var gSensorStrength: ArrayList<Int> = ArrayList(),
)
