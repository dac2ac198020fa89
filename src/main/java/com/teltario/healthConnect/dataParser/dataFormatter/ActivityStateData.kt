/*
 * Serializable holder for an integer list stored under the key "ActivityState"; if the key is
 * missing, it decodes to an empty list.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

@Serializable
data class ActivityStateData(
    @SerialName("ActivityState") var activityState: ArrayList<Int> = ArrayList()
)
