/*
 * Holds four OpenID login strings; kotlinx serialization uses property names as field keys.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

@Serializable
data class OpenIdLoginData(
    var openid_type:String,
    var openid_uid:String,
    var openid_email:String,
    var CreateProfile:String
)
