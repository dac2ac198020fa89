/*
 * Mutable holder for one cloud command result, which stays null until set.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud

class CloudEvent {
    private var result: CloudEventResult? = null

    fun setCommandResult(r: CloudEventResult) {
        result = r
    }

    fun getCommandResult(): CloudEventResult? {
        return result
    }
}
