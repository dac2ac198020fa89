/*
 * Holds a step total alongside a list of step counts, serialized under capitalized keys.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

@Serializable
data class StepData(
    @SerialName("TotalSteps") var totalSteps:Int = 0,
    @SerialName("Steps") var steps:ArrayList<Int> = arrayListOf())
