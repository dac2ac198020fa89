/*
 * Callback that receives DataTransferResult values, whose state, message and progress describe a
 * transfer.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API

interface TransferListener {
    fun onResult(result : DataTransferResult)
}
