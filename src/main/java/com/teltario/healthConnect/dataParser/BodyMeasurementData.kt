/*
 * Serializable body measurement record; every field, the time and the numeric values alike, is
 * held as a String.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

@Serializable
data class BodyMeasurementData(
    var time: String,
    var height: String,
    var weight: String,
    var bmr: String,
    var bmi: String,
    var fat_rate: String,
    var muscle: String,
    var water_content: String,
)
