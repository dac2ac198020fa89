/*
 * Serializable record that pairs a Type string with a Data string.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

@Serializable
data class CalibrationData(
    var Type: String,
    var Data: String,
)
