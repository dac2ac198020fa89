package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys; absent keys decode to these defaults.
 */
@Serializable
data class StepData(
    var TotalSteps:Int = 0,
    var Steps:ArrayList<Int> = arrayListOf())
