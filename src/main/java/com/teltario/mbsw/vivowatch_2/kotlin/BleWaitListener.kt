package com.teltario.mbsw.vivowatch_2.kotlin

import android.os.Bundle
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage

/**
 * Called once per watch command: with the parsed reply, or with null when the command failed.
 */
interface BleWaitListener {
    fun onContinue(btCmdActionId: CommandMessage.ActionId?, obj: Bundle?)
}
