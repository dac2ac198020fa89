/*
 * Pairs a module with the server firmware entry queued for it.
 */
package com.teltario.mbsw.vivowatch_2.kotlin

data class FwUpdateTask(var name: FWName, var firmware: Firmware)
