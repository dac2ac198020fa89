/*
 * Transfer outcome: a Result state, an optional message and progress, defaulting to empty and
 * zero.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API

data class DataTransferResult(val result: Result, val msg: String? = "", val progress:Int? = 0)
