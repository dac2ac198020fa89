package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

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
)
