/*
 * Holds an up-stair floor total and a list of floor counts; absent keys decode to zero and an
 * empty list.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

import kotlinx.serialization.Serializable

@Serializable
data class UpStairFloorData(
    @SerialName("TotalUpStairFloors") var totalUpStairFloors:Int = 0,
    @SerialName("UpStairFloor") var upStairFloor:ArrayList<Int> = arrayListOf())
