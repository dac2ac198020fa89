package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * Nothing keeps TotalUpStairFloors equal to the sum of UpStairFloor.
 */
@Serializable
data class UpStairFloorData(
    var TotalUpStairFloors:Int = 0,
    var UpStairFloor:ArrayList<Int> = arrayListOf())
