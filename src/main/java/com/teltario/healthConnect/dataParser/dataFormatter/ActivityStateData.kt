package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * The field name is the serialized key; an absent key decodes to an empty list.
 */
@Serializable
data class ActivityStateData(
    var ActivityState: ArrayList<Int> = ArrayList()
)
