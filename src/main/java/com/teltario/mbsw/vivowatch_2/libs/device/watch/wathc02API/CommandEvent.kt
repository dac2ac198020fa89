/*
 * Holds one CommandResult, which stays null until setCommandResult is called; later calls
 * overwrite it.
 */
package com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API

class CommandEvent
{
    private var result: CommandResult? = null

    fun setCommandResult(r: CommandResult)
    {
        result = r
    }

    fun getCommandResult(): CommandResult? = result
}
