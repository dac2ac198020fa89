/*
 * A serializable wrapper holds a list of ExerciseDetailData entries under the serial name
 * ExerciseData, and the list is empty by default.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.SerialName

@kotlinx.serialization.Serializable
data class DailyExerciseData (
    @SerialName("ExerciseData") var exerciseData: ArrayList<ExerciseDetailData> = ArrayList()
)
