package com.teltario.mbsw.vivowatch_2.kotlin

import java.util.Date

/** One fused-location fix as LocationUpdatesBroadcastReceiver reads it. */
data class MyLocationEntity(
    val latitude: Double,
    val longitude: Double,
    val foreground: Boolean,
    val date: Date
)
