/*
 * Carries six sign-in strings, serialized by kotlinx under their exact property names.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

@Serializable
data class SignInData(
    var openid_type:String,
    var openid_uid:String,
    var login:String,
    var country:String,
    var ip:String,
    var birthdate:String
)
