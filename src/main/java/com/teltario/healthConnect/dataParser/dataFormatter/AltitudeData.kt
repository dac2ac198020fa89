/*
 * Serializable holder for an integer list stored under the key "Altitude"; if the key is missing,
 * it decodes to an empty list.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

@Serializable
data class AltitudeData(
    @SerialName("Altitude") var altitude: ArrayList<Int> = ArrayList()
)
