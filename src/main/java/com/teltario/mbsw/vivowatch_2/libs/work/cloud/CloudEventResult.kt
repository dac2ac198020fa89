/*
 * Immutable value wrapping the message of one cloud event.
 */
package com.teltario.mbsw.vivowatch_2.libs.work.cloud

data class CloudEventResult(val eventMessage: CloudEventMessage)
