/*
 * Holds one exercise record as parallel sample lists (position, speed, altitude, heart rate,
 * aerobic, distance, steps, calories) plus a start time and summary totals, serializable with
 * kotlinx.serialization.
 */
package com.teltario.healthConnect.dataParser.dataFormatter

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an empty instance can be built without arguments and decoding
 * accepts input that omits any field.
 */
@Serializable
data class ExerciseDetailData(
    var latitudeArrayList: ArrayList<Double> = arrayListOf(),
    var longitudeArrayList: ArrayList<Double> = arrayListOf(),
    var speedArrayList: ArrayList<Int> = arrayListOf(),
    var altitudeArrayList: ArrayList<Float> = arrayListOf(),
    var heartRateArrayList: ArrayList<Int> = arrayListOf(),
    var aerobicArrayList: ArrayList<Int> = arrayListOf(),
    var distanceArrayList: ArrayList<Int> = arrayListOf(),
    var stepArrayList: ArrayList<Int> = arrayListOf(),
    var caloriesArrayList: ArrayList<Int> = arrayListOf(),
    var startTime: String = "",
    var totalTime: Int = 0,

    var totalStep: Int = 0,
    var totalCalories: Int = 0,
    var totalDistance: Int = 0,
    var averageSpeed: Double = 0.0
)
