/*
 * Bundles two strings, three ints and an int list into a mutable, serializable data class.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

/**
 * Serialized keys are the property names exactly as written, since none is renamed.
 */
@Serializable
data class WomanHealthData(
    var cusid: String,
    var token: String,
    var menstrual_period: Int,
    var menstrual_cycle: Int,
    var last_menstrual_period: Int,
    var menstrual_date_list: List<Int>
)
