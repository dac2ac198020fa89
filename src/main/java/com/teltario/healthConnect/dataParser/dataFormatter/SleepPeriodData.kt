/*
 * Carries sleep periods as string-to-integer maps, serialized under the key SleepPeriod; a missing
 * field decodes to an empty list.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import java.util.ArrayList

import kotlinx.serialization.Serializable

@Serializable
data class SleepPeriodData(
    @SerialName("SleepPeriod") var sleepPeriod: ArrayList<Map<String, Int>> = arrayListOf()
)
