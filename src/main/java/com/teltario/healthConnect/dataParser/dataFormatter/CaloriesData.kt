package com.teltario.healthConnect.dataParser.dataFormatter

/**
 * Property names are the serialized keys as written; defaults let absent keys decode.
 */
@kotlinx.serialization.Serializable
data class CaloriesData (
    var TotalCalories: Int = 0,
    var Calories: ArrayList<Int> = ArrayList()
)
