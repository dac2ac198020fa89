/*
 * Holds one string id as an immutable value with generated equality.
 */
package com.teltario.mbsw.vivowatch_2.libs.face

data class NotifyFwUpdateEvent(
    val id: String
)
