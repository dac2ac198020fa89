/*
 * Holds one privacy-agreement record as six mutable string fields, serializable with
 * kotlinx.serialization.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

@Serializable
data class UserPrivacyAgreeData (
    var datasource:String,
    var CusID:String,
    var ModelName:String,
    var PrivacyAgree:String,
    var PrivacyVersion:String,
    var Time:String
)
