package com.teltario.healthConnect.dataParser.dataFormatter

import java.util.ArrayList

import kotlinx.serialization.Serializable

/**
 * Property names serve as JSON keys verbatim; a missing SleepPeriod decodes to an empty list.
 */
@Serializable
data class SleepPeriodData(
    var SleepPeriod: ArrayList<Map<String, Int>> = arrayListOf()
)
