package com.teltario.healthConnect.dataParser.dataFormatter

/**
 * A missing ExerciseData key decodes to an empty list, not an error.
 */
@kotlinx.serialization.Serializable
data class DailyExerciseData (
    var ExerciseData: ArrayList<ExerciseDetailData> = ArrayList()
)
