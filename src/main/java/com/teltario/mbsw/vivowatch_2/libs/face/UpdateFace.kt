/*
 * Pairs an old and a new string id as one immutable value.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

data class UpdateFace(
    val oldId: String,
    val newId: String,
)
