/*
 * Serializable login payload holding email, password and CreateProfile as strings.
 */
package com.teltario.healthConnect.dataParser

import kotlinx.serialization.Serializable

@Serializable
data class AsusLoginData (
    var Email: String ,
    var Password: String ,
    var CreateProfile: String
)
