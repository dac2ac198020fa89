/*
 * Pairs a configuration state with an optional message, which defaults to null.
 */
package com.teltario.mbsw.vivowatch_2.matrix.more.model

data class DeviceConfigureEvent(
    val state: ConfigureState,
    val msg: String? = null

)
