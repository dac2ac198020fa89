/*
 * Serializable record of mutable string and integer fields, each defaulting to an empty string or
 * zero.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any key; serialized keys match
 * the property names exactly, including the snake_case ones.
 */
@Serializable
data class FamilyShareInputData(
        var cusid: String = "",
        var token: String = "",
        var account: String = "",
        // 暱稱
        var nickname: String = "",
        var user_account: String = "",
        var status: Int = 0,
        // 對象的 cusid
        var user_cusid: String = "",
        var sequence_id: Int = 0,
        var record_counts: Int = 0,
        var time_zone: Int = 0
)
