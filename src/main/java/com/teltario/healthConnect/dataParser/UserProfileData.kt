package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Property names become serialized keys verbatim; renaming any changes the data format.
 */
@Serializable
data class UserProfileData(
        var datasource: String,
        var CusID: String,
        var NickName: String,
        var Time: String,
        var gender: String,
        var birthday: String,
        var Pic: String,
        var Type: String,
        var BodyMeasurement: List<BodyMeasurementData>
) {
    // The profile fields of the picture upload's "param", read from the body measurement.
    val DateOfBirth get() = birthday
    @get:JvmName("getProfileGender")
    val Gender get() = gender
    val HeightCM get() = BodyMeasurement.firstOrNull()?.height ?: ""
    val WeightKG get() = BodyMeasurement.firstOrNull()?.weight ?: ""
    val WaistSizeCM get() = ""
    @Transient
    var BMI = ""

    /** BMI from height and weight: kg / m², one decimal; the measurement's own value otherwise. */
    fun initBmiInfo() {
        val height = HeightCM.toDoubleOrNull() ?: 0.0
        val weight = WeightKG.toDoubleOrNull() ?: 0.0
        BMI = if (height > 0 && weight > 0) String.format(java.util.Locale.US, "%.1f", weight / (height / 100 * height / 100))
              else BodyMeasurement.firstOrNull()?.bmi ?: ""
    }
}
