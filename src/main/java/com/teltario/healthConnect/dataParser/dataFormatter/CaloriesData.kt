/*
 * A serializable calorie summary holds a total and a list of individual values, which default to
 * zero and an empty list.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
data class CaloriesData (
    @SerialName("TotalCalories") var totalCalories: Int = 0,
    @SerialName("Calories") var calories: ArrayList<Int> = ArrayList()
)
